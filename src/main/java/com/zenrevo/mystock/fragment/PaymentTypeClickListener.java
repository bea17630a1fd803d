/*
 * Lets the user choose a payment type for the order preview. Only a tap on the last detail row
 * reacts, and only for order type "3" buy orders. The choice is written to fragment.paymentType
 * and shown in place of that last row.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;
import android.widget.AdapterView;

import melbelio.OptionListDialog;
import com.zenrevo.mystock.R;

import java.util.ArrayList;

public final class PaymentTypeClickListener implements AdapterView.OnItemClickListener  {
    public final OrderPreviewFragment fragment;

    public PaymentTypeClickListener(OrderPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // All three conditions must hold; taps on other rows or on other order types do nothing.
        if (position == (fragment.detailAdapter.getCount() - 1) &&
                fragment.order.orderType.equals("3") &&
                fragment.order.side.equalsIgnoreCase("B")) {
            ArrayList<String[]> paymentArray = new ArrayList<>();
            // Each option is {label, value, selected flag}. The flag is "1" when the label matches
            // the current placeholderText, so the current choice is marked when the list opens.
            String[] p1 = {
                    "Trading Purchase",
                    "0",
                    fragment.placeholderText.equals("Trading Purchase") ? "1" : "0"};
            paymentArray.add(p1);
            String[] p2 = {
                    "Committed Purchase",
                    "1",
                    fragment.placeholderText.equals("Committed Purchase") ? "1" : "0"};
            paymentArray.add(p2);

            fragment.loader = new OptionListDialog(3, fragment.activity, paymentArray, new OptionListDialog.ListSelectListener() {
                @Override
                public void onItemSelected(int val, String[] data) {
                    fragment.loader.dismiss();
                    fragment.placeholderText = data[0];

                    // The selected index is shifted by one: val 0 stores "1" and val 1 stores "2".
                    // Any other val leaves paymentType unchanged, while the label is still
                    // updated.
                    if (val == 0)
                        fragment.paymentType = "1";
                    else if (val == 1)
                        fragment.paymentType = "2";

                    // The last row is replaced rather than appended, so detailRows keeps the same
                    // size and the payment row stays last.
                    fragment.detailRows.set(
                            fragment.detailAdapter.getCount() - 1,
                            new String[]{fragment.getString(R.string.pay_type), data[0]}
                    );
                    fragment.detailAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {
                }
            });
            fragment.loader.title = "Payment Type";
            fragment.loader.show();
        }
    }
}
