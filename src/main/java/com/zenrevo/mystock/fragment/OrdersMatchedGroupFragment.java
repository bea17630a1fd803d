/*
 * Shows matched orders in a list sorted by time, where a tap on header1 flips the direction
 * between ascending (1001) and descending (1002). setOrders copies incoming orders into
 * matchedOrders and sorts them, and onCreateView binds a new adapter to that list. The list is
 * discarded with the view and rebuilt by the next setOrders.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenrevo.mystock.R;

import app.adapter.OrderMatchedListAdapter;
import app.fragment.handlers.OrdersMatchedItemClickListener;
import model.MatchedOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment for order matched lists
 */
public class OrdersMatchedGroupFragment extends BaseFragment implements View.OnClickListener {
    // 1001 ascending by time, 1002 descending
    public int sortOrder = 1001;
    public OrderMatchedListAdapter adapter;
    public ListView listView;
    public ArrayList matchedOrders = new ArrayList();

    @Override
    public final void onRetryRequested(int code) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_orders_matched, container, false);
        listView = (ListView) view.findViewById(R.id.view_order_matched_list_view);

        // Click handlers
        RelativeLayout header1 = view.findViewById(R.id.header1);
        header1.setOnClickListener(this);

        adapter = new OrderMatchedListAdapter(getActivity(), getActivity().getLayoutInflater());

        // matchedOrders is null after onDestroyView until setOrders creates a new list.
        if (matchedOrders != null) {
            adapter.setMatchedGroups(matchedOrders);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OrdersMatchedItemClickListener(OrdersMatchedGroupFragment.this));

        return view;
    }

    /**
     * Copies into the existing list and sorts it. The adapter is updated only when isAdded() returns
     * true.
     */
    public final void setOrders(List<MatchedOrder> orders) {
        // Creates a new list when the view was destroyed; otherwise it refills the existing one.
        if (matchedOrders == null) {
            matchedOrders = new ArrayList();
        } else if (matchedOrders.size() > 0) {
            matchedOrders.clear();
        }

        matchedOrders.addAll(orders);
        sortOrders();

        if (isAdded()) {
            if (adapter != null) {
                adapter.setMatchedGroups(matchedOrders);
            }
        }
    }

    /**
     * Sorts by time in the sortOrder direction, then runs a stable pass with SideComparator, which
     * ranks only entries of equal time.
     */
    public final void sortOrders() {
        if (matchedOrders != null) {
            Collections.sort(matchedOrders, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    MatchedOrder group1 = (MatchedOrder) o1;
                    MatchedOrder group2 = (MatchedOrder) o2;

                    if (sortOrder == 1001) {
                        return group1.time.compareToIgnoreCase(group2.time);
                    } else {
                        return group2.time.compareToIgnoreCase(group1.time);
                    }
                }
            });

            Collections.sort(matchedOrders, new SideComparator());
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.header1) {
            // Each tap flips between 1001 and 1002: 1001 becomes 1002, and 1002 becomes 1001.
            if (sortOrder == 1000) {
                sortOrder = 1001;

                sortOrders();
            } else {
                if (sortOrder == 1001) {
                    sortOrder = 1002;
                } else {
                    sortOrder = 1001;
                }

                // After onDestroyView the list is null, so the tap returns before reaching the
                // adapter.
                if (matchedOrders == null) {
                    return;
                }

                sortOrders();
            }

            if (adapter != null) {
                adapter.setMatchedGroups(matchedOrders);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; setOrders builds a new list on the next call.
        matchedOrders = null;

        if (adapter != null) {
            adapter = null;
            listView.setAdapter(null);
        }
    }
}
