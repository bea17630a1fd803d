/*
 * Sets up a stock enquiry form with a text field, submit and reset buttons, a progress bar and a
 * vertical RecyclerView for results. The submit and reset buttons go to StockEnquirySearchListener
 * and StockEnquiryClearListener, each of which is given this fragment and so can reach its public
 * view fields. The view starts with the search panel shown and the result panel gone.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.mystock.R;

import app.fragment.handlers.StockEnquiryClearListener;
import app.fragment.handlers.StockEnquirySearchListener;

import java.util.List;

public class StockEnquiriesFragment extends BaseFragment {

	public EditText stockEditText;
	public Button submitButton;
	public Button resetButton;

	public ProgressBar progressBar;
    public RelativeLayout resultView;
    public RelativeLayout searchView;

	public RecyclerView stockListView;
	public List<String> stockCodes;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stock_enquire, container, false);

		stockEditText = (EditText) view.findViewById(R.id.stock_edit_text);
		submitButton = (Button) view.findViewById(R.id.submit_btn);
		resetButton = (Button) view.findViewById(R.id.reset_btn);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		resultView = (RelativeLayout) view.findViewById(R.id.result_view);
		searchView = (RelativeLayout) view.findViewById(R.id.searchview);

		stockListView = (RecyclerView) view.findViewById(R.id.stocklist);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		stockListView.setLayoutManager(llm);

		submitButton.setOnClickListener(new StockEnquirySearchListener(this));
		resetButton.setOnClickListener(new StockEnquiryClearListener(this));

        // Starts in search mode; a listener can switch between the two panels through these
        // fields.
        searchView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);

		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// The progress bar reference is dropped with the view, so code still holding this fragment
		// must check it for null.
		progressBar = null;
	}

	@Override
	public final void onRetryRequested(int id) {
	}
}
