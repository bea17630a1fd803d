/*
 * Opens the order status listing for a tapped matched-order group. The clicked MatchedOrder
 * supplies its stock code and order type as fragment arguments. Its orders list is filtered to
 * that order type and handed to the new OrderStatusListingFragment before the activity shows it.
 */
package app.fragment.handlers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import model.MatchedOrder;

import com.zenrevo.mystock.api.parser.data.OrderStatusModel;
import com.zenrevo.mystock.fragment.OrderStatusListingFragment;
import com.zenrevo.mystock.fragment.OrdersMatchedGroupFragment;

import java.util.ArrayList;

/**
 * Handles item clicks in the matched orders list.
 */
public final class OrdersMatchedItemClickListener implements AdapterView.OnItemClickListener {

    public final OrdersMatchedGroupFragment ordersFragment;

    public OrdersMatchedItemClickListener(OrdersMatchedGroupFragment ordersFragment) {
        this.ordersFragment = ordersFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes matchedOrders directly, so that list has to line up with the list
        // view's rows one to one.
        MatchedOrder order = (MatchedOrder) ordersFragment.matchedOrders.get(position);
        String stockCode = order.stockCode;
        String orderType = order.orderType;
        OrderStatusListingFragment statusFragment = new OrderStatusListingFragment();
        Bundle args = new Bundle();
        args.putString("STOCK_CODE", stockCode);
        args.putString("ORDER_TYPE", orderType);
        args.putInt("TYPE", 1);
        statusFragment.setArguments(args);
        // Keep only the group's orders of the clicked order type
        ArrayList orders = order.orders;
        ArrayList<OrderStatusModel> matchingOrders = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            OrderStatusModel model = (OrderStatusModel) orders.get(i);
            // equals is called on each model's orderType, so that field must be non-null. For
            // example, a group with models of types B, S, B and a clicked type B keeps the two B
            // models.
            if (model.orderType.equals(order.orderType)) {
                matchingOrders.add(model);
            }
        }
        // The filtered models are set on the fragment instance itself rather than in its Bundle,
        // so they are not part of its saved arguments.
        statusFragment.replaceModels(matchingOrders);
        ordersFragment.activity.showFragment(statusFragment, -1, false);
    }
}
