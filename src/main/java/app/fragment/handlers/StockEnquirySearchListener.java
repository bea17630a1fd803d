/*
 * Sends a stock enquiry for the codes typed into StockEnquiriesFragment's stockEditText, with
 * replies going to an EnquiryResponseHandler. If the input is rejected, it shows a warning dialog
 * instead.
 */
package app.fragment.handlers;

import android.view.View;

import com.zenrevo.mystock.fragment.EnquiryResponseHandler;
import com.zenrevo.mystock.fragment.StockEnquiriesFragment;

import api.network.StockApiClient;

public final class StockEnquirySearchListener implements View.OnClickListener {
    public final StockEnquiriesFragment fragment;

    public StockEnquirySearchListener(StockEnquiriesFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        String id = this.fragment.stockEditText.getText().toString();
        // Splitting on commas caps the input at nine entries: "A,B,C" gives 3 and is sent, while
        // ten codes give 10 and are refused; split drops trailing empty parts.
        if(!id.equalsIgnoreCase("") && id.split(",").length < 10) {
            StockApiClient client = new StockApiClient(this.fragment.activity, 1);
            EnquiryResponseHandler handler = new EnquiryResponseHandler(this.fragment);
            client.callback = handler;
            client.enqueueCall(client.service.requestGetStockEnq(id, "1"));
        }
        else {
            this.fragment.showDialog("Please make sure the field is not empty or exceed 10 stocks.");
        }
    }
}
