/*
 * Opens a NewsDetailFragment for the tapped row of NewListingFragment's list. The row's ID is read
 * from the adapter item under the key_id string. It is joined to ApiHelper.newsServerUrl and a
 * detail path, chosen by comparing the fragment's newsKey against three key strings.
 */
package app.fragment.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.NewListingFragment;
import com.zenrevo.mystock.fragment.NewsDetailFragment;

import api.network.ApiHelper;
import quote.QuoteData;

public final class NewListingItemClickListener implements AdapterView.OnItemClickListener {
    public final NewListingFragment fragment;

    public NewListingItemClickListener(NewListingFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url;
        // The adapter item is cast to QuoteData, so the adapter must hold QuoteData rows.
        String id_item = (String) ((QuoteData) fragment.adapter.getItem(position)).get(this.fragment.getString(R.string.key_id));
        StringBuilder builder = new StringBuilder();
        // Each branch builds server URL, then detail path, then ?id=<id>&theme=3; for ID 4521 the
        // tail is ?id=4521&theme=3.
        if(fragment.newsKey.equals(fragment.getString(R.string.bursa_key_item))) {
            builder.append(ApiHelper.newsServerUrl);
            builder.append("masanews.net/mobile/getMasaNewsDetail.aspx");
            builder.append("?id=");
            builder.append(id_item);
            builder.append("&theme=3");
            url = builder.toString();
        }
        else if(fragment.newsKey.equals(fragment.getString(R.string.dj_key_item))) {
            builder.append(ApiHelper.newsServerUrl);
            builder.append("djnewsmobile/getDjNewsDetail.aspx");
            builder.append("?id=");
            builder.append(id_item);
            builder.append("&theme=3");
            url = builder.toString();
        }
        else if(fragment.newsKey.equals(fragment.getString(R.string.research_key_item))) {
            builder.append(ApiHelper.newsServerUrl);
            builder.append("ResearchMobile/getResearchDetail.aspx");
            builder.append("?id=");
            builder.append(id_item);
            builder.append("&theme=3");
            url = builder.toString();
        }
        else {
            // An unrecognised newsKey yields an empty URL, and the detail fragment is still opened
            // with it.
            url = "";
        }

        NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(url);
        fragment.activity.showFragment(detailFragment, -1, false);
    }
}
