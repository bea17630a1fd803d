/*
 * Opens an index detail screen when a row in the indices listing is tapped. The tapped QuoteData
 * is taken from the listing fragment's adapter and put into the arguments of a new
 * IndicesFragment, which the listing fragment's activity then shows.
 */
package app.fragment.handlers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import quote.QuoteData;

import com.zenrevo.mystock.fragment.IndicesFragment;
import com.zenrevo.mystock.fragment.IndicesListingFragment;

/**
 * Handles item clicks in the indices listing.
 */
public final class IndicesItemClickListener implements AdapterView.OnItemClickListener {

    public final IndicesListingFragment listingFragment;

    public IndicesItemClickListener(IndicesListingFragment listingFragment) {
        this.listingFragment = listingFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuoteData item = (QuoteData) listingFragment.adapter.getItem(position);
        IndicesFragment indexFragment = new IndicesFragment();
        Bundle bundle = new Bundle();
        // The whole QuoteData is stored as a Serializable under INDEX_CODE, so the detail fragment
        // reads that key and QuoteData has to stay serializable.
        bundle.putSerializable("INDEX_CODE", item);
        indexFragment.setArguments(bundle);
        listingFragment.activity.showFragment(indexFragment, -1, false);
    }
}
