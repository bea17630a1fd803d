/*
 * Opens a NewsDetailFragment for the tapped row of DefaultNewsFragment's list. The URL is
 * ApiHelper.newsServerUrl plus a detail path, picked by matching the fragment's newsId against
 * three key strings. The row's ID and a fixed theme parameter follow. The row must be QuoteData,
 * with its ID under the key_id string.
 */
package app.fragment.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.DefaultNewsFragment;
import com.zenrevo.mystock.fragment.NewsDetailFragment;

import api.network.ApiHelper;
import quote.QuoteData;

public final class NewsItemClickListener implements AdapterView.OnItemClickListener {
    public final DefaultNewsFragment fragment;

    public NewsItemClickListener(DefaultNewsFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url;
        String id_item = (String) ((QuoteData) fragment.newsAdapter.getItem(position)).get(fragment.getString(R.string.key_id));
        // The same theme suffix ends every built URL; for ID 4521 the query becomes
        // ?id=4521&theme=3.
        String theme = "&theme=3";
        StringBuilder builder = new StringBuilder();
        // newsId is compared with equals, so it must not be null; NewsRefreshListener resets it to
        // the bursa_key_item string.
        if(fragment.newsId.equals(fragment.getString(R.string.bursa_key_item))) {
            builder.append(ApiHelper.newsServerUrl);
            builder.append("masanews.net/mobile/getMasaNewsDetail.aspx");
            builder.append("?id=");
            builder.append(id_item);
            builder.append(theme);
            url = builder.toString();
        }
        else if(fragment.newsId.equals(fragment.getString(R.string.dj_key_item))) {
            builder.append(ApiHelper.newsServerUrl);
            builder.append("djnewsmobile/getDjNewsDetail.aspx");
            builder.append("?id=");
            builder.append(id_item);
            builder.append(theme);
            url = builder.toString();
        }
        else if(fragment.newsId.equals(fragment.getString(R.string.research_key_item))) {
            builder.append(ApiHelper.newsServerUrl);
            builder.append("ResearchMobile/getResearchDetail.aspx");
            builder.append("?id=");
            builder.append(id_item);
            builder.append(theme);
            url = builder.toString();
        }
        else {
            // No match gives an empty URL, which is still passed to NewsDetailFragment.
            url = "";
        }

        NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(url);
        fragment.activity.showFragment(detailFragment, -1, false);
    }
}
