/*
 * Feeds a portfolio pager with a summary page at position 0 and a news page at position 1, using
 * the summary strings and stock code given at construction. getItem creates each page's fragment
 * once and keeps it in a field. instantiateItem writes summaryInfo or stockCode straight into
 * whichever fragment the manager returns, including a restored one. The page count follows titles,
 * and any position past 1 gets null from getItem.
 */
package app.adapter;

import androidx.fragment.app.FragmentPagerAdapter;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrevo.mystock.fragment.PortfolioNewsFragment;
import com.zenrevo.mystock.fragment.PortfolioSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public final class PortfolioPagerAdapter extends FragmentPagerAdapter {

    public List<String> titles;

    /**
     * Handed to fragments as given, both as arguments and by direct field assignment in
     * instantiateItem.
     */
    public String[] summaryInfo;
    public String stockCode;

    public PortfolioSummaryFragment summaryFragment;
    public PortfolioNewsFragment newsFragment;

    public PortfolioPagerAdapter(FragmentManager fm, ArrayList titles, String[] summaryInfo, String stockCode) {
        super(fm);
        this.titles = titles;
        this.summaryInfo = summaryInfo;
        this.stockCode = stockCode;

    }

    // page title
    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles.get(position);

    }

    // page count
    @Override
    public final int getCount() {
        return this.titles.size();
    }

    // creates the page and hands it its data
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        // The fragment's type, not its position, decides which value it receives, so a fragment
        // restored by the manager is refreshed too.
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        if(frag instanceof PortfolioSummaryFragment)
            ((PortfolioSummaryFragment)frag).summaryInfo = summaryInfo;
        else if(frag instanceof PortfolioNewsFragment)
            ((PortfolioNewsFragment)frag).stockCode = stockCode;

        return frag;
    }

    // fragment for a page
    @Override
    public final Fragment getItem(int position) {

        Fragment fragment;
        switch(position){
            case 0:
                if(null == summaryFragment) {
                    Fragment summary = new PortfolioSummaryFragment();
                    // The summary page also receives summaryInfo through its field in
                    // instantiateItem, whatever its arguments hold.
                    Bundle args = new Bundle();
                    args.putStringArray("SUMMARY_INFO", summaryInfo);
                    summary.setArguments(args);
                    // the instance kept is a new one, not the one given the arguments
                    summaryFragment = new PortfolioSummaryFragment();
                }
                fragment = summaryFragment;
                break;
            case 1:
                // The news fragment is built once, with stockCode stored under "STOCK_CODE", and
                // then kept. Later changes to stockCode reach it only through instantiateItem.
                if(null == newsFragment) {
                    PortfolioNewsFragment news = new PortfolioNewsFragment();
                    Bundle args = new Bundle();
                    args.putString("STOCK_CODE", stockCode);
                    news.setArguments(args);
                    newsFragment = news;
                }
                fragment = newsFragment;
                break;
            default:
                fragment = null;
        }

        return fragment;
    }

    // destroys the page; fragments beyond the page count are also removed from their manager
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

        // A page at or past the count is removed from its manager rather than only detached, and
        // any exception is printed and ignored. summaryFragment and newsFragment stay set here, so
        // getItem keeps returning the same instances.
        if (position >= getCount()) {
            if (object != null) {
                try {
                    if (object instanceof Fragment) {
                        Fragment fragment = (Fragment) object;
                        FragmentManager manager = fragment.getParentFragmentManager();
                        FragmentTransaction trans = manager.beginTransaction();
                        trans.remove(fragment);
                        trans.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
