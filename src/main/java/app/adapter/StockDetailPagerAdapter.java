/*
 * Serves the stock-detail pager's pages from a title list, with one fragment per position from 0
 * to 6: market depth, quote, info, TD, chart, financial and news. Data that arrives before a page
 * exists is cached in public fields, and instantiateItem replays it onto the fragment whenever the
 * pager attaches that page. The setters push new values to an added fragment and also update the
 * cache, so a later instantiation sees the same values. Each page's reference is set in
 * instantiateItem, reused by getItem and nulled in destroyItem, so a destroyed page is rebuilt
 * from the cached fields.
 */
package app.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.format.MessageBuilder;
import app.socket.WebSocketManager;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.StockChartFragment;
import com.zenrevo.mystock.fragment.StockFinancialInfoFragment;
import com.zenrevo.mystock.fragment.StockInfoFragment;
import com.zenrevo.mystock.fragment.StockMktDepthFragment;
import com.zenrevo.mystock.fragment.StockNewsFragment;
import com.zenrevo.mystock.fragment.StockQuoteFragment2;
import com.zenrevo.mystock.fragment.StockTDFragment;
import quote.QuoteData;
import model.StockInfo;

import java.util.ArrayList;
import java.util.List;

public final class StockDetailPagerAdapter extends FragmentPagerAdapter {
    /**
     * Passed as the first argument to the quote page's handleResponse together with quoteDepthData
     * when that page is instantiated.
     */
    public int quoteType;
    /**
     * Turned into a string and formatted by formatAbbreviated(0, ...) into the depth page's
     * last-done quantity text.
     */
    public int depthLevel;
    /**
     * These codes are replayed by instantiateItem: depthCode through setChangeRate, depthSort
     * through setTradeSide, quoteCode into the quote page's static selectedCode, and infoCode
     * through setShariah.
     */
    public String depthCode;
    public String depthSort;
    public String quoteCode;
    public String infoCode;
    /**
     * Cached buy and sell prices of the depth page, refreshed at instantiation and by the getters;
     * they stay null until the depth page has been built once.
     */
    public String depthInfoY;
    public String depthInfoZ;
    public StockInfo stockInfo;
    /**
     * Live page references, each set in instantiateItem, returned by getItem instead of a new
     * fragment, and nulled in destroyItem for its position.
     */
    public StockQuoteFragment2 quoteFragment;
    public StockMktDepthFragment depthFragment;
    public StockChartFragment chartFragment;
    public StockNewsFragment newsFragment;
    public StockInfoFragment infoFragment;
    public StockFinancialInfoFragment financialFragment;
    public StockTDFragment tdFragment;
    /**
     * Cached payloads that instantiateItem replays. Nothing in this class clears them, so every
     * re-instantiation applies them again.
     */
    public QuoteData depthData;
    public QuoteData tdData;
    public QuoteData tdConfig;
    public QuoteData infoData;
    public QuoteData quoteData;
    public QuoteData quoteDepthData;
    public QuoteData financialData;
    /**
     * Set only by setFinancialData; the rate is also used as the info page's price and as the
     * second argument to the financial page's updateData.
     */
    public int financialMode;
    public double financialRate;
    /**
     * Set by setSortMode. It becomes the depth page's precision and fallback reference, the quote
     * page's previousClose and the TD page's defaultDecimals.
     */
    public int sortMode;
    /**
     * Its size is the page count, so positions past its end are never requested, and positions
     * above 6 make getItem return null.
     */
    public List<String> pageTitles;
    public String stockCode;

