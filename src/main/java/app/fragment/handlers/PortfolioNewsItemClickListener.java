/*
 * Opens the detail page of a tapped portfolio news item. The item's id is read from its QuoteData
 * under the key_id resource string. A detail URL is chosen by comparing the fragment's newsKey
 * against three feed key resources, and a NewsDetailFragment for that URL is shown through the
 * activity.
 */
package app.fragment.handlers;

import android.view.View;
import android.widget.AdapterView;

import api.network.ApiHelper;
import quote.QuoteData;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.NewsDetailFragment;
import com.zenrevo.mystock.fragment.PortfolioNewsFragment;

public final class PortfolioNewsItemClickListener implements AdapterView.OnItemClickListener {

    public final PortfolioNewsFragment portfolioNewsFragment;

    public PortfolioNewsItemClickListener(PortfolioNewsFragment portfolioNewsFragment) {
        this.portfolioNewsFragment = portfolioNewsFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QuoteData item = (QuoteData) portfolioNewsFragment.adapter.getItem(position);
        // The stored id value is cast to String, so it has to be a String or null.
        String newsId = ((String) item.getValue(portfolioNewsFragment.getString(R.string.key_id)));
        String url;
        // The feed key only chooses the server path, while the id and theme=3 query are shared by
        // all three. For example, the Bursa key and id 42 give the news server base, then the
        // Bursa detail path, then ?id=42&theme=3.
        if (portfolioNewsFragment.newsKey.equals(portfolioNewsFragment.getString(R.string.bursa_key_item))) {
            url = ApiHelper.newsServerUrl + "masanews.net/mobile/getMasaNewsDetail.aspx" +
                    "?id=" + newsId + "&theme=3";
        } else if (portfolioNewsFragment.newsKey.equals(portfolioNewsFragment.getString(R.string.dj_key_item))) {
            url = ApiHelper.newsServerUrl + "djnewsmobile/getDjNewsDetail.aspx" +
                    "?id=" + newsId + "&theme=3";
        } else if (portfolioNewsFragment.newsKey.equals(portfolioNewsFragment.getString(R.string.research_key_item))) {
            url = ApiHelper.newsServerUrl + "ResearchMobile/getResearchDetail.aspx" +
                    "?id=" + newsId + "&theme=3";
        } else {
            // A newsKey matching none of the three feed keys yields an empty URL, which is still
            // passed to the detail fragment.
            url = "";
        }
        NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(url);
        portfolioNewsFragment.activity.showFragment(detailFragment, -1, false);
    }
}
