/*
 * Opens the detail page of a tapped news item. The item's id is read from the adapter, and a
 * detail URL on ApiHelper.newsServerUrl is picked by the fragment's newsKey. A NewsDetailFragment
 * for that URL is then shown through the activity.
 */
package app.fragment.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.NewsDetailFragment;
import com.zenrevo.mystock.fragment.StockNewsFragment;

import api.network.ApiHelper;
import quote.QuoteData;

public final class NewsItemClickListener2 implements AdapterView.OnItemClickListener {
    private final StockNewsFragment fragment;

    public NewsItemClickListener2(StockNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item at the tapped position must be a QuoteData whose value under the key_id string
        // is a String.
        String id2 = (String) ((QuoteData) fragment.adapter.getItem(position)).getValue(fragment.getString(R.string.key_id));
        // The URL stays empty when newsKey matches none of the three keys, and the detail fragment
        // is then built with that empty URL.
        String detailUrl = "";

        if (fragment.newsKey.equals(fragment.getString(R.string.bursa_key_item))) {
            detailUrl = ApiHelper.newsServerUrl
                + "masanews.net/mobile/getMasaNewsDetail.aspx"
                + "?id=" + id2 + "&theme=3";
        } else if (fragment.newsKey.equals(fragment.getString(R.string.dj_key_item))) {
            detailUrl = ApiHelper.newsServerUrl
                + "djnewsmobile/getDjNewsDetail.aspx"
                + "?id=" + id2 + "&theme=3";
        } else if (fragment.newsKey.equals(fragment.getString(R.string.research_key_item))) {
            detailUrl = ApiHelper.newsServerUrl
                + "ResearchMobile/getResearchDetail.aspx"
                + "?id=" + id2 + "&theme=3";
        }

        NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(detailUrl);
        fragment.activity.showFragment(detailFragment, -1, false);
    }
}