    @Override
    public final void destroyItem(ViewGroup container, int position, Object item) {
        // The super call detaches the page first. A position at or past getCount means the title
        // list has shrunk, so the fragment is removed outright; commitAllowingStateLoss avoids a
        // throw if state is already saved, and any exception is printed and swallowed.
        super.destroyItem(container, position, item);
        // pages past the current count are removed from their fragment manager
        if (position >= getCount() && item != null) {
            try {
                if (item instanceof Fragment) {
                    FragmentManager manager = ((Fragment) item).getParentFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove((Fragment) item);
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dropping the reference makes getItem build a fresh fragment next time instead of
        // returning a detached one; the position mapping must match getItem and instantiateItem.
        switch (position) {
            case 0:
                this.depthFragment = null;
                break;
            case 1:
                this.quoteFragment = null;
                break;
            case 2:
                this.infoFragment = null;
                break;
            case 3:
                this.tdFragment = null;
                break;
            case 4:
                this.chartFragment = null;
                break;
            case 5:
                this.financialFragment = null;
                break;
            case 6:
                this.newsFragment = null;
                break;
            default:
                break;
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The super call returns a fragment the manager already holds for this position or one
        // from getItem, so each cast below relies on getItem's position mapping. Capturing the
        // reference here also covers fragments the manager restored without getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0: {
                StockMktDepthFragment depth = (StockMktDepthFragment) fragment;
                this.depthFragment = depth;
                // Each instantiation gives the page a new MktDepthBridge wrapping this adapter.
                depth.callback = new MktDepthBridge(this);
                QuoteData data = this.depthData;
                if (data != null) {
                    depth.dataSource = data;
                    // updateDepth runs only once the page's list exists; any failure is printed
                    // and ignored.
                    if (depth.marketDepthList != null) {
                        try {
                            depth.updateDepth();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                String code = this.depthCode;
                if (code != null) {
                    this.depthFragment.setChangeRate(code);
                }

                StockMktDepthFragment f = this.depthFragment;
                // The text is stored on the fragment even when it is not added, and is copied into
                // lastDoneQty only when it is added and the view exists.
                f.lastDoneQtyText = MessageBuilder.NumberFormatter.formatAbbreviated(0, String.valueOf(this.depthLevel));
                if (f.isAdded()) {
                    TextView qtyText = f.lastDoneQty;
                    if (qtyText != null) {
                        qtyText.setText(f.lastDoneQtyText);
                    }
                }

                String sort = this.depthSort;
                if (sort != null) {
                    this.depthFragment.setTradeSide(sort);
                }

                StockMktDepthFragment f2 = this.depthFragment;
                int mode = this.sortMode;
                f2.defaultPrecision = mode;
                MarketDepthAdapter depthAdapter = f2.adapter;
                if (depthAdapter != null) {
                    int lot = f2.lotSize;
                    // A positive lotSize wins, otherwise sortMode is used: lotSize 100 gives 100,
                    // while lotSize 0 with sortMode 3 gives 3. setSortMode applies the same rule.
                    depthAdapter._openPrice = lot > 0 ? lot : mode;
                    depthAdapter.notifyDataSetChanged();
                }

                // Seeds the price caches straight from the new page so the getters have values
                // even when it is not added.
                this.depthInfoY = this.depthFragment.getBuyPrice();
                this.depthInfoZ = this.depthFragment.getSellPrice();
                break;
            }
            case 1: {
                StockQuoteFragment2 quote = (StockQuoteFragment2) fragment;
                this.quoteFragment = quote;
                // The data is parked in pendingResult and applied right away only when isAdded() holds.
                QuoteData pending = this.quoteData;
                if (pending != null) {
                    quote.pendingResult = pending;
                    // The quote page's previousClose takes sortMode, and only at instantiation;
                    // setSortMode does not update it later.
                    quote.previousClose = this.sortMode;
                    if (quote.isAdded()) {
                        quote.applyPendingData();
                    }
                }

                QuoteData depth = this.quoteDepthData;
                if (depth != null) {
                    // Runs whether or not the page is added.
                    this.quoteFragment.handleResponse(this.quoteType, depth);
                }

                String code = this.quoteCode;
                if (code != null) {
                    StockQuoteFragment2 current = this.quoteFragment;
                    // The selected code is static and is set even when isAdded() does not hold; it is
                    // shown only when isAdded() holds.
                    StockQuoteFragment2.selectedCode = code;
                    if (current.isAdded()) {
                        current.showSelectedCode();
                    }
                }
                break;
            }
            case 2: {
                StockInfoFragment info = (StockInfoFragment) fragment;
                this.infoFragment = info;
                QuoteData data = this.infoData;
                if (data != null) {
                    // The price is set before showStockData so the data is rendered with the
                    // current rate.
                    info.price = this.financialRate;
                    info.showStockData(data);
                }

                String code = this.infoCode;
                if (code != null) {
                    this.infoFragment.setShariah(code);
                }
                break;
            }
            case 3: {
                StockTDFragment td = (StockTDFragment) fragment;
                this.tdFragment = td;
                // Decimals are set before the config so any rebuild below already uses them.
                td.defaultDecimals = this.sortMode;
                QuoteData config = this.tdConfig;
                if (config != null) {
                    td.snapshotData = config;
                    // The loading view is hidden and the header and list rebuilt only when isAdded()
                    // holds and the config is attached.
                    if (td.isAdded() && td.snapshotData != null) {
                        View loading = td.loadingLayout;
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        td.updateHeaders();
                        td.refreshData();
                    }
                }

                QuoteData data = this.tdData;
                if (data != null) {
                    // The TD data is delivered after the config has been attached.
                    this.tdFragment.onDataReceived(data);
                }
                break;
            }
            case 4:
                // The chart and news pages take no cached data here; chart teardown is handled by
                // releaseChart.
                this.chartFragment = (StockChartFragment) fragment;
                break;
            case 5: {
                // The info payload goes in first with the rate, then the financial payload, the
                // same way setFinancialData applies it.
                StockFinancialInfoFragment fin = this.financialFragment = (StockFinancialInfoFragment) fragment;
                QuoteData data = this.infoData;
                if (data != null) {
                    fin.updateData(data, this.financialRate);
                }

                QuoteData financial = this.financialData;
                if (financial != null) {
                    StockFinancialInfoFragment f = this.financialFragment;
                    f.stockData = financial;
                    f.marketType = this.financialMode;
                    f.price = this.financialRate;
                    if (f.isAdded() && f.listView != null) {
                        f.buildRows();
                    }
                }
                break;
            }
            case 6:
                this.newsFragment = (StockNewsFragment) fragment;
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public final Fragment getItem(int position) {
        // Each position returns its existing fragment if one is held; otherwise it builds a new
        // one, passing stockInfo or stockCode as arguments where the page takes them. Positions
        // outside 0 to 6 yield null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (this.depthFragment != null) {
                    return this.depthFragment;
                }

                StockInfo info = this.stockInfo;
                fragment = new StockMktDepthFragment();
                Bundle args = new Bundle();
                args.putSerializable("STOCK_INFO", info);
                fragment.setArguments(args);
                break;
            case 1:
                if (this.quoteFragment != null) {
                    return this.quoteFragment;
                }

                fragment = new StockQuoteFragment2();
                break;
            case 2:
                if (this.infoFragment != null) {
                    return this.infoFragment;
                }

                info = this.stockInfo;
                fragment = new StockInfoFragment();
                args = new Bundle();
                args.putSerializable("STOCK_INFO", info);
                fragment.setArguments(args);
                break;
            case 3:
                if (this.tdFragment != null) {
                    return this.tdFragment;
                }

                fragment = new StockTDFragment();
                break;
            case 4:
                if (this.chartFragment != null) {
                    return this.chartFragment;
                }

                info = this.stockInfo;
                fragment = new StockChartFragment();
                args = new Bundle();
                // The chart page receives its StockInfo under the lowercase key, while the depth
                // and info pages use the uppercase key.
                args.putSerializable("stock_info", info);
                fragment.setArguments(args);
                break;
            case 5:
                if (this.financialFragment != null) {
                    return this.financialFragment;
                }

                fragment = new StockFinancialInfoFragment();
                break;
            case 6:
                if (this.newsFragment != null) {
                    return this.newsFragment;
                }

                // The news page gets the code given to the constructor.
                String code = this.stockCode;
                fragment = new StockNewsFragment();
                Bundle newsArgs = new Bundle();
                newsArgs.putString("STOCK_CODE", code);
                fragment.setArguments(newsArgs);
                break;
            default:
                break;
        }

        return fragment;
    }

    /**
     * Does nothing unless a chart page exists and isAdded() holds. Its points are cleared and dropped,
     * the web view is reset, and a socket message goes out only when the fragment's activity is
     * non-null.
     */
    public final void releaseChart() {
        Fragment chartFr = this.chartFragment;
        if (chartFr != null && chartFr.isAdded()) {
            StockChartFragment f = this.chartFragment;
            // Pending points are cleared and then dropped, so a later release finds null and skips
            // this step.
            ArrayList points = f.pendingItems;
            if (points != null) {
                points.clear();
                f.pendingItems = null;
            }
            // The web view is emptied, its cache cleared, its update timer script called and the
            // socket bridge interface removed, in that order.
            f.chartView.loadUrl("about:blank");
            f.chartView.clearCache(true);
            f.chartView.loadUrl("javascript:stopUpdateInterval()");
            f.chartView.removeJavascriptInterface("WebSocketFactory");
            MainActivity ma = f.activity;
            if (ma != null) {
                // The fixed message goes through the WebSocketManager instance for the fragment's
                // activity.
                WebSocketManager.getInstance(ma).send("{\"data\":{\"1\":-1,\"34\":0,\"67\":0,\"66\":0},\"mt\":\"RR\"}");
            }
        }
    }

    /**
     * Nothing is sent unless a TD page exists, isAdded() holds and it has a user session. If its
     * intervals equal the streaming string, one subscribe with 1 is sent; otherwise 0 is sent
     * first and then 2.
     */
    public final void toggleTdMode() {
        Fragment tdFr = this.tdFragment;
        if (tdFr != null && tdFr.isAdded()) {
            StockTDFragment f = this.tdFragment;
            if (f.userSession != null) {
                // getString needs an attached context, which the isAdded check above guarantees;
                // the comparison is against the localized streaming resource.
                if (f.userSession.getIntervals().equals(f.getString(R.string.streaming))) {
                    f.sendSubscribe(f.cursorMark, 1);
                } else {
                    f.sendSubscribe(f.cursorMark, 0);
                    f.sendSubscribe(f.cursorMark, 2);
                }
            }
        }
    }

    /**
     * Pushes the values to the financial page only when it is added and its list exists, then
     * always caches them so a later instantiateItem replays the same values.
     */
    public final void setFinancialData(QuoteData data, int mode, double rate) {
        Fragment finFr = this.financialFragment;
        if (finFr != null && finFr.isAdded()) {
            StockFinancialInfoFragment f = this.financialFragment;
            f.stockData = data;
            f.marketType = mode;
            f.price = rate;
            if (f.isAdded() && f.listView != null) {
                f.buildRows();
            }
        }

        Fragment quoteFr = this.quoteFragment;
        if (quoteFr != null && quoteFr.isAdded()) {
            // nothing to update on the quote page
        }

        this.financialData = data;
        this.financialMode = mode;
        this.financialRate = rate;
    }

    /**
     * The depth and TD pages are updated only when they are added; the cache is written last, so
     * pages built later pick up newMode from instantiateItem.
     */
    public final void setSortMode(int newMode) {
        Fragment decFr = this.depthFragment;
        if (decFr != null && decFr.isAdded()) {
            StockMktDepthFragment f = this.depthFragment;
            f.defaultPrecision = newMode;
            if (f.adapter != null) {
                // A positive lotSize takes precedence over newMode, as in instantiateItem.
                int ref = f.lotSize > 0 ? f.lotSize : newMode;
                f.adapter._openPrice = ref;
                f.adapter.notifyDataSetChanged();
            }
        }

        Fragment tdFr = this.tdFragment;
        if (tdFr != null && tdFr.isAdded()) {
            this.tdFragment.defaultDecimals = newMode;
        }
        this.sortMode = newMode;
    }

    /**
     * The title list is kept by reference and must be non-null, since getCount and getPageTitle
     * read it directly.
     */
    public StockDetailPagerAdapter(FragmentManager fm, ArrayList<String> pageTitles, String newsStockCode) {
        super(fm);
        this.pageTitles = pageTitles;
        this.stockCode = newsStockCode;
    }

    @Override
    public final int getCount() {
        return this.pageTitles.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // A position outside the list throws IndexOutOfBoundsException from List.get.
        return this.pageTitles.get(position);
    }

    /**
     * Reads the live page when isAdded() holds; otherwise returns the last cached value, which stays
     * null until the depth page has been instantiated once.
     */
    public final String getDepthInfoY() {
        Fragment depthFr = this.depthFragment;
        if (depthFr != null && depthFr.isAdded()) {
            this.depthInfoY = this.depthFragment.getBuyPrice();
        }
        return this.depthInfoY;
    }

    /**
     * Mirrors getDepthInfoY for the sell price: it reads the live page when isAdded() holds,
     * otherwise it returns the cached value.
     */
    public final String getDepthInfoZ() {
        Fragment depthFr = this.depthFragment;
        if (depthFr != null && depthFr.isAdded()) {
            this.depthInfoZ = this.depthFragment.getSellPrice();
        }
        return this.depthInfoZ;
    }
}
