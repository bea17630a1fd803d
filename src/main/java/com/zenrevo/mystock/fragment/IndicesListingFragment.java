/*
 * Lists the indices from the activity's quote manager, with taps handled by
 * IndicesItemClickListener. onCreateView builds an IndexListAdapter over the manager's selected
 * items, or gives an existing adapter the new list and notifies it. The list reference is dropped
 * when hidden and when the view is destroyed, and the activity reference on detach.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrevo.mystock.R;

import app.adapter.IndexListAdapter;
import app.fragment.handlers.IndicesItemClickListener;

import java.util.ArrayList;

import quote.QuoteData;

/**
 * The Class IndicesListingFragment.
 */
public class IndicesListingFragment extends BaseFragment
{

    public ArrayList<QuoteData> indexList;
    public ListView listView;
    public IndexListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_indices_listing, container, false);  // Inflate the layout for this fragment
        listView = (ListView) rootView.findViewById(R.id.indicesListingView);

        listView.setOnItemClickListener(new IndicesItemClickListener(this));

        // Without isAdded() or a quote manager, the list view is left with no adapter.
        if (isAdded() && this.activity.quoteManager != null)
        {

            this.activity.quoteManager.getSelectedItems();
            indexList = this.activity.quoteManager.getSelectedItems();

            if (adapter == null)
            {
                adapter = new IndexListAdapter(this.activity,
                        this.activity.getLayoutInflater(),
                        indexList);
                listView.setAdapter(adapter);
            }
            else
            {
                // An existing adapter gets the new list and is told to redraw its rows.
                adapter.items = indexList;
                adapter.notifyDataSetChanged();
            }
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Hiding clears only this field. The adapter is not told.
        if (hidden)
        {
            indexList = null;
        }
    }

    @Override
    public void onRetryRequested(int tryNumber)
    {
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        indexList = null;
        adapter = null;
        // Clears the ListView's adapter. This assumes listView was set by onCreateView.
        listView.setAdapter(null);
        this.userSession = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.activity = null;
    }
}
