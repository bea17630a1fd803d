/*
 * Shows the stocks of one market summary tab as a vertical list, built from a single QuoteData
 * whose keys "3", "1", "2" and "6" hold parallel lists. setSelectedItem may arrive before or after
 * the view exists. When views exist it toggles the progress bar and empty label, and once the
 * fragment is added it calls loadItems; onCreateView repeats the load for an item stored earlier.
 * loadItems splits the lists into one QuoteData per row and hands them to the adapter, whose click
 * listener is bound to this fragment. onDestroyView drops the data and dismisses any open dialog.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MarketDetailAdapter;
import melbelio.ChoiceListDialog;
import melbelio.GroupEditDialog;
import app.fragment.handlers.MktSummaryItemClickListener;
import quote.QuoteData;
import news.ResponseParser;

import com.zenrevo.mystock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MktSummaryDetailListingFragment extends BaseFragment {
    /**
     * Combined quote holding one list per key; null means nothing has been received, and the empty
     * label is shown.
     */
    public QuoteData selectedItem;

    public ArrayList<QuoteData> items;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView noDataLabel;
    /**
     * Set once a non-null item arrives; it decides the first label state in onCreateView.
     */
    public boolean dataLoaded = false;
    public MarketDetailAdapter adapter;
    public boolean showAction;

    public List<Map<String, String>> rows;
    public ResponseParser dataStore;
    public ChoiceListDialog progressDialog;
    public GroupEditDialog errorDialog;
    public String query;
    public RelativeLayout searchProgress;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mktsummary_detail_listing, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.market_stocks_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        noDataLabel = (TextView) view.findViewById(R.id.no_data_lbl);
        searchProgress = (RelativeLayout) view.findViewById(R.id.searchProgress);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(getActivity(), android.widget.LinearLayout.VERTICAL, false);
        linearlayoutmanager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearlayoutmanager);

        // A new adapter is made for each view, so loadItems must run after this line to attach
        // rows to it.
        adapter = new MarketDetailAdapter(activity, showAction);

        // This first state is overwritten just below whenever selectedItem is already set.
        if (!dataLoaded) {
            progressBar.setVisibility(View.GONE);
            noDataLabel.setVisibility(View.VISIBLE);
        }

        adapter.listener = new MktSummaryItemClickListener(this);


        if (this.selectedItem != null){
            dataLoaded = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.GONE);
            }
            loadItems();
        }else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            noDataLabel.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public final void onRetryRequested(int tabPosition) {

    }

    /**
     * Views are null-checked because this can run before onCreateView. Passing null does not clear
     * the list; it only shows the empty label again.
     */
    public final void setSelectedItem(QuoteData selectedItem) {
        this.selectedItem = selectedItem;
        if (this.selectedItem != null){
            dataLoaded = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (noDataLabel != null)
                noDataLabel.setVisibility(View.GONE);
            // A fragment that is not added has no view yet; onCreateView loads the stored item
            // later.
            if (isAdded()) {
                loadItems();
            }
        }else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (noDataLabel != null)
                noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces items with a new list on each call. The row count comes from the symbols list, so
     * names, statuses and board indicators must each be non-null and at least as long. For
     * example, three symbols give three rows, and row i takes element i of all four lists.
     */
    public final void loadItems() {
        items = new ArrayList<QuoteData>();

        ArrayList symbols = (ArrayList) selectedItem.getValues("3");
        ArrayList names = (ArrayList) selectedItem.getValues("1");
        ArrayList statuses = (ArrayList) selectedItem.getValues("2");
        ArrayList boardIndicators = (ArrayList) selectedItem.getValues("6");
        if (symbols != null && symbols.size() > 0) {
            for (int i = 0; i < symbols.size(); i++) {
                QuoteData data = new QuoteData();

                // String.valueOf turns a null element into the text "null" rather than failing.
                data.setValue(String.valueOf(symbols.get(i)), "3");
                data.setValue(String.valueOf(names.get(i)), "1");
                data.setValue(String.valueOf(statuses.get(i)), "2");
                data.setValue(String.valueOf(boardIndicators.get(i)), "6");

                items.add(data);
            }

            adapter.items = items;
            recyclerView.setAdapter(adapter);
        }else {
            noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        selectedItem = null;
        items = null;
        adapter = null;
        dataStore = null;
        rows = null;

        // Detaches the adapter so the recycler view keeps no rows after the fields are cleared.
        recyclerView.setAdapter(null);
        userSession = null;
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // activity is cleared only at detach here, not when the view is destroyed.
        activity = null;
    }
}
