/*
 * Hosts the app's screens as fragments on the activity's own stack and routes streamed quote
 * updates to whichever fragment is on top. It also runs login, logout, refresh timing, the toolbar
 * and search bar, and the full-screen chart. dispatchMessage wraps a QuoteData and its
 * subscription type into a Message for messageHandler, which runs on the thread that built the
 * activity and picks the target by that type and by the class of fragmentStack.lastElement().
 * Navigation goes from the grid menu built by buildMenu to navigateTo and then showFragment, which
 * pushes onto fragmentStack and calls updateTitleForFragment; popFragment and onBackPressed unwind
 * the stack. onResume attaches the listeners, starts the refresh threads and checks network and
 * login state, onPause detaches and pauses them, and requestLogout or resetSession clear the
 * stored session before showLogin.
 */
package com.zenrevo.mystock;

import account.AccountItem;
import account.AccountList;

import app.adapter.FavoritePagerAdapter;
import app.adapter.IndexListAdapter;
import app.adapter.ListingPagerAdapter;
import app.adapter.MarketPagerAdapter;
import app.adapter.ListingPagerAdapter2;
import app.adapter.WidgetListAdapter;
import app.adapter.PortfolioUpdater;
import app.adapter.SearchResultAdapter;
import app.adapter.StockDetailPagerAdapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentManager;

import melbelio.ChangePasswordDialog;
import melbelio.ConfirmDialog;
import melbelio.NoticeDialog;
import melbelio.OptionListDialog;

import app.date.RefreshThread;
import app.date.SettingsStore;
import app.date.ThemeUtils;
import app.date.TimerManager;

import app.fragment.handlers.MarketSummaryUpdateTask;
import app.fragment.handlers.NameComparator;
import app.fragment.handlers.TabStripScrollRunnable;

import app.format.ItemSelector;
import app.format.MessageBuilder;

import app.listeners.ActivityCallback;
import app.listeners.DialogClickListener;
import app.listeners.FloatingMenuCallback;
import app.listeners.SearchEditorActionListener;
import app.listeners.SearchFragmentCallback;
import app.listeners.SearchTextWatcher;
import app.listeners.SearchTouchListener;

import app.socket.WebSocketManager;

import api.network.ApiHelper;
import api.network.StockApiClient;

import chart.LoginScraper;

import com.zenrevo.mystock.custom_views.grid_menu.GridMenuFragment;
import com.zenrevo.mystock.custom_views.floating_menu.FloatingMenuHelper;
import com.zenrevo.mystock.fragment.AboutUsFragment;
import com.zenrevo.mystock.fragment.AccSummaryFragment;
import com.zenrevo.mystock.fragment.BaseFragment;
import com.zenrevo.mystock.fragment.DashboardFragment;
import com.zenrevo.mystock.fragment.DefaultIndicesFragment;
import com.zenrevo.mystock.fragment.DefaultMktSummaryFragment;
import com.zenrevo.mystock.fragment.FavoriteFragment;
import com.zenrevo.mystock.fragment.FavoriteListFragment;
import com.zenrevo.mystock.fragment.FullScreenChartFragment;
import com.zenrevo.mystock.fragment.IndicesFragment;
import com.zenrevo.mystock.fragment.IndicesListingFragment;
import com.zenrevo.mystock.fragment.LoginFragment;
import com.zenrevo.mystock.fragment.MarketSummaryFragment;
import com.zenrevo.mystock.fragment.MarketSummaryListingFragment;
import com.zenrevo.mystock.fragment.MktSummaryDetailFragment;
import com.zenrevo.mystock.fragment.MktSummaryDetailListingFragment;
import com.zenrevo.mystock.fragment.NewsDetailFragment;
import com.zenrevo.mystock.fragment.NewsFragment;
import com.zenrevo.mystock.fragment.OrderPreviewFragment;
import com.zenrevo.mystock.fragment.OrderStatusDetailFragment;
import com.zenrevo.mystock.fragment.OrderStatusFragment;
import com.zenrevo.mystock.fragment.OrderStatusListingFragment;
import com.zenrevo.mystock.fragment.OutStandingTradeFragment;
import com.zenrevo.mystock.fragment.PortfoliosDetailFragment;
import com.zenrevo.mystock.fragment.PortfoliosFragment;
import com.zenrevo.mystock.fragment.SearchDialogListener;
import com.zenrevo.mystock.fragment.SearchFragment;
import com.zenrevo.mystock.fragment.SellableListFragment;
import com.zenrevo.mystock.fragment.SettingsFragment;
import com.zenrevo.mystock.fragment.StockChartFragment;
import com.zenrevo.mystock.fragment.StockEnquiriesFragment;
import com.zenrevo.mystock.fragment.StockFragment;
import com.zenrevo.mystock.fragment.StockMktDepthFragment;
import com.zenrevo.mystock.fragment.StockQuoteFragment2;
import com.zenrevo.mystock.fragment.StockTDFragment;
import com.zenrevo.mystock.fragment.TopListFragment;
import com.zenrevo.mystock.fragment.TopListingFragment;
import com.zenrevo.mystock.fragment.TradeFragment;
import com.zenrevo.mystock.fragment.UnclearedFragment;
import com.zenrevo.mystock.utils.NetworkUtil;

import menu.MenuItem;

import quote.QuoteData;

import model.StockInfo;

import store.AddStocksRequest;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ItemSelector.Listener, SettingsFragment.DialogCallback, View.OnClickListener, WebSocketManager.MessageCallback, RefreshThread.RefreshListener, TimerManager.TimerListener, LoginFragment.LoginListener
{
    // Static state
    public static boolean loggedOut = true;
    /**
     * Set true in onPause and false in onResume just before the refresh threads restart; the
     * socket session request in onResume is sent only while it is false.
     */
    public static boolean paused;

    // Managers and Threads
    public ItemSelector quoteManager;
    /**
     * Refresh thread for the user's interval setting, created by startStreamer or setRefreshMode
     * only when the mode is neither streaming nor off. It is paused rather than discarded, and
     * resumed by clearing its paused flag and calling notifyAll on its lock.
     */
    public RefreshThread streamer;
    /**
     * Second refresh thread, fixed to the minute5 interval string; unlike streamer it runs in
     * every refresh mode once logged in.
     */
    public RefreshThread minuteStreamer;
    public ChangePasswordDialog marketDataHolder;
    /**
     * Holds the latest dialog from showErrorDialog, which dismisses any previous one before
     * replacing it; onResume dismisses it when the network comes back after a network error.
     */
    public NoticeDialog errorDialog;
    public OptionListDialog accountSelectDialog;
    public ConfirmDialog logoutDialog;
    /**
     * One-second ticker from startClockTimer. Every stop path cancels, purges and nulls it, so
     * startClockTimer and the null checks elsewhere can tell whether a clock is running.
     */
    public Timer clockTimer;
    /**
     * The activity's own back stack of main-area fragments; lastElement() is the screen that
     * receives streamed updates, title changes and back presses. It is created in onResume, so
     * code that runs earlier sees null, which is why every use checks for it.
     */
    public Stack<Fragment> fragmentStack;
    // Timing
    public long exchangeTime;
    /**
     * Time shown by the streaming clock; each MS message resets it to exchangeTime while
     * streaming, and every clock tick then adds 1000.
     */
    public long streamingTime;
    /**
     * Time shown in interval mode; updateExchangeTime formats it to the minute.
     */
    public long displayTime;
    // UI Elements
    public RelativeLayout toolbarLayout;
    public RelativeLayout searchLayout;
    public EditText searchInput;
    public ImageView menuIcon;
    public ImageView refreshIcon;
    public ImageView searchIcon;
    public ImageView cancelSearchIcon;
    public TextView titleText;
    public TextView exchangeTimeText;
    public TextView clearButton;
    public TextView accountText;
    /**
     * Rotation for the refresh icon, set in onCreate to repeat indefinitely.
     */
    public Animation refreshAnimation;
    public RelativeLayout toolbar;
    public RelativeLayout loadingLayout;
    // Settings
    public ArrayList<AccountItem> accounts;
    /**
     * Index into accounts of the chosen trading account. showLogin resets it to 0 and the account
     * dialog sets it to the picked row, so it must stay below accounts.size().
     */
    public int selectedAccountIndex = 0;
    /**
     * Exchange date of the last MS message in dd/M/yyyy form, so a single-digit month has no
     * leading zero.
     */
    public String tradeDate;
    // Flags
    public boolean streamingEnabled = true;
    /**
     * Lets only the first MS message write the exchange time straight into the header; later ones
     * go through the clock or updateExchangeTime.
     */
    public boolean titleUnset = true;
    /**
     * True when the header time follows displayTime and the refresh button may reload; streaming
     * and off modes set it false.
     */
    public boolean clockEnabled = true;
    /**
     * Keeps the no-network dialog from being shown twice: set when that dialog is shown, and
     * cleared in onResume once a connection is back.
     */
    public boolean networkErrorShown = false;
    public Date exchangeDate;
    /**
     * Set before the socket session request in onResume so that later resumes do not send it
     * again; nothing in this class sets it back to false.
     */
    public boolean sessionRequested;
    /**
     * Elapsed-realtime stamp of the last accepted menu toggle, read by the one-second debounce in
     * refreshLayout.
     */
    public long lastClickTime = 0L;

    public boolean searchActive = false;

    /**
     * Header row below the toolbar, with its exchanges and account tabs; setToolbarVisible shows
     * and hides them together.
     */
    public RelativeLayout headerTab;
    public RelativeLayout exchangesTab;
    public RelativeLayout accountTab;

    /**
     * Used here only to drop a pending searchRunnable on clear, pause and destroy, so a delayed
     * search does not run against a changed query or a stopped screen.
     */
    public Handler uiHandler;

    /**
     * Runs a search with the current text: it hides the keyboard, then sends the query only when a
     * SearchFragment is on top, so a post that runs after search was left does nothing.
     */
    public Runnable searchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            ThemeUtils.hideKeyboardForView( MainActivity.this, searchInput );

            if ( fragmentStack != null
                    && fragmentStack.size() > 0
                    && fragmentStack.lastElement() != null
                    && fragmentStack.lastElement() instanceof SearchFragment )
            {
                String query = searchInput.getText().toString();
                ( (SearchFragment) fragmentStack.lastElement() ).sendSearchQuery( query );
            }
        }
    };

    /**
     * True while the full-screen chart is on top. While it is set, onShakeStart refuses to open a
     * second chart and onBackPressed ignores back; chart updates for II and SM are applied only
     * while it is set.
     */
    public boolean fullScreen = false;

    /**
     * Routes the streamed updates to the fragment on top of the stack
     */
    public Handler messageHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // onDestroy sets settings to null, so it is looked up again before getIntervals is
            // read below.
            if (settings == null)
            {
                settings = SettingsStore.getInstance(MainActivity.this);
            }
            Bundle data = msg.getData();
            String subId   = data.getString("type");
            String message;
            QuoteData quoteData;

            // ID carries only a raw string, ST carries both a quote and a string, and every other
            // type carries only a quote with an empty string. A message with no type gets a quote
            // but then matches neither block below, so it is dropped. dispatchMessage puts no
            // message key in the bundle, so an ID or ST sent through it has a null string and
            // skips the raw block.
            if (subId != null)
            {
                if (subId.equals("ID"))
                {
                    message = data.getString("message");
                    quoteData = null;
                }
                else if (subId.equals("ST"))
                {
                    quoteData = (QuoteData) msg.obj;
                    message   = data.getString("message");
                }
                else
                {
                    quoteData = (QuoteData) msg.obj;
                    message   = "";
                }
            }
            else
            {
                quoteData = (QuoteData) msg.obj;
                message   = "";
            }

            // Quote updates go only to the top fragment. Each branch checks the fragment's class,
            // and most also check isAdded(), before touching its views.
            if (quoteData != null && subId != null && fragmentStack != null && fragmentStack.size() > 0)
            {
                Fragment currentFragment = fragmentStack.lastElement();
                // Stop the refresh animation unless the screen keeps its own indicator
                boolean skipClear = (currentFragment instanceof SettingsFragment)
                        || (currentFragment instanceof NewsFragment)
                        || (currentFragment instanceof NewsDetailFragment)
                        || (currentFragment instanceof SearchFragment)
                        || (currentFragment instanceof OrderStatusListingFragment)
                        || (currentFragment instanceof AboutUsFragment)
                        || (currentFragment instanceof AccSummaryFragment)
                        || (currentFragment instanceof OrderPreviewFragment)
                        || (currentFragment instanceof MarketSummaryListingFragment)
                        || (currentFragment instanceof MarketSummaryFragment)
                        || (currentFragment instanceof MktSummaryDetailFragment)
                        || settings.getIntervals().equals(getString(R.string.streaming));
                // In streaming mode, and on the screens listed above, the spinning refresh icon is
                // left alone. Otherwise the arrival of any quote stops the spin started by
                // setRefreshVisible or the refresh button.
                if (!skipClear && refreshIcon != null)
                {
                    refreshIcon.clearAnimation();
                }

                // Top-list data: the value of field 20 is used as the pager position. The fragment
                // at that position, if there is one, gets the data and is brought in line with the
                // adapter's sort type and sort order. The data is stored in itemsByPosition even
                // when no fragment exists at that position.
                if (subId.equals("LT"))
                {
                    if (currentFragment instanceof TopListFragment)
                    {
                        TopListFragment topListFragment = (TopListFragment) currentFragment;
                        if (topListFragment.isAdded())
                        {
                            ListingPagerAdapter pagerAdapter = topListFragment.adapter;
                            if (pagerAdapter != null)
                            {
                                int tabIndex = (Integer) quoteData.get("20");
                                if (pagerAdapter.fragmentsByPosition.get(tabIndex) != null)
                                {
                                    TopListingFragment listingFragment = (TopListingFragment) pagerAdapter.fragmentsByPosition.get(tabIndex);
                                    listingFragment.listData = quoteData;
                                    if (listingFragment.isAdded())
                                    {
                                        listingFragment.refreshList();
                                    }
                                    if (listingFragment.leftSortState != pagerAdapter.sortType)
                                    {
                                        listingFragment.setLeftSort(pagerAdapter.sortType);
                                    }
                                    if (listingFragment.rightSortState != pagerAdapter.sortOrder)
                                    {
                                        listingFragment.setRightSort(pagerAdapter.sortOrder);
                                    }
                                }
                                pagerAdapter.itemsByPosition.put(tabIndex, quoteData);
                            }
                        }
                    }
                }
                else if (subId.equals("MS"))
                {
                    // Exchange date and time arrive with the market summary
                    String dateString = quoteData.get("12").toString() + " " + quoteData.get("13").toString();
                    // Fields 12 and 13 are joined with a space and parsed as yyyyMMdd HHmmss in
                    // the default time zone, so both fields must be present for toString to
                    // succeed.
                    DateFormat parser = new SimpleDateFormat("yyyyMMdd HHmmss");
                    exchangeDate = null;
                    try
                    {
                        exchangeDate = parser.parse(dateString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    exchangeTime = exchangeDate.getTime();
                    SimpleDateFormat[] formats = {new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss a"),
                            new SimpleDateFormat("dd/M/yyyy")};
                    // Worked example: a time formatted as dd/MM/yyyy, 02:15:30 pm is split four
                    // characters from the end, into the text up to 02:15:3 and the tail 0 pm. Only
                    // the tail is uppercased, giving 02:15:30 PM. The refresh button, the clock
                    // and updateExchangeTime use the same split.
                    String timeString = formats[0].format(exchangeTime);
                    tradeDate = formats[1].format(exchangeTime);
                    String datePart = timeString.substring(0, timeString.length() - 4);
                    String amPmPart = timeString.substring(timeString.length() - 4, timeString.length());
                    if (titleUnset)
                    {
                        titleUnset = false;
                        exchangeTimeText.setText(datePart + amPmPart.toUpperCase());
                    }
                    // In interval mode the shown time jumps to the exchange time of each MS
                    // message.
                    if (clockEnabled)
                    {
                        displayTime = exchangeTime;
                    }
                    // In streaming mode each MS message resyncs the clock: streamingTime is reset
                    // and the ticker restarted, so drift from the one-second ticks lasts only
                    // until the next summary.
                    if (streamingEnabled)
                    {
                        streamingTime = exchangeTime;
                        startClockTimer();
                    }

                    // The summary goes straight to the market summary screen. On the dashboard,
                    // the summary page refills itself from quoteManager.selectedItem rather than
                    // from this message.
                    if (currentFragment instanceof MarketSummaryFragment)
                    {
                        ((MarketSummaryFragment) currentFragment).updateMarketSummary(quoteData);
                    }
                    else if (currentFragment instanceof DashboardFragment)
                    {
                        DashboardFragment dashboard = (DashboardFragment) currentFragment;
                        if (dashboard.isAdded())
                        {
                            MarketPagerAdapter pagerAdapter = dashboard.headerPagerAdapter;
                            if (pagerAdapter != null)
                            {
                                DefaultMktSummaryFragment mktFrag = pagerAdapter.mktSummaryFragment;
                                if (mktFrag != null && mktFrag.isAdded())
                                {
                                    ItemSelector qs = mktFrag.activity.quoteManager;
                                    if (qs != null && qs.selectedItem != null)
                                    {
                                        mktFrag.fillSummary(qs.selectedItem);
                                        mktFrag.updateChart();
                                    }
                                }
                            }
                        }
                    }
                }
                else if (subId.equals("VS"))
                {
                    if (currentFragment instanceof MarketSummaryListingFragment)
                    {
                        MarketSummaryListingFragment listingFrag = (MarketSummaryListingFragment) currentFragment;
                        if (listingFrag.isAdded())
                        {
                            Activity act = listingFrag.activity;
                            if (act != null)
                            {
                                // Activities are constructed on the main thread, so this handler
                                // runs there and runOnUiThread executes the task at once rather
                                // than posting it.
                                act.runOnUiThread(new MarketSummaryUpdateTask(listingFrag, quoteData));
                            }
                        }
                    }
                }
                else if (subId.equals("2F"))
                {
                    // Search results, only while the search bar is open
                    if (isModal)
                    {
                        // Search results are applied only while the search bar is open (isModal,
                        // set by setSearchMode) and a SearchFragment is on top; otherwise they are
                        // dropped.
                        if (fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.lastElement() instanceof SearchFragment)
                        {
                            SearchFragment searchFragment = (SearchFragment) fragmentStack.lastElement();
                            if (searchFragment.isAdded())
                            {
                                searchFragment.searchProgress.setVisibility(View.GONE);
                                searchFragment.resultList.setVisibility(View.VISIBLE);
                                searchFragment.addButton.setVisibility(View.VISIBLE);
                                searchFragment.exchangeTab.setVisibility(View.GONE);

                                // When field 229 is 0, the list and add button are hidden and the
                                // no-result text is shown; any other value rebuilds the list from
                                // the parallel lists below.
                                if (((Integer) quoteData.get("229")).intValue() == 0)
                                {
                                    searchFragment.resultList.setVisibility(View.GONE);
                                    searchFragment.noResultText.setVisibility(View.VISIBLE);
                                    searchFragment.addButton.setVisibility(View.INVISIBLE);
                                }
                                else
                                {
                                    searchFragment.resultList.setVisibility(View.VISIBLE);
                                    searchFragment.noResultText.setVisibility(View.GONE);
                                    searchFragment.addButton.setVisibility(View.VISIBLE);

                                    // Fields 2, 3, 6, 1 and 250 are parallel lists read at the
                                    // same index. The loop runs over the codes list, so every
                                    // other list must be at least as long.
                                    List<String> codes        = (List<String>) quoteData.get("2");
                                    List<String> names        = (List<String>) quoteData.get("3");
                                    List<Object> levels       = (List<Object>) quoteData.get("6");
                                    List<Object> stockIds     = (List<Object>) quoteData.get("1");
                                    List<Object> marketStatus = (List<Object>) quoteData.get("250");

                                    // The same items list is cleared and refilled, so an adapter
                                    // already holding this list sees the new results in place.
                                    if (searchFragment.items == null) searchFragment.items = new ArrayList<>();
                                    if (searchFragment.items.size() > 0) searchFragment.items.clear();

                                    for (int j = 0; j < codes.size(); j++)
                                    {
                                        String code   = codes.get(j);
                                        String name   = names.get(j);
                                        String level  = String.valueOf(levels.get(j));
                                        String id     = String.valueOf(stockIds.get(j));
                                        String status = String.valueOf(marketStatus.get(j));

                                        StockInfo info = new StockInfo();
                                        info.marketCode = level;
                                        info.stockId = id;
                                        info.code = code;
                                        info.name = name;
                                        info.marketStatus = status;

                                        searchFragment.items.add(info);
                                    }
                                    if (searchFragment.items != null && searchFragment.items.size() > 0)
                                    {
                                        // Results are sorted with NameComparator before display,
                                        // so the order shown need not match the order received.
                                        Collections.sort(searchFragment.items, new NameComparator());
                                    }
                                    // The adapter is built only once. Later result sets swap in
                                    // the new list and reset checkedStates to one FALSE per stock,
                                    // so ticks from an earlier result set do not carry over to
                                    // rows at the same positions; three results, for example, give
                                    // FALSE, FALSE, FALSE.
                                    if (searchFragment.adapter == null)
                                    {
                                        searchFragment.adapter = new SearchResultAdapter(
                                                searchFragment.getContext(),
                                                searchFragment.getActivity().getLayoutInflater(),
                                                searchFragment.items
                                        );
                                    }
                                    else
                                    {
                                        searchFragment.adapter.stocks = searchFragment.items;
                                        searchFragment.adapter.checkedStates = new ArrayList<>();
                                        for(int idx=0; idx<searchFragment.adapter.stocks.size(); idx++)
                                        {
                                            searchFragment.adapter.checkedStates.add(Boolean.FALSE);
                                        }
                                    }
                                    // The adapter is reattached to the list, and its callback
                                    // replaced, for every result set.
                                    searchFragment.resultList.setAdapter(searchFragment.adapter);
                                    searchFragment.adapter.callback = new SearchDialogListener(searchFragment);
                                }
                            }
                        }
                    }
                }
                else if (subId.equals("SU"))
                {
                    // Detail listing for a market summary: the current pager page keys both the
                    // adapter's host map, whose fragment gets the quote, and the fragments map,
                    // which keeps the quote for that page either way.
                    if (currentFragment instanceof MktSummaryDetailFragment)
                    {
                        MktSummaryDetailFragment detailFragment = (MktSummaryDetailFragment) currentFragment;
                        if (detailFragment.isAdded())
                        {
                            ListingPagerAdapter2 pagerAdapter = detailFragment.tabAdapter;
                            if (pagerAdapter != null)
                            {
                                int page = detailFragment.pager.getCurrentItem();
                                if (((Map) pagerAdapter.host).get(page) != null && ((Map) pagerAdapter.host).size() > 0)
                                {
                                    ((MktSummaryDetailListingFragment) ((Map) pagerAdapter.host).get(page)).setSelectedItem(quoteData);
                                }
                                pagerAdapter.fragments.put(page, quoteData);
                            }
                        }
                    }
                }
                else if (subId.equals("II"))
                {
                    // Index updates: the listing screen reloads its list from
                    // quoteManager.getSelectedItems() rather than from this message. The
                    // dashboard, the full-screen index chart and the indices screen each refresh
                    // from their own sources.
                    if (currentFragment instanceof IndicesListingFragment)
                    {
                        IndicesListingFragment indicesFragment = (IndicesListingFragment) currentFragment;
                        if (indicesFragment.isAdded() && indicesFragment.adapter != null)
                        {
                            ItemSelector qs = indicesFragment.activity.quoteManager;
                            if (qs != null)
                            {
                                indicesFragment.indexList = qs.getSelectedItems();
                                IndexListAdapter adapter = indicesFragment.adapter;
                                adapter.items = indicesFragment.indexList;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else if (currentFragment instanceof DashboardFragment)
                    {
                        DashboardFragment dashboard = (DashboardFragment) currentFragment;
                        if (dashboard.isAdded())
                        {
                            MarketPagerAdapter pagerAdapter = dashboard.headerPagerAdapter;
                            if (pagerAdapter != null)
                            {
                                DefaultIndicesFragment indicesFragment = pagerAdapter.indicesFragment;
                                if (indicesFragment != null)
                                {
                                    indicesFragment.updateIndexView();
                                }
                            }
                        }
                    }
                    else if (currentFragment instanceof FullScreenChartFragment)
                    {
                        // The full-screen chart is updated only while fullScreen is set and the
                        // chart shows an index (type CHART_INDEX).
                        if (MainActivity.this.fullScreen)
                        {
                            FullScreenChartFragment tabFragment = (FullScreenChartFragment) currentFragment;
                            if (tabFragment.chartInfo.type.equals("CHART_INDEX") && tabFragment.isAdded())
                            {
                                if (tabFragment.priceStreamer != null)
                                {
                                    tabFragment.priceStreamer.getSelectedItems();
                                    List<QuoteData> quoteItems = tabFragment.priceStreamer.getSelectedItems();
                                    // Scans the index items for the one whose field 23, as text,
                                    // equals the chart code, updates the chart with it and stops
                                    // at the first match.
                                    for (QuoteData data1 : quoteItems)
                                    {
                                        int code = (Integer) data1.get("23");
                                        if (String.valueOf(code).equals(tabFragment.chartInfo.code))
                                        {
                                            String price = MessageBuilder.DecimalFormatter.formatCurrency((Integer) data1.get("28"));
                                            String change, percentage;
                                            // When field 28 is zero, the change and percentage are
                                            // fixed to 0.000 and 0.00% instead of being computed
                                            // against field 24. A change that reads 0.000, whether
                                            // computed or fixed, is then shown as a dash in both
                                            // places.
                                            if (((Integer) data1.get("28")).intValue() == 0)
                                            {
                                                change     = "0.000";
                                                percentage = "0.00%";
                                            }
                                            else
                                            {
                                                change     = MessageBuilder.DecimalFormatter.formatSignedDifference((Integer) data1.get("28"), (Integer) data1.get("24"));
                                                percentage = MessageBuilder.DecimalFormatter.formatPercentDelta((Integer) data1.get("28"), (Integer) data1.get("24"));
                                            }
                                            if (change.equals("0.000"))
                                            {
                                                change     = "-";
                                                percentage = "-";
                                            }

                                            // The values are stored on chartInfo as well as passed
                                            // to the page's liveUpdatePrice function as three
                                            // quoted strings.
                                            if (tabFragment.chartInfo != null)
                                            {
                                                tabFragment.chartInfo.percentage = percentage;
                                                tabFragment.chartInfo.change = change;
                                                tabFragment.chartInfo.price = price;
                                            }
                                            tabFragment.chartView.loadUrl("javascript:liveUpdatePrice('"
                                                    + price + "','" + change + "','" + percentage + "')");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (currentFragment instanceof IndicesFragment)
                    {
                        ((IndicesFragment) currentFragment).refreshRows();
                    }
                }
                else if (subId.equals("MD"))
                {
                    // Market depth is applied only for the shown stock: field 1, as text, must
                    // equal stockInfo.stockId. The depth page redraws when its list exists, and
                    // its best buy and sell prices are copied onto the adapter as depthInfoY and
                    // depthInfoZ.
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        if (stockFragment.isAdded() && stockFragment.pagerAdapter != null
                                && String.valueOf(quoteData.get("1")).equals(stockFragment.stockInfo.stockId))
                        {
                            StockDetailPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                            if (pagerAdapter.depthFragment != null && pagerAdapter.depthFragment.isAdded())
                            {
                                StockMktDepthFragment depthFragment = pagerAdapter.depthFragment;
                                depthFragment.dataSource = quoteData;
                                if (depthFragment.marketDepthList != null)
                                {
                                    // A failure while redrawing is printed and swallowed, so the
                                    // adapter fields below are still updated.
                                    try
                                    {
                                        depthFragment.updateDepth();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                pagerAdapter.depthInfoY = pagerAdapter.depthFragment.getBuyPrice();
                                pagerAdapter.depthInfoZ = pagerAdapter.depthFragment.getSellPrice();
                            }
                            // depthData is kept even when the depth fragment is missing or isAdded() is
                            // false.
                            pagerAdapter.depthData = quoteData;
                        }
                    }
                    else if (currentFragment instanceof TradeFragment)
                    {
                        // On the trade screen the same depth message is passed on as a best-price
                        // update, with no stock id or isAdded() check here.
                        TradeFragment tradeFragment = (TradeFragment) currentFragment;
                        tradeFragment.onBestPriceUpdate(quoteData);
                    }
                }
                else if (subId.equals("ST"))
                {
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        // Time-and-sales data is handled only when viewPager.getCurrentItem() is 3 (a missing
                        // pager counts as 0) and field 1 matches the shown stock. Integer.parseInt
                        // requires stockInfo.stockId to be numeric.
                        if ((stockFragment.viewPager != null ? stockFragment.viewPager.getCurrentItem() : 0) == 3
                                && stockFragment.isAdded()
                                && ((Integer) quoteData.get("1")).intValue() == Integer.parseInt(stockFragment.stockInfo.stockId))
                        {
                            // The time-and-sales page gets the data if it is attached; the adapter
                            // keeps the data as tdData in any case, together with the numeric
                            // stock id in financialMode.
                            StockDetailPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                            if (pagerAdapter != null)
                            {
                                int stockId = Integer.parseInt(stockFragment.stockInfo.stockId);
                                if (pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded())
                                {
                                    pagerAdapter.tdFragment.onDataReceived(quoteData);
                                }
                                pagerAdapter.tdData   = quoteData;
                                pagerAdapter.financialMode = stockId;
                            }
                        }
                    }
                }
                else if (subId.equals("TS"))
                {
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        // The trade summary, the reply to RG: the snapshot that the trade details'
                        // price and volume groups and their details are built from.
                        if (stockFragment.isAdded() && stockFragment.pagerAdapter != null
                                && String.valueOf(quoteData.get("1")).equals(stockFragment.stockInfo.stockId))
                        {
                            StockDetailPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                            // tdConfig is stored whether or not the trade-details page is
                            // attached.
                            pagerAdapter.tdConfig = quoteData;
                            if (pagerAdapter.tdFragment != null && pagerAdapter.tdFragment.isAdded())
                            {
                                StockTDFragment tdFragment = pagerAdapter.tdFragment;
                                tdFragment.snapshotData = quoteData;
                                // Hides the page's loading view and rebuilds both groupings from
                                // the new snapshot, price groups first.
                                tdFragment.loadingLayout.setVisibility(View.GONE);
                                tdFragment.buildPriceGroups();
                                tdFragment.buildVolumeGroups();
                            }
                        }
                    }
                }
                else if (subId.equals("SG"))
                {
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        // quoteData is stored on the fragment before the isAdded() check, so it is kept
                        // even when the check fails.
                        stockFragment.quoteData = quoteData;
                        if (stockFragment.isAdded())
                        {
                            if (stockFragment.stockInfo != null)
                            {
                                // Name and code colours come from the stock's market level, so
                                // marketCode must be a decimal integer string or Integer.parseInt
                                // throws.
                                String level = stockFragment.stockInfo.marketCode;
                                stockFragment.stockNameView.setTextColor(
                                        ThemeUtils.getTextColorForLevel(stockFragment.activity, Integer.parseInt(level)));
                                stockFragment.stockCodeView.setTextColor(
                                        ThemeUtils.getTextColorForLevel(stockFragment.activity, Integer.parseInt(level)));

                                if (((Integer) quoteData.get("1")).intValue() == Integer.parseInt(stockFragment.stockInfo.stockId))
                                {
                                    // Fields 153 and 152 fill prevClosePrice and refPrice only
                                    // when present, otherwise the earlier values stay;
                                    // prevClosePrice also goes to the adapter's setSortMode.
                                    if (quoteData.get("153") != null)
                                    {
                                        stockFragment.prevClosePrice = (Integer) quoteData.get("153");
                                        stockFragment.pagerAdapter.setSortMode(stockFragment.prevClosePrice);
                                    }
                                    if (quoteData.get("152") != null)
                                    {
                                        stockFragment.refPrice = (Integer) quoteData.get("152");
                                    }
                                    int marketCode;
                                    if (quoteData.get("147") != null)
                                    {
                                        marketCode = (Integer) quoteData.get("147");
                                    }
                                    else
                                    {
                                        marketCode = 0;
                                    }
                                    // Field 179 is read as text, passed to the info page if it is
                                    // attached, and kept on the adapter as infoCode; when the
                                    // field is absent the value is an empty string.
                                    String shariah;
                                    if (quoteData.get("179") != null)
                                    {
                                        shariah = quoteData.getString("179");
                                        StockDetailPagerAdapter pager = stockFragment.pagerAdapter;
                                        if (pager.infoFragment != null && pager.infoFragment.isAdded())
                                        {
                                            pager.infoFragment.setShariah(shariah);
                                        }
                                        pager.infoCode = shariah;
                                    }
                                    else
                                    {
                                        shariah = "";
                                    }
                                    // The type label has three parts: the syariah text for any
                                    // shariah value other than N (including the empty string used
                                    // when field 179 is absent), the field 147 value as a char in
                                    // parentheses, and an exclamation mark when field 150 is the
                                    // char 1. Example: shariah Y, 147 holding the char X and 150
                                    // the char 1 give the syariah text, then (X) !. With shariah N
                                    // and neither 147 nor 150, the label is empty.
                                    String marketName = "";
                                    if (!shariah.equals("N"))
                                    {
                                        marketName += "" + stockFragment.getString(R.string.syariah);
                                    }
                                    if (marketCode != 0)
                                    {
                                        String code = String.valueOf((char) marketCode);
                                        if (!marketName.equals(""))
                                        {
                                            marketName += " (";
                                        }
                                        else
                                        {
                                            marketName += "(";
                                        }
                                        marketName += code + ")";
                                    }
                                    if (quoteData.get("150") != null)
                                    {
                                        String status = String.valueOf((char) ((Integer) quoteData.get("150")).intValue());
                                        if (!marketName.equals(""))
                                        {
                                            if (status.equals("1"))
                                                marketName += " !";
                                        }
                                        else
                                        {
                                            if (status.equals("1"))
                                                marketName += "!";
                                        }
                                    }
                                    stockFragment.stockNameView.setText(stockFragment.stockInfo.name);
                                    stockFragment.stockCodeView.setText(stockFragment.stockInfo.code);
                                    stockFragment.stockTypeView.setText(marketName);

                                    // Suspended stocks get their own text color
                                    if (quoteData.get("250") != null)
                                    {
                                        // This runs after the level colours are set, so a status
                                        // that ApiHelper.isKnownCode accepts overrides them with
                                        // the supended_text_color attribute; marketStatusCode
                                        // keeps the raw value either way.
                                        stockFragment.marketStatusCode = ((Integer) quoteData.get("250")).intValue();
                                        if (ApiHelper.isKnownCode(String.valueOf((char) stockFragment.marketStatusCode)))
                                        {
                                            stockFragment.stockNameView.setTextColor(
                                                    ThemeUtils.resolveAttributeData(stockFragment.activity, R.attr.supended_text_color));
                                            stockFragment.stockCodeView.setTextColor(
                                                    ThemeUtils.resolveAttributeData(stockFragment.activity, R.attr.supended_text_color));
                                        }
                                    }
                                    // sortMode is the previous close just read above, or the
                                    // earlier value when field 153 was absent. An attached quote
                                    // page receives the quote as pendingResult and applies it at
                                    // once.
                                    StockDetailPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                                    int sortMode = stockFragment.prevClosePrice;
                                    if (pagerAdapter.quoteFragment != null && pagerAdapter.quoteFragment.isAdded())
                                    {
                                        StockQuoteFragment2 quoteFragment = pagerAdapter.quoteFragment;
                                        quoteFragment.pendingResult = quoteData;
                                        quoteFragment.previousClose = sortMode;
                                        if (quoteFragment.isAdded())
                                        {
                                            quoteFragment.applyPendingData();
                                        }
                                    }
                                    // The adapter keeps the latest quote even when the quote
                                    // fragment is missing or isAdded() is false.
                                    pagerAdapter.sortMode  = sortMode;
                                    pagerAdapter.quoteData = quoteData;
                                }
                            }
                            // Tabs are updated whenever the fragment passes isAdded(), even when
                            // stockInfo is null or the stock id does not match.
                            stockFragment.updateTabColors(1);
                        }
                    }
                    else if (currentFragment instanceof TradeFragment)
                    {
                        // Trade screen: field 78, when present, replaces lastQty, and the quantity
                        // label shows the last known value; 100, for example, gives Quantity (x100
                        // shares). The stream setting sent back is 1 in streaming mode and 2
                        // otherwise.
                        TradeFragment tradeFragment = (TradeFragment) currentFragment;
                        if (tradeFragment.isAdded())
                        {
                            if (quoteData.get("78") != null)
                            {
                                tradeFragment.lastQty = (Integer) quoteData.get("78");
                            }
                            String quantityLabel = "Quantity (x" + tradeFragment.lastQty + " shares)";
                            if (tradeFragment.qtyLabel != null)
                                tradeFragment.qtyLabel.setText(quantityLabel);
                            if (tradeFragment.userSession.getIntervals().equals(tradeFragment.getString(R.string.streaming)))
                                tradeFragment.sendStreamSetting(1);
                            else
                                tradeFragment.sendStreamSetting(2);

                            // Colours the stock label with supended_text_color when field 250, as
                            // a char, is a code ApiHelper.isKnownCode accepts; otherwise the
                            // colour is left unchanged.
                            if (quoteData.get("250") != null
                                    && ApiHelper.isKnownCode(String.valueOf((char) ((Integer) quoteData.get("250")).intValue())))
                            {
                                if (tradeFragment.stockNameCode != null)
                                {
                                    tradeFragment.stockNameCode.setTextColor(ThemeUtils.resolveAttributeData(tradeFragment.activity, R.attr.supended_text_color));
                                }
                            }
                        }
                    }
                    else if (currentFragment instanceof PortfoliosDetailFragment)
                    {
                        PortfoliosDetailFragment portfolioDetailFragment = (PortfoliosDetailFragment) currentFragment;
                        portfolioDetailFragment.updateShariahIndicator(quoteData);
                    }
                }
                else if (subId.equals("GX"))
                {
                    // Financial data: the quote is kept as pendingQuoteData before any check. The
                    // adapter gets it with the numeric stock id and the price shown on screen. A
                    // dash means no price and is passed as 0.0; any other price text must parse as
                    // a double.
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        stockFragment.pendingQuoteData = quoteData;
                        if (stockFragment.isAdded() && stockFragment.pagerAdapter != null)
                        {
                            StockDetailPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                            if (!stockFragment.priceView.getText().toString().trim().equals("-"))
                            {
                                pagerAdapter.setFinancialData(stockFragment.pendingQuoteData,
                                        Integer.parseInt(stockFragment.stockInfo.stockId),
                                        Double.parseDouble(stockFragment.priceView.getText().toString().trim()));
                            }
                            else
                            {
                                pagerAdapter.setFinancialData(stockFragment.pendingQuoteData,
                                        Integer.parseInt(stockFragment.stockInfo.stockId),
                                        0.0);
                            }
                        }
                    }
                    else if (currentFragment instanceof TradeFragment)
                    {
                        TradeFragment tradeFragment = (TradeFragment) currentFragment;
                        tradeFragment.updatePriceLabel(quoteData);
                    }
                }
                else if (subId.equals("FJ"))
                {
                    // FJ is passed whole to whichever of the favourites, dashboard or portfolio
                    // screens is on top, and each screen handles it itself.
                    if (currentFragment instanceof FavoriteFragment)
                    {
                        FavoriteFragment favoriteFragment = (FavoriteFragment) currentFragment;
                        favoriteFragment.onStockUpdate(quoteData);
                    }
                    else if (currentFragment instanceof DashboardFragment)
                    {
                        DashboardFragment dashboardFragment = (DashboardFragment) currentFragment;
                        dashboardFragment.onQuoteMessage(quoteData);
                    }
                    else if (currentFragment instanceof PortfoliosFragment)
                    {
                        PortfoliosFragment portfoliosFragment = (PortfoliosFragment) currentFragment;
                        portfoliosFragment.onPortfolioResponse(quoteData);
                    }
                }
                else if (subId.equals("SM"))
                {
                    // SM goes to whichever of these screens is on top. The full-screen chart takes
                    // it only while fullScreen is set and the chart shows a stock (type
                    // CHART_STOCK).
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        stockFragment.updateQuote(quoteData);
                    }
                    else if (currentFragment instanceof TradeFragment)
                    {
                        TradeFragment tradeFragment = (TradeFragment) currentFragment;
                        tradeFragment.onStockUpdate(quoteData);
                    }
                    else if (currentFragment instanceof PortfoliosDetailFragment)
                    {
                        PortfoliosDetailFragment portfolioDetailFragment = (PortfoliosDetailFragment) currentFragment;
                        portfolioDetailFragment.updatePrice(quoteData);
                    }
                    else if (currentFragment instanceof OrderStatusDetailFragment)
                    {
                        OrderStatusDetailFragment orderStatusDetail = (OrderStatusDetailFragment) currentFragment;
                        orderStatusDetail.handleOrderUpdate(quoteData);
                    }
                    else if (currentFragment instanceof FullScreenChartFragment && MainActivity.this.fullScreen)
                    {
                        FullScreenChartFragment tabFragment = (FullScreenChartFragment) currentFragment;
                        if (tabFragment.chartInfo.type.equals("CHART_STOCK"))
                        {
                            tabFragment.onQuoteUpdate(quoteData);
                        }
                    }
                }
                else if (subId.equals("TG"))
                {
                    // TG and SB only affect the stock screen: TG updates its trade details, and SB
                    // goes through the same updateQuote as SM.
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        stockFragment.updateTradeDetails(quoteData);
                    }
                }
                else if (subId.equals("SB"))
                {
                    if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        stockFragment.updateQuote(quoteData);
                    }
                }
            }

            // Raw JSON messages for the web charts
            if (message != null && subId != null && fragmentStack != null && fragmentStack.size() > 0)
            {
                // Raw strings for the web charts. Types other than ID and ST reach this block with
                // an empty string but match no branch.
                Fragment currentFragment = fragmentStack.lastElement();
                // Index chart data: the first element of the JSON array, re-serialised, is escaped
                // by toJsStringContent and passed to the page's receivingResponseFromNative
                // function, on either the dashboard's indices page or the indices screen. A string
                // that is not a JSON array, or an empty array, throws a JSONException, which is
                // only printed.
                if (subId.equals("ID"))
                {
                    if (currentFragment instanceof DashboardFragment)
                    {
                        DashboardFragment dashboard = (DashboardFragment) currentFragment;
                        MarketPagerAdapter pagerAdapter = dashboard.headerPagerAdapter;
                        if (pagerAdapter != null)
                        {
                            DefaultIndicesFragment indicesFragment = pagerAdapter.indicesFragment;
                            if (indicesFragment != null && indicesFragment.chartView != null)
                            {
                                try
                                {
                                    String jsonByteArray = new JSONArray(message).get(0).toString();
                                    indicesFragment.chartView.loadUrl("javascript:receivingResponseFromNative('"
                                            + toJsStringContent(jsonByteArray) + "')");
                                }
                                catch ( JSONException e )
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else if (currentFragment instanceof IndicesFragment)
                    {
                        IndicesFragment indices = (IndicesFragment) currentFragment;
                        if (indices.chartView != null)
                        {
                            try
                            {
                                String jsonByteArray = new JSONArray(message).get(0).toString();
                                indices.chartView.loadUrl("javascript:receivingResponseFromNative('"
                                        + toJsStringContent(jsonByteArray) + "')");
                            }
                            catch ( JSONException e )
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else if (subId.equals("ST"))
                {
                    // Favourites: the string goes to the list fragment of the current tab. If that
                    // tab has no fragment yet, the string is kept in adapter.queries under the tab
                    // index, where a newer string replaces an older one.
                    if (currentFragment instanceof FavoriteFragment)
                    {
                        FavoriteFragment favFragment = (FavoriteFragment) currentFragment;
                        FavoritePagerAdapter adapter = favFragment.adapter;
                        if (adapter != null && favFragment.viewPager != null)
                        {
                            int tabIdx = favFragment.viewPager.getCurrentItem();
                            if (adapter.fragments.get(tabIdx) != null)
                            {
                                FavoriteListFragment listFrag = (FavoriteListFragment) (Fragment) adapter.fragments.get(tabIdx);
                                listFrag.onChartMessage(message);
                            }
                            else
                            {
                                adapter.queries.put(tabIdx, message);
                            }
                        }
                    }
                    else if (currentFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) currentFragment;
                        // Chart messages are handled only when viewPager.getCurrentItem() is 4 (a missing pager
                        // counts as 0). This is the same value that onShakeStop restores with
                        // setCurrentItem(4).
                        if ((stockFragment.viewPager != null ? stockFragment.viewPager.getCurrentItem() : 0) == 4)
                        {
                            StockDetailPagerAdapter pagerAdapter = stockFragment.pagerAdapter;
                            if (pagerAdapter != null)
                            {
                                if (pagerAdapter.chartFragment != null && pagerAdapter.chartFragment.isAdded())
                                {
                                    StockChartFragment chartFragment = pagerAdapter.chartFragment;
                                    try
                                    {
                                        // The string must be a JSON object holding a data object,
                                        // or the JSONException is printed and nothing is
                                        // forwarded. When data has key 66, any value other than
                                        // 1001 ends handling here. Otherwise, and when the key is
                                        // absent, the whole string is escaped, passed to
                                        // receiveResponseFromNative and appended to pendingItems.
                                        JSONObject innerObject = new JSONObject(message).getJSONObject("data");
                                        if (innerObject.has("66"))
                                        {
                                            // Only session 1001 is forwarded to the chart
                                            if (innerObject.getInt("66") != 1001)
                                            {
                                                return false;
                                            }
                                            if (chartFragment.chartView != null)
                                            {
                                                chartFragment.chartView.loadUrl("javascript:receiveResponseFromNative('" + toJsStringContent(message) + "')");
                                            }
                                            if (chartFragment.pendingItems == null)
                                            {
                                                chartFragment.pendingItems = new ArrayList<>();
                                            }
                                        }
                                        else
                                        {
                                            if (chartFragment.chartView != null)
                                            {
                                                chartFragment.chartView.loadUrl("javascript:receiveResponseFromNative('" + toJsStringContent(message) + "')");
                                            }
                                            if (chartFragment.pendingItems == null)
                                            {
                                                chartFragment.pendingItems = new ArrayList<>();
                                            }
                                        }
                                        chartFragment.pendingItems.add(message);
                                    }
                                    catch (JSONException ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that does nothing.
            return false;
        }
    });

    /**
     * Writes a value as the content of a quoted JavaScript string literal
     */
    private static String toJsStringContent(String value)
    {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>')
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Click handlers
    @Override
    public void onClick(View v)
    {
        // One listener serves the five toolbar controls, and onResume registers it on each of
        // them.
        switch (v.getId())
        {
            case R.id.btnCancelSearch:
                // Cancelling search is handled as a back press, which closes the search bar and
                // pops the search screen or returns to the dashboard.
                onBackPressed();
                break;

            case R.id.btnClear:
                // Clearing the text hides the old results on the search screen, reopens the
                // keyboard and drops any pending delayed search, so an emptied box does not search
                // for the previous text.
                searchInput.setText("");
                if (fragmentStack != null
                        && fragmentStack.size() > 0
                        && fragmentStack.lastElement() instanceof SearchFragment)
                {
                    SearchFragment searchFragment = (SearchFragment) fragmentStack.lastElement();
                    searchFragment.hideResults();
                    if (searchInput.isFocusable())
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                        if (uiHandler != null)
                        {
                            uiHandler.removeCallbacks(searchRunnable);
                        }
                    }
                }
                break;

            case R.id.btnRefresh:
            {
                // The header shows exchangeTime to the minute, with the same four-character split
                // and uppercasing as the clock; a time ending 02:15 pm is shown ending 02:15 PM.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, hh:mm a");
                String formattedDate = sdf.format(exchangeTime);
                final String[] dateArray = {formattedDate};
                final String[] part1 = {dateArray[0].substring(0, dateArray[0].length() - 4)};
                final String[] part2 = {dateArray[0].substring(dateArray[0].length() - 4, dateArray[0].length())};
                String fullDateString = part1[0] + part2[0].toUpperCase();
                if (exchangeTimeText != null)
                {
                    exchangeTimeText.setText(fullDateString);
                }
                // Reloading happens only in interval mode (clockEnabled) and with a screen on top.
                // The icon spins until a quote reaches messageHandler. The top fragment, which
                // must be a BaseFragment, gets onRetryRequested(2), the value reloadDashboard uses
                // outside streaming mode.
                if (clockEnabled && fragmentStack != null && fragmentStack.size() > 0)
                {
                    if (refreshIcon != null)
                    {
                        refreshIcon.startAnimation(refreshAnimation);
                    }
                    Fragment currentFragment = fragmentStack.lastElement();
                    BaseFragment baseFragment = (BaseFragment) currentFragment;
                    baseFragment.onRetryRequested(2);
                }
                break;
            }

            case R.id.btnSearch:
            {
                // The floating menu is hidden first, whichever branch follows.
                setFloatingMenuVisible(false);
                boolean isShowing = false;
                if (fragmentStack != null)
                {
                    for (int i = 0; i < fragmentStack.size(); i++)
                    {
                        if (fragmentStack.get(i) instanceof SearchFragment)
                        {
                            isShowing = true;
                            break;
                        }
                    }
                }
                // With no search screen anywhere on the stack, the search bar opens and a
                // SearchFragment is pushed with tab index 15, which showFragment treats as keeping
                // the current stack. The second setSearchMode call does nothing because isModal is
                // already set.
                if (!isShowing)
                {
                    setSearchMode(true);
                    if (fragmentStack != null
                            && fragmentStack.size() > 0
                            && !(fragmentStack.lastElement() instanceof SearchFragment))
                    {
                        SearchFragment searchFragment = new SearchFragment();
                        showFragment(searchFragment, 15, false);
                        setSearchMode(true);
                        // navigator is assigned after the commit call but before the transaction
                        // runs, because commitAllowingStateLoss schedules the transaction rather
                        // than executing it.
                        searchFragment.navigator = new SearchFragmentCallback(this);
                    }
                }
                else
                {
                    // Go back to the search screen that is already on the stack
                    if (fragmentStack != null && fragmentStack.size() > 0)
                    {
                        // When a search screen is already on the stack, the button walks back to
                        // it. From a stock screen directly above the search screen it takes one
                        // back press; from a trade screen whose entry two places below is the
                        // search screen it takes two. From any other top screen it does nothing.
                        Fragment currentFragment = fragmentStack.lastElement();
                        if (currentFragment instanceof StockFragment)
                        {
                            if (fragmentStack.get(fragmentStack.size() - 2) instanceof SearchFragment)
                            {
                                onBackPressed();
                            }
                        }
                        else if (currentFragment instanceof TradeFragment)
                        {
                            if (fragmentStack.get(fragmentStack.size() - 3) instanceof SearchFragment)
                            {
                                for (int i = 0; i < 2; i++)
                                {
                                    onBackPressed();
                                }
                            }
                        }
                    }
                }
                break;
            }

            case R.id.iconMenu:
                // The menu icon toggles the grid menu.
                refreshLayout();
                break;
        }
    }

    /**
     * Toggle the grid menu
     */
    @Override
    public final void refreshLayout()
    {
        // Debounce the button clicks
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
        {
            return;
        }
        // Example: a tap at 5000 ms is accepted and stamped; a tap at 5600 ms is ignored; a tap at
        // 6100 ms toggles again.
        lastClickTime = SystemClock.elapsedRealtime();
        // Close it if open
        if (isBlocked)
        {
            // isBlocked is the open-menu flag that onBackPressed, onPause, onShakeStart and
            // resetSession also test.
            isBlocked = false;
            closeMenu();
        }
        else
        {
            // Open it if closed
            isBlocked = true;
            try
            {
                // Prepare the menu if it has not yet been initialized
                if (gridMenu == null)
                {
                    // buildMenu always leaves gridMenu set, which the isAdded() call below relies on.
                    buildMenu();
                }
                // The menu is added to menu_frame only if it is not already attached, and the
                // floating menu and keyboard are hidden before it appears. commitAllowingStateLoss
                // lets the commit go ahead even after the activity's state has been saved.
                if (!gridMenu.isAdded())
                {
                    isBlocked = true;
                    setFloatingMenuVisible(false);
                    ThemeUtils.hideKeyboard(MainActivity.this);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragTrans = fragmentManager.beginTransaction();
                    fragTrans.add(R.id.menu_frame, gridMenu, null);
                    fragTrans.show(gridMenu);
                    fragTrans.commitAllowingStateLoss();
                }
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the full-screen chart for the stock chart tab or the indices screen
     */
    @Override
    public final void onShakeStart()
    {
        // Shaking opens a full-screen chart only from the stock screen's chart page (position 4)
        // or from the indices screen. It never does so while the menu is open or a full-screen
        // chart is already shown, and the stock case also needs a stock code.
        try
        {
            if (fragmentStack != null && fragmentStack.size() > 0)
            {
                Fragment containerFragment = fragmentStack.lastElement();
                if (containerFragment instanceof StockFragment)
                {
                    StockFragment stockFragment = (StockFragment) containerFragment;
                    int currentPage = stockFragment.viewPager != null ? stockFragment.viewPager.getCurrentItem() : 0;
                    if (currentPage != 4 || isBlocked)
                    {
                        return;
                    }
                    StockInfo stockInfo = stockFragment.stockInfo;
                    if ((stockInfo != null ? stockInfo.code : null) == null || fullScreen)
                    {
                        return;
                    }
                    // fullScreen is set before the fragment is pushed, so a second shake during
                    // the switch returns early.
                    fullScreen = true;
                    // The window turns landscape and full screen, then the chart built from the
                    // stock screen's request is pushed onto the stack.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    LoginScraper tempChartInfo = stockFragment.createChartRequest();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    openFullScreenChart(tempChartInfo);
                    if (settings == null)
                    {
                        settings = SettingsStore.getInstance(MainActivity.this);
                    }
                    // With the classic menu style the method ends here, since applyMenuStyle keeps
                    // the floating menu hidden in that style; in any other style the floating menu
                    // is hidden after either branch.
                    if (settings.getMenuStyle().equals(getString(R.string.classic_opt)))
                    {
                        return;
                    }
                }
                else
                {
                    if (!(containerFragment instanceof IndicesFragment))
                    {
                        return;
                    }
                    IndicesFragment indicesFragment = (IndicesFragment) containerFragment;
                    if (fullScreen || isBlocked)
                    {
                        return;
                    }
                    fullScreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    LoginScraper chartData = indicesFragment.buildChartData();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    openFullScreenIndexChart(chartData);
                    if (settings == null)
                    {
                        settings = SettingsStore.getInstance(MainActivity.this);
                    }
                    if (settings.getMenuStyle().equals(getString(R.string.classic_opt)))
                    {
                        return;
                    }
                }
                setFloatingMenuVisible(false);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the full-screen chart and returns to portrait mode
     */
    @Override
    public final void onShakeStop()
    {
        try
        {
            // Only a shown full-screen chart is undone; otherwise a shake stop does nothing.
            if (fullScreen)
            {
                fullScreen = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                if (settings == null)
                {
                    settings = SettingsStore.getInstance(MainActivity.this);
                }
                // The floating menu comes back unless the classic style is chosen, matching what
                // onShakeStart hid.
                if (!settings.getMenuStyle().equals(getString(R.string.classic_opt)))
                {
                    setFloatingMenuVisible(true);
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // popFragment removes the chart fragment, shows the screen below it and updates
                // the title.
                popFragment(false);
                if (fragmentStack != null && fragmentStack.size() > 0)
                {
                    Fragment containerFragment = fragmentStack.lastElement();
                    if (containerFragment instanceof StockFragment)
                    {
                        StockFragment stockFragment = (StockFragment) containerFragment;
                        if (stockFragment.viewPager != null)
                        {
                            // The stock screen returns to its chart page, and
                            // TabStripScrollRunnable is posted to the tab strip with a 100 ms
                            // delay.
                            stockFragment.viewPager.setCurrentItem(4);
                        }
                        if (stockFragment.tabStrip != null)
                        {
                            stockFragment.tabStrip.postDelayed(new TabStripScrollRunnable(stockFragment),
                                    100L);
                        }
                    }
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    // Lifecycle methods
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        networkErrorShown = false;
        // The spinner repeats until clearAnimation is called, by messageHandler or by
        // setRefreshVisible(false).
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
        refreshAnimation.setRepeatCount(Animation.INFINITE);

        titleText = (TextView) findViewById(R.id.title);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        exchangeTimeText = (TextView) findViewById(R.id.exchange_time);
        menuIcon = (ImageView) findViewById(R.id.iconMenu);
        refreshIcon = (ImageView) findViewById(R.id.btnRefresh);
        searchIcon = (ImageView) findViewById(R.id.btnSearch);
        cancelSearchIcon = (ImageView) findViewById(R.id.btnCancelSearch);
        toolbarLayout = (RelativeLayout) findViewById( R.id.toolbarLayout );
        searchLayout = (RelativeLayout) findViewById( R.id.searchLayout );
        searchInput = (EditText) findViewById( R.id.txt_search );
        searchInput.setTypeface( ThemeUtils.getInstance().getTypeface( this, "font/Roboto-Medium.ttf" ) );
        accountText = (TextView) findViewById( R.id.header_account_txt );
        clearButton = (TextView) findViewById( R.id.btnClear );
        loadingLayout = (RelativeLayout) findViewById( R.id.loadingLayout );
        // settings is read here without the lazy lookup used elsewhere, so it must be set by the
        // time super.onCreate returns. In streaming mode the refresh icon is hidden; otherwise it
        // is shown and starts spinning.
        if (settings.getIntervals().equals(getString(R.string.streaming)))
        {
            streamingEnabled = true;
            setRefreshVisible(false);
        }
        else
        {
            streamingEnabled = false;
            setRefreshVisible(true);
        }
        headerTab = (RelativeLayout) findViewById(R.id.header_tab);
        exchangesTab = (RelativeLayout) findViewById(R.id.header_exchanges_tab);
        accountTab = (RelativeLayout) findViewById(R.id.header_account_tab);
    }

    @Override
    public final void onPause()
    {
        // Tears down what onResume set up: it closes an open menu, stops network broadcasts,
        // detaches quoteManager and the socket message callback, pauses both threads, stops both
        // timers, closes the socket, calls onRefresh on the top screen and drops a pending search.
        super.onPause();
        paused = true;
        if (isBlocked)
        {
            closeMenu();
            setFloatingMenuVisible(true);
        }
        if ( networkReceiver != null )
        {
            LocalBroadcastManager.getInstance( this ).unregisterReceiver( networkReceiver );
        }
        // The shared ItemSelector keeps no listener while the activity is paused; onResume fetches
        // it again and reattaches this activity.
        if (quoteManager != null)
        {
            quoteManager.listener = null;
            quoteManager = null;
        }
        WebSocketManager.getInstance( this ).messageCallback = null;
        if (streamer != null)
        {
            streamer.pause();
        }
        if (minuteStreamer != null)
        {
            minuteStreamer.pause();
        }
        if (clockTimer != null)
        {
            clockTimer.cancel();
            clockTimer = null;
        }
        TimerManager.getInstance(this).cancelTimer();
        disconnectWebSocket();
        // Every top screen except SettingsFragment must be a BaseFragment for this cast.
        if (fragmentStack != null && fragmentStack.size() > 0)
        {
            Fragment currentFragment = fragmentStack.lastElement();
            if (!(currentFragment instanceof SettingsFragment))
            {
                BaseFragment baseFragment = (BaseFragment) currentFragment;
                baseFragment.onRefresh();
            }
        }
        if (uiHandler != null)
        {
            uiHandler.removeCallbacks(searchRunnable);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // The stack survives pauses; it is created only on the first resume.
        if (fragmentStack == null)
        {
            fragmentStack = new Stack<>();
        }
        if (quoteManager == null)
        {
            synchronized ( ItemSelector.class )
            {
                if ( ItemSelector.instance == null )
                    ItemSelector.instance = new ItemSelector();
                quoteManager = ItemSelector.instance;
            }
        }

        // Socket connection events go to an ActivityCallback and messages to this activity; the
        // message callback is set again further down.
        WebSocketManager.getInstance( this ).connectionCallback = new ActivityCallback( this );
        WebSocketManager.getInstance( this ).messageCallback = this;
        // The search box and toolbar listeners are attached on each resume.
        searchInput.setOnTouchListener(new SearchTouchListener(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        cancelSearchIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // paused is cleared before the threads start. Each start method creates its thread on
        // first use and otherwise wakes the paused one, and neither does anything while logged
        // out.
        paused = false;
        startStreamer();
        startMinuteUpdates();

        // Registers for network_event broadcasts, matching the unregister calls in onPause and
        // onDestroy.
        if ( networkReceiver != null )
        {
            // Register the network receiver with the local broadcast manager
            LocalBroadcastManager.getInstance( this ).registerReceiver( networkReceiver, new IntentFilter( "network_event" ) );
        }
        if (quoteManager == null)
        {
            synchronized ( ItemSelector.class )
            {
                if ( ItemSelector.instance == null )
                    ItemSelector.instance = new ItemSelector();
                quoteManager = ItemSelector.instance;
            }
        }
        quoteManager.listener = this;
        WebSocketManager.getInstance( this ).messageCallback = this;
        // Orientation follows the full-screen flag, so a resumed full-screen chart stays
        // landscape.
        if (fullScreen)
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        }
        else
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
        // Worked cases: offline and logged in shows the network error once and stays on the
        // current screen. Offline and logged out shows the error and then the login screen. Online
        // with login data and a non-empty stack requests a socket session once and rebuilds the
        // menu. Online and logged in without login data logs out. Logged out with the login
        // fragment already present only hides the floating menu. Every other case ends in
        // showLogin.
        if ( NetworkUtil.getConnectivityStatus( this ) == 0 )
        {
            if ( !loggedOut )
            {
                if ( !networkErrorShown )
                {
                    networkErrorShown = true;
                    showErrorDialog( getString( R.string.no_network ) );
                }
                return;
            }
            showErrorDialog( getString( R.string.no_network ) );
        }
        else
        {
            if ( networkErrorShown )
            {
                networkErrorShown = false;
                // errorDialog here is the dialog that set networkErrorShown, or a later error
                // dialog that replaced it, and it is closed once the connection is back.
                errorDialog.dismiss();
            }
            if ( !loggedOut )
            {
                if ( LoginScraper.getInstance( this ).getLoginData() == null )
                {
                    requestLogout( false );
                    return;
                }
                if ( fragmentStack != null && fragmentStack.size() > 0 )
                {
                    if ( !paused && !loggedOut && !sessionRequested )
                    {
                        sessionRequested = true;
                        // The socket session id is requested through a StockApiClient whose reply
                        // goes to ServerResponseHandler.
                        StockApiClient apiClient = new StockApiClient( this, 1 );
                        apiClient.callback = new ServerResponseHandler( this );
                        apiClient.enqueueCall( apiClient.service.requestSocketSessionId() );
                    }
                    buildMenu();
                    return;
                }
            }
            else if ( getSupportFragmentManager().findFragmentByTag( "LoginTag" ) != null )
            {
                setFloatingMenuVisible( false );
                return;
            }
        }
        showLogin();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Destroying the activity counts as logging out: the static flag is set, the dialogs are
        // dismissed, the threads paused, the timers stopped, the socket closed, and the stored
        // session, password, user id, next trade date and login data cleared.
        loggedOut = true;

        if ( accountSelectDialog != null && accountSelectDialog.isShowing() )
        {
            accountSelectDialog.dismiss();
        }
        if ( logoutDialog != null && logoutDialog.isShowing() )
        {
            logoutDialog.dismiss();
        }
        if ( errorDialog != null && errorDialog.isShowing() )
        {
            errorDialog.dismiss();
        }
        if ( refreshAnimation != null )
        {
            refreshAnimation.cancel();
        }
        disconnectWebSocket();
        if (streamer != null)
        {
            streamer.pause();
        }
        if (minuteStreamer != null)
        {
            minuteStreamer.pause();
        }
        if (clockTimer != null)
        {
            clockTimer.cancel();
            clockTimer.purge();
            clockTimer = null;
        }
        if ( networkReceiver != null )
        {
            LocalBroadcastManager.getInstance( this ).unregisterReceiver( networkReceiver );
        }
        TimerManager.getInstance( this ).cancelTimer();
        if ( settings == null )
        {
            settings = SettingsStore.getInstance( this );
        }
        settings.setLoginSession( "" );
        settings.setPassword( "" );
        settings.setUserId( "" );
        settings.setNextTradeDate( "" );
        settings.saveLoginData( null );
        // settings, gridMenu and shakeDetector are dropped. Every later use of settings in this
        // class, except in onCreate and reloadDashboard, looks it up again first.
        settings = null;
        gridMenu = null;
        shakeDetector = null;
        if ( uiHandler != null )
        {
            uiHandler.removeCallbacks( searchRunnable );
        }
    }

    /**
     * When user backs out to previous screen
     */
    @Override
    public final void onBackPressed()
    {
        // The checks run in order: an open menu closes first, then the exit check for the
        // dashboard or the logged-out state, then the full-screen block, then the root and child
        // cases.
        if (isBlocked) // If the menu is open then close it
        {
            closeMenu();
            setFloatingMenuVisible(true);
        }
        else if ((fragmentStack != null
                && fragmentStack.size() > 0
                && fragmentStack.lastElement() instanceof DashboardFragment)
                || loggedOut)
        {
            // Close the application when backing out of the login screen
            Fragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginTag");
            // Back on the dashboard, or while logged out, exits only when the login fragment
            // exists and isAdded() is true; otherwise back is ignored. finish followed by System.exit
            // ends the process.
            if (loginFragment == null || !loginFragment.isAdded())
            {
                return;
            }
            finish();
            System.exit(0);
        }
        else if (fullScreen)
        {
            // Do not back out of the fullscreen chart
            return;
        }
        else if (fragmentStack != null && fragmentStack.size() <= 1) // A top level page goes back to the dashboard
        {
            // On a root screen other than the dashboard, back shows the floating menu, closes the
            // search bar if search is that screen, and opens the dashboard, which replaces this
            // single entry. An empty stack gets nothing beyond the floating menu.
            setFloatingMenuVisible(true);
            if (fragmentStack.size() != 0)
            {
                if (fragmentStack.lastElement() instanceof SearchFragment)
                {
                    searchInput.setText("");
                    setSearchMode(false);
                }
                navigateTo(0);
            }
        }
        else if (fragmentStack != null && fragmentStack.size() > 1) // A child page simply backs out
        {
            // A child screen is popped. If that reveals a search screen, its results are hidden
            // and the search bar reopens empty; otherwise the toolbar and floating menu return.
            // Both updates are posted, so they run after the current event has finished.
            if (fragmentStack.lastElement() instanceof SearchFragment)
            {
                searchInput.setText("");
            }
            popFragment(false);
            Fragment sourceFragment = fragmentStack.lastElement();
            if (sourceFragment instanceof SearchFragment)
            {
                SearchFragment searchFragment = (SearchFragment) sourceFragment;
                searchFragment.hideResults();
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        searchInput.setText("");
                        setFloatingMenuVisible(false);
                        setSearchMode(true);
                    }
                });
            }
            else
            {
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setFloatingMenuVisible(true);
                        setSearchMode(false);
                    }
                });
            }
        }
    }

    @Override
    public final void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // Leaving the app, for example with Home, while only the login screen is showing ends the
        // process; with screens on the stack the activity stays.
        if (fragmentStack == null || fragmentStack.size() == 0)
        {
            // Finish the app when leaving from the login screen
            Fragment loginFragment = getSupportFragmentManager().findFragmentByTag( "LoginTag" );
            if ( loginFragment != null && loginFragment.isAdded() )
            {
                finish();
                System.exit( 0 );
            }
        }
    }

    /**
     * Starts or resumes the periodic refresh thread
     */
    public final void startStreamer()
    {
        if ( settings == null )
        {
            settings = SettingsStore.getInstance( this );
        }

        // Runs only while logged in and in an interval mode. The first call creates and starts the
        // thread with the current interval and enables the clock; later calls wake the paused
        // thread under its lock. This method never changes the interval of an existing thread;
        // setRefreshMode does that.
        if (!loggedOut && !settings.getIntervals().equals(getString(R.string.streaming)) && !settings.getIntervals().equals(getString(R.string.streaming_off)))
        {
            if (streamer == null)
            {
                clockEnabled = true;
                streamer = new RefreshThread( this, this );
                streamer.intervalSetting = settings.getIntervals();
                streamer.start();
            }
            else
            {
                synchronized (streamer.lock)
                {
                    streamer.paused = false;
                    streamer.lock.notifyAll();
                }
            }
        }
    }

    /**
     * Starts or resumes the five minute refresh thread
     */
    public final void startMinuteUpdates()
    {
        if (loggedOut)
            return;
        // Same create-or-wake pattern as startStreamer, with the interval fixed to minute5 and no
        // mode check.
        if (minuteStreamer == null)
        {
            minuteStreamer = new RefreshThread( this, this );
            minuteStreamer.intervalSetting = getString( R.string.minute5 );
            minuteStreamer.start();
        }
        else
        {
            synchronized (minuteStreamer.lock)
            {
                minuteStreamer.paused = false;
                minuteStreamer.lock.notifyAll();
            }
        }
    }

    /**
     * Applies the selected refresh interval
     */
    public final void setRefreshMode(String mode)
    {
        // Streaming mode: the clock ticker is restarted, the header switches to the streaming
        // clock starting at exchangeTime, and the interval thread is paused. streamingTime is set
        // after startClockTimer, which works because the first tick comes a second later; an
        // exchangeTime T shows T plus 1000 on the first tick.
        if (mode.equals(getString(R.string.streaming)))
        {
            // Continuously stream realtime updates
            startClockTimer();
            streamingEnabled = true;
            clockEnabled = false;
            streamingTime = exchangeTime;
            if (streamer != null)
            {
                streamer.pause();
            }
        }
        else
        {
            // Interval mode stops the clock. It then either starts a thread with the new interval,
            // which also resets the shown time to exchangeTime, or sets the new interval on the
            // existing thread and wakes it.
            boolean streamingOff = mode.equals(getString(R.string.streaming_off));
            streamingEnabled = false;
            if (!streamingOff)
            {
                // Update after specified period has elapsed
                if (clockTimer != null)
                {
                    clockTimer.cancel();
                    clockTimer.purge();
                    clockTimer = null;
                }
                if (streamer == null)
                {
                    streamer = new RefreshThread(this, this);
                    streamer.intervalSetting = mode;
                    streamer.start();
                    displayTime = exchangeTime;
                    clockEnabled = true;
                    updateExchangeTime();
                }
                else
                {
                    streamer.intervalSetting = mode;
                    synchronized (streamer.lock)
                    {
                        streamer.paused = false;
                        streamer.lock.notifyAll();
                    }
                }
            }
            else
            {
                // Off mode: no clock and no interval thread, so only the minute5 thread keeps
                // running.
                clockEnabled = false;
                if (clockTimer != null)
                {
                    clockTimer.cancel();
                    clockTimer.purge();
                    clockTimer = null;
                }
                if (streamer != null)
                {
                    streamer.pause();
                }
            }
        }
        // The refresh icon ends hidden in every mode; updateTitleForFragment decides again on the
        // next screen change.
        setRefreshVisible(false);
    }

    /**
     * Logs out on the server and, unless told otherwise, returns to the login screen
     */
    public final void requestLogout(final boolean fromDifferentSession)
    {
        // The loading overlay covers the screen until one of the three callbacks hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        StockApiClient apiClient = new StockApiClient(this,1);
        apiClient.callback = new StockApiClient.ResponseCallback()
        {
            @Override
            public void onSuccess(String code)
            {
                loadingLayout.setVisibility(View.GONE);
                // With fromDifferentSession true, only the overlay is removed and the local
                // session stays. Otherwise the search bar closes, the stored credentials and login
                // data are cleared, the socket is closed, the stack emptied, the login screen
                // shown and every timer stopped.
                if (!fromDifferentSession)
                {
                    if (useFloatingMenu)
                    {
                        FloatingMenuHelper.hide( MainActivity.this );
                    }
                    searchLayout.setVisibility(View.GONE);
                    toolbarLayout.setVisibility(View.VISIBLE);
                    isModal = false;
                    if (settings == null)
                    {
                        settings = SettingsStore.getInstance(MainActivity.this);
                    }
                    settings.setLoginSession("");
                    settings.setPassword("");
                    settings.setUserId("");
                    settings.saveLoginData(null);
                    settings.setNextTradeDate("");
                    loggedOut = true;
                    gridMenu = null;
                    disconnectWebSocket();
                    clearFragmentStack();
                    showLogin();
                    if (clockTimer != null)
                    {
                        clockTimer.cancel();
                        clockTimer.purge();
                        clockTimer = null;
                    }
                    titleText.setText("");
                    searchInput.setText("");
                    exchangeTimeText.setText("");
                    TimerManager.getInstance(MainActivity.this).cancelTimer();
                }
            }
            @Override
            public void showError(String errorMsg)
            {
                loadingLayout.setVisibility(View.GONE);
                showErrorDialog(errorMsg);
            }
            @Override
            public void onError(Throwable t)
            {
                loadingLayout.setVisibility(View.GONE);
                // A timeout gets its own message every time, while other failures show the
                // no-network message only if it is not already up. Both go through
                // showErrorDialog, whose OK calls resetSession, so the user can retry the logout
                // from there.
                if (t instanceof SocketTimeoutException)
                {
                    showErrorDialog(getString(R.string.connection_timeout));
                }
                else
                {
                    if (!networkErrorShown)
                    {
                        networkErrorShown = true;
                        showErrorDialog(getString(R.string.no_network));
                    }
                }
            }
        };
        apiClient.enqueueCall(apiClient.service.requestLogout());
    }

    /**
     * Clears the session and shows the login screen, or logs out on the server when a network is available
     */
    public final void resetSession()
    {
        // Closes the menu, every dialog and the minute thread first. Offline, it runs the same
        // local teardown as a successful logout, without a server call; online,
        // requestLogout(false) does the teardown after the server replies.
        if (isBlocked)
        {
            closeMenu();
        }
        if ( accountSelectDialog != null && accountSelectDialog.isShowing() )
        {
            accountSelectDialog.dismiss();
        }
        if ( logoutDialog != null && logoutDialog.isShowing() )
        {
            logoutDialog.dismiss();
        }
        if ( errorDialog != null && errorDialog.isShowing() )
        {
            errorDialog.dismiss();
        }
        if (minuteStreamer != null)
        {
            minuteStreamer.pause();
        }
        if ( NetworkUtil.getConnectivityStatus( this ) == 0 )
        {
            if (useFloatingMenu)
            {
                FloatingMenuHelper.hide( this );
            }
            loggedOut = true;
            gridMenu = null;
            if (settings == null)
            {
                settings = SettingsStore.getInstance(MainActivity.this);
            }
            settings.setLoginSession("");
            settings.setPassword("");
            settings.setUserId("");
            settings.setNextTradeDate("");
            settings.saveLoginData( null );
            disconnectWebSocket();
            clearFragmentStack();
            showLogin();
            if (clockTimer != null)
            {
                clockTimer.cancel();
                clockTimer.purge();
                clockTimer = null;
            }
            titleText.setText("");
            searchInput.setText("");
            exchangeTimeText.setText("");
            searchLayout.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.VISIBLE);
            isModal = false;
            TimerManager.getInstance(MainActivity.this).cancelTimer();
        }
        else
        {
            requestLogout( false );
        }
    }

    /**
     * Shows an error dialog that resets the session when confirmed
     *
     * @param errorMsg message to show
     */
    public final void showErrorDialog(String errorMsg)
    {
        try
        {
            if ( errorDialog != null && errorDialog.isShowing() )
            {
                errorDialog.dismiss();
            }
            // A new dialog replaces any open one. Back presses and outside taps cannot cancel it,
            // so OK, which resets the session, is the only way out.
            errorDialog = new NoticeDialog( this );
            errorDialog.setCancelable( false );
            errorDialog.setCanceledOnTouchOutside( false );
            errorDialog.message = errorMsg;
            errorDialog.listener = new NoticeDialog.NoticeListener()
            {
                @Override
                public void onOk()
                {
                    resetSession();
                }
            };
            errorDialog.show();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Method for forcing login when session is expired
     *
     * @param errorMsg message to show, or null for the default one
     */
    public final void showSessionExpired(String errorMsg)
    {
        // A null message falls back to the session_expired string.
        Toast.makeText(this, errorMsg == null ? getString(R.string.session_expired) : errorMsg, Toast.LENGTH_SHORT).show();
        resetSession();
    }

    public final void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the dashboard that navigateTo(0) has just opened, as a dashboard already on top is
     * reloaded after a login: its subscriptions in the current refresh mode, then its order status.
     */
    public final void reloadDashboard()
    {
        // executePendingTransactions runs the queued add of the dashboard first, so the fragment
        // is attached before its loads start. settings is read without a lookup, so it must be
        // set; 1 is passed in streaming mode and 2 otherwise.
        getSupportFragmentManager().executePendingTransactions();
        if (fragmentStack != null && fragmentStack.size() > 0 && fragmentStack.lastElement() instanceof DashboardFragment)
        {
            DashboardFragment dashboardFragment = (DashboardFragment) fragmentStack.lastElement();
            dashboardFragment.onRetryRequested(settings.getIntervals().equals(getString(R.string.streaming)) ? 1 : 2);
            dashboardFragment.onFirstVisible();
            dashboardFragment.loadOrderStatus();
        }
    }

    /**
     * Prepares the account selection dialog
     */
    public final void showAccountSelector()
    {
        // Without login data nothing changes. Each account becomes a row of label (number - name),
        // number, and a flag that is 1 for the selected index and 0 otherwise; with two accounts
        // and index 1, the flags are 0 then 1.
        AccountList responseData = LoginScraper.getInstance(this).getLoginData();
        if (responseData == null)
        {
            return;
        }
        accounts = responseData.getAccounts();
        ArrayList<String[]> suffixList = new ArrayList<>();
        if (accounts != null && accounts.size() > 0)
        {
            int count = 0;
            for (AccountItem accountModel : accounts)
            {
                String primaryAccValue = count == selectedAccountIndex ? "1" : "0";
                suffixList.add(new String[]{accountModel.accountNo + " - " + accountModel.accountName, accountModel.accountNo, primaryAccValue});
                count++;
            }
            // The header shows the selected account number, so selectedAccountIndex must be within
            // the list here.
            accountText.setText(accounts.get(selectedAccountIndex).accountNo);
            accountSelectDialog = new OptionListDialog( 3, this, suffixList, new OptionListDialog.ListSelectListener()
            {
                @Override
                public void onItemSelected(int id, String[] data)
                {
                    // Picking a row updates the header and the index, then reloads the
                    // account-specific data of the top screen.
                    accountSelectDialog.dismiss();
                    accountText.setText(accounts.get(id).accountNo);
                    selectedAccountIndex = id;
                    if (fragmentStack != null && fragmentStack.size() > 0)
                    {
                        Fragment currentFragment = fragmentStack.lastElement();
                        if (currentFragment instanceof OrderStatusFragment)
                        {
                            // Reload the order status for the selected account
                            OrderStatusFragment orderStatusFragment = (OrderStatusFragment) currentFragment;
                            OrderStatusFragment.RefreshThread refreshThread = orderStatusFragment.refreshThread;
                            if (refreshThread != null)
                            {
                                // The order status refresh thread is paused under its lock before
                                // loadOrders(0) reloads the list for the new account.
                                synchronized (refreshThread.lock)
                                {
                                    refreshThread.paused = true;
                                }
                                orderStatusFragment.loading = false;
                            }
                            orderStatusFragment.loading = true;
                            orderStatusFragment.loadOrders(0);
                        }
                        else if (currentFragment instanceof TradeFragment)
                        {
                            // Reload the trading limit for the selected account
                            TradeFragment tradeFragment = (TradeFragment) currentFragment;
                            // The trade screen switches its tradingSession to the newly selected
                            // account and reloads its trading limit.
                            if (tradeFragment.activity.getCurrentAccount() != null)
                            {
                                tradeFragment.tradingSession = tradeFragment.activity.getCurrentAccount();
                                tradeFragment.loadTradingLimit();
                            }
                        }
                        else if (currentFragment instanceof PortfoliosFragment)
                        {
                            PortfoliosFragment portfoliosFragment = (PortfoliosFragment) currentFragment;
                            portfoliosFragment.loadPortfolios();
                        }
                        else if (currentFragment instanceof DashboardFragment)
                        {
                            DashboardFragment dashboardFragment = (DashboardFragment) currentFragment;
                            AddStocksRequest widgets = dashboardFragment.favoriteStore;
                            // The dashboard reloads only the widgets it holds: the order status
                            // widget reloads its orders. The portfolio widget sets loadPending,
                            // resubscribes the stream codes, starts a PortfolioUpdater thread on
                            // the adapter and reloads portfolio data.
                            if (widgets != null && widgets.hasWidget(dashboardFragment.getString(R.string.type_vieworders)))
                            {
                                dashboardFragment.loadOrderStatus();
                            }
                            widgets = dashboardFragment.favoriteStore;
                            if (widgets != null && widgets.hasWidget(dashboardFragment.getString(R.string.type_portfolio)))
                            {
                                dashboardFragment.loadPending = true;
                                ArrayList<String> pagesToReload = dashboardFragment.streamCodes;
                                if (pagesToReload != null && pagesToReload.size() > 0)
                                {
                                    dashboardFragment.sendStreamSubscription(0, dashboardFragment.streamCodes);
                                }
                                WidgetListAdapter portfolioAdapter = dashboardFragment.dashboardAdapter;
                                if (portfolioAdapter != null)
                                {
                                    new Thread(new PortfolioUpdater(portfolioAdapter, null, null)).start();
                                }
                                dashboardFragment.loadPortfolioData();
                            }
                        }
                    }
                }
                @Override
                public void onCancel()
                {
                }
            } );
            accountSelectDialog.title = getResources().getString( R.string.account );
        }
        else
        {
            // With no accounts, the account tab is hidden and no dialog is built, so
            // accountSelectDialog keeps whatever it held before.
            accountTab.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the grid menu items and listeners
     */
    public final void buildMenu()
    {
        // Items are built only when gridMenu is null, reusing the shared
        // GridMenuFragment.instance. Logout and onDestroy null gridMenu, so the next build
        // resolves the icons again from the current theme.
        if (gridMenu == null)
        {
            if (GridMenuFragment.instance == null)
            {
                GridMenuFragment.instance = new GridMenuFragment();
            }
            gridMenu = GridMenuFragment.instance;
            // The position of each item is the value passed to navigateTo: 0 dashboard, 1 top
            // lists, 2 favorites, 3 market, 4 indices, 5 stock (opens search), 6 stock enquiry, 7
            // order status, 8 sellable, 9 account summary, 10 uncleared, 11 portfolio, 12 news, 13
            // settings, 14 outstanding trades, 15 logout. Adding or moving an item needs the
            // matching case there.
            ArrayList<MenuItem> items = new ArrayList<>();
            int icon1 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_dashboard);
            items.add(new MenuItem(icon1, getString(R.string.dashboard)));
            int icon2 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_toplist);
            items.add(new MenuItem(icon2, getString(R.string.toplists)));
            int icon3 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_favourite);
            items.add(new MenuItem(icon3, getString(R.string.favorites)));
            int icon4 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_market);
            items.add(new MenuItem(icon4, getString(R.string.market)));
            int icon5 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_indicies);
            items.add(new MenuItem(icon5, getString(R.string.indices)));
            int icon6 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_stock);
            items.add(new MenuItem(icon6, getString(R.string.stock)));
            int icon7 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_stock_enquiry);
            items.add(new MenuItem(icon7, getString(R.string.stock_enquiry)));
            int icon8 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_orderstatus);
            items.add(new MenuItem(icon8, getString(R.string.order_status)));
            int icon9 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_sellable);
            items.add(new MenuItem(icon9, getString(R.string.sellable_list)));
            int icon10 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_accsumary);
            items.add(new MenuItem(icon10, getString(R.string.acc_summary)));
            int icon11 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_uncleared);
            items.add(new MenuItem(icon11, getString(R.string.uncleared_trade)));
            int icon12 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_portfolio);
            items.add(new MenuItem(icon12, getString(R.string.portfolio)));
            int icon13 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_news);
            items.add(new MenuItem(icon13, getString(R.string.news)));
            int icon14 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_setting);
            items.add(new MenuItem(icon14, getString(R.string.settings)));
            int icon16 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_outstanding);
            items.add(new MenuItem(icon16, getString(R.string.outstading_label)));
            int icon15 = ThemeUtils.resolveAttributeResourceId(this, R.attr.menu_logout);
            items.add(new MenuItem(icon15, getString(R.string.logout)));
            gridMenu.items = items;
        }
        // The click listeners are replaced on every call, even when the items already exist, so
        // they point at this activity.
        gridMenu.itemClickListener = new GridMenuFragment.OnItemClickListener()
        {
            @Override
            public void onItemClick(int at)
            {
                // The menu closes over the screen that the entry opens.
                closeMenu();
                navigateTo( at );
            }
        };
        gridMenu.titleClickListener = new GridMenuFragment.OnTitleClickListener()
        {
            @Override
            public void onTitleClicked()
            {
                closeMenu();
            }
        };
    }

    public final void closeMenu()
    {
        try
        {
            // isBlocked is cleared at once, while the fragment removal is posted to run later; the
            // floating menu is shown again unless search is on top. gridMenu is checked again
            // inside the post because logout can null it before the post runs.
            isBlocked = false;
            if (fragmentStack != null && fragmentStack.size() > 0
                    && !(fragmentStack.lastElement() instanceof SearchFragment))
            {
                setFloatingMenuVisible(true);
            }
            if (gridMenu != null && gridMenu.isAdded())
            {
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( gridMenu != null )
                        {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragTrans = fragmentManager.beginTransaction();
                            if ( gridMenu.isVisible() )
                            {
                                fragTrans.hide( gridMenu );
                            }
                            fragTrans.remove( gridMenu );
                            fragTrans.commitAllowingStateLoss();
                        }
                    }
                } );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the header tabs below the toolbar
     *
     * @param show whether the header is shown
     */
    public final void setToolbarVisible(boolean show)
    {
        // Showing reveals the header and, when there is a current account, its account tab; hiding
        // hides both. The exchanges tab is hidden either way, so showing with no accounts leaves
        // only the header visible.
        if (show)
        {
            headerTab.setVisibility(View.VISIBLE);
            AccountItem accountModel = getCurrentAccount();
            if (accountModel != null)
            {
                accountTab.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            accountTab.setVisibility(View.GONE);
        }
        exchangesTab.setVisibility(View.GONE);
        if (!show)
        {
            headerTab.setVisibility(View.GONE);
        }
        if (show)
        {
            // A DialogClickListener is attached to the account tab each time the header is shown.
            accountTab.setOnClickListener( new DialogClickListener( this ) );
        }
    }

    /**
     * Passes a streamed update to the message handler
     */
    public final void dispatchMessage(QuoteData data, String subscription)
    {
        // Drops updates once the activity is finishing. The bundle holds only the type, and
        // sendMessage queues the message for messageHandler's thread, so a caller on any thread
        // gets its update applied there in arrival order.
        if (isFinishing())
        {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", subscription);
        Message message = new Message();
        message.obj = data;
        message.setData(bundle);

        if (messageHandler != null)
        {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Shows the network error when connectivity is lost while logged in
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reacts only to network_event while logged in, and only once until onResume sees a
            // connection again.
            if (intent.getAction().equals("network_event") && !loggedOut)
            {
                if (!networkErrorShown)
                {
                    networkErrorShown = true;
                    showErrorDialog(getString(R.string.no_network));
                }
            }
        }
    };

    /**
     * Updates the title, search and refresh icons for the fragment on top of the stack
     */
    public final void updateTitleForFragment()
    {
        if (settings == null)
        {
            settings = SettingsStore.getInstance(this);
        }
        // Sets the title, search icon, refresh icon and header for the top screen, and screens
        // that can stream show the refresh icon only outside streaming mode. The dashboard, trade,
        // order status and portfolio screens show the account header, while order preview and
        // search hide it; all of these return early, and the rest hide the header at the end.
        // Listing and detail screens without a title keep the previous title, and an unlisted
        // class leaves everything as it was.
        if (fragmentStack != null && fragmentStack.size() > 0)
        {
            Fragment currentFragment = fragmentStack.lastElement();
            boolean showRefresh;
            if (currentFragment instanceof IndicesListingFragment)
            {
                titleText.setText(getString(R.string.indices));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = !settings.getIntervals().equals(getString(R.string.streaming));
            }
            else if (currentFragment instanceof DashboardFragment)
            {
                titleText.setText(getString(R.string.dashboard));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(!settings.getIntervals().equals(getString(R.string.streaming)));
                setToolbarVisible(true);
                return;
            }
            else if (currentFragment instanceof IndicesFragment)
            {
                titleText.setText(getString(R.string.indices));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = !settings.getIntervals().equals(getString(R.string.streaming));
            }
            else if (currentFragment instanceof TopListFragment)
            {
                titleText.setText(getString(R.string.toplists));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = !settings.getIntervals().equals(getString(R.string.streaming));
            }
            else if (currentFragment instanceof MarketSummaryFragment)
            {
                titleText.setText(getString(R.string.market_summary));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof MarketSummaryListingFragment
                    || currentFragment instanceof MktSummaryDetailFragment)
            {
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof SettingsFragment)
            {
                titleText.setText(getString(R.string.settings));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof StockFragment)
            {
                titleText.setText(getString(R.string.stock));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = !settings.getIntervals().equals(getString(R.string.streaming));
            }
            else if (currentFragment instanceof NewsFragment)
            {
                titleText.setText(getString(R.string.news));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof NewsDetailFragment)
            {
                titleText.setText(getString(R.string.news));
                searchIcon.setVisibility(View.INVISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof FavoriteFragment)
            {
                titleText.setText(getString(R.string.favorites));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = !settings.getIntervals().equals(getString(R.string.streaming));
            }
            else if (currentFragment instanceof TradeFragment)
            {
                titleText.setText(getString(R.string.trade));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(!settings.getIntervals().equals(getString(R.string.streaming)));
                setToolbarVisible(true);
                return;
            }
            else if (currentFragment instanceof OrderPreviewFragment)
            {
                titleText.setText(getString(R.string.order_preview));
                setRefreshVisible(false);
                searchIcon.setVisibility(View.INVISIBLE);
                setToolbarVisible(false);
                return;
            }
            else if (currentFragment instanceof OrderStatusFragment)
            {
                titleText.setText(getString(R.string.order_status));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(!settings.getIntervals().equals(getString(R.string.streaming)));
                setToolbarVisible(true);
                return;
            }
            else if (currentFragment instanceof AccSummaryFragment)
            {
                titleText.setText(getString(R.string.acc_summary));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof PortfoliosFragment)
            {
                titleText.setText(getString(R.string.portfolio));
                searchIcon.setVisibility(View.VISIBLE);
                setRefreshVisible(!settings.getIntervals().equals(getString(R.string.streaming)));
                setToolbarVisible(true);
                return;
            }
            else if (currentFragment instanceof PortfoliosDetailFragment)
            {
                titleText.setText(getString(R.string.portfolio));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = !settings.getIntervals().equals(getString(R.string.streaming));
            }
            else if (currentFragment instanceof OrderStatusListingFragment)
            {
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof SearchFragment)
            {
                searchIcon.setVisibility( View.VISIBLE );
                setToolbarVisible( false );
                setRefreshVisible(false);
                return;
            }
            else if (currentFragment instanceof OrderStatusDetailFragment)
            {
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = !settings.getIntervals().equals(getString(R.string.streaming));
            }
            else if (currentFragment instanceof AboutUsFragment)
            {
                titleText.setText(getString(R.string.aboutUs));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof OutStandingTradeFragment)
            {
                titleText.setText(getString(R.string.outstading_label));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof SellableListFragment)
            {
                titleText.setText(getString(R.string.sellable_list));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof UnclearedFragment)
            {
                titleText.setText(getString(R.string.uncleared_trade));
                searchIcon.setVisibility(View.VISIBLE);
                showRefresh = false;
            }
            else if (currentFragment instanceof StockEnquiriesFragment)
            {
                titleText.setText(getString(R.string.stock_enquiry));
                searchIcon.setVisibility(View.INVISIBLE);
                showRefresh = false;
            }
            else
            {
                return;
            }
            setRefreshVisible(showRefresh);
            setToolbarVisible(false);
        }
    }

    /**
     * Method to add the specified fragment to the current screen
     */
    public final void showFragment(Fragment fragment, int tabIndex, boolean fromLogin)
    {
        try
        {
            if (!isFinishing())
            {
                // tabIndex decides what happens to the stack. With 15 (search) or -1 (login) the
                // stack is kept and its top hidden; any other value removes every screen first, so
                // nothing is left to hide. Example: navigateTo(1) from the dashboard removes it
                // and pushes the top lists, and opening search then hides the top lists and pushes
                // search above them.
                if ( fragmentStack != null && fragmentStack.size() > 0 )
                {
                    // Menu navigation starts a new stack, search (15) and login (-1) keep it
                    if ( tabIndex != -1 && tabIndex != 15 )
                    {
                        clearFragmentStack();
                    }
                    if ( fragmentStack.size() > 0 )
                    {
                        Fragment mainFrag = fragmentStack.lastElement();
                        if ( mainFrag != null )
                        {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction trans = fragmentManager.beginTransaction();
                            trans.hide( mainFrag );
                            trans.commitAllowingStateLoss();
                        }
                    }
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();

                if ( fromLogin )
                {
                    // The login fragment is added under "LoginTag", the tag that every "LoginTag"
                    // lookup in this class uses. It is added only when isAdded() is false.
                    if ( !fragment.isAdded() )
                    {
                        trans.add( R.id.login_frame, fragment, "LoginTag" );
                    }
                }
                else
                {
                    // Main-area screens go into main_frame with no tag.
                    trans.add( R.id.main_frame, fragment, null );
                }
                trans.show( fragment );
                trans.commitAllowingStateLoss();

                // Only main-area screens are pushed and retitled. The login fragment stays outside
                // the stack, which is why onUserLeaveHint identifies the login screen by an empty
                // stack.
                if ( !fromLogin )
                {
                    fragmentStack.push( fragment );
                    updateTitleForFragment();
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the search bar in place of the toolbar
     *
     * @param flag whether the search bar is shown
     */
    public final void setSearchMode(boolean flag)
    {
        if (flag)
        {
            // isModal guards both directions, so a repeated call with the same flag does nothing.
            // Opening focuses the box, hides the header and swaps the toolbar for the search bar
            // with the keyboard; closing swaps back and hides the keyboard.
            if (!isModal)
            {
                isModal = true;
                searchInput.requestFocus();
                setToolbarVisible(false);
                searchLayout.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
        else
        {
            if (isModal)
            {
                isModal = false;
                searchLayout.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.VISIBLE);
                ThemeUtils.hideKeyboardForView(this, searchInput);
            }
        }
    }

    /**
     * Shows or hides the refresh icon and moves the search icon accordingly
     */
    public final void setRefreshVisible(boolean show)
    {
        int rule;
        RelativeLayout.LayoutParams params;
        if (show)
        {
            // Showing starts the spinner and gives the search icon new layout params: a 25sdp
            // square left of the refresh icon, with a 5sdp right margin, centred vertically.
            // Hiding stops the spinner, removes the icon and adds ALIGN_PARENT_RIGHT to the search
            // icon's existing params. With no refresh icon nothing changes.
            if (refreshIcon == null)
            {
                return;
            }
            refreshIcon.startAnimation(refreshAnimation);
            refreshIcon.setVisibility(View.VISIBLE);
            params = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen._25sdp), (int) this.getResources().getDimension(R.dimen._25sdp));
            params.rightMargin = (int) this.getResources().getDimension(R.dimen._5sdp);
            params.addRule(RelativeLayout.LEFT_OF, R.id.btnRefresh);
            rule = RelativeLayout.CENTER_VERTICAL;
        }
        else
        {
            if (refreshIcon == null)
            {
                return;
            }
            refreshIcon.clearAnimation();
            refreshIcon.setVisibility(View.GONE);
            params = (RelativeLayout.LayoutParams) searchIcon.getLayoutParams();
            rule = RelativeLayout.ALIGN_PARENT_RIGHT;
        }
        params.addRule(rule);
        searchIcon.setLayoutParams(params);
    }

    /**
     * Method for setting status bar color, works only on API 21 and above
     */
    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public final void setStatusBarTheme(boolean on)
    {
        // Window.setStatusBarColor exists only from API 21, so older devices skip the call and
        // keep their default bar.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            if ( on )
            {
                getWindow().setStatusBarColor(ThemeUtils.resolveAttributeData( this, R.attr.header_bar_color));
                return;
            }
            getWindow().setStatusBarColor( ThemeUtils.resolveAttributeData(this, R.attr.header_bar_color));
        }
    }

    /**
     * Ticks the displayed exchange time every second while streaming
     */
    public final void startClockTimer()
    {
        // Any running ticker is cancelled first, so only one ticker advances streamingTime.
        if ( clockTimer != null )
        {
            clockTimer.cancel();
            clockTimer.purge();
            clockTimer = null;
        }

        // The task runs on the Timer's own thread, first after one second and then every second.
        // It adds 1000 to streamingTime, formats the result with seconds and posts only the
        // setText to the UI thread. Example: streamingTime at 02:15:59 pm shows 02:16:00 PM on the
        // next tick.
        clockTimer = new Timer();
        clockTimer.schedule( new TimerTask()
        {
            @Override
            public void run()
            {
                streamingTime += 1000L;
                SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy, hh:mm:ss a" );
                String formattedDate = sdf.format( streamingTime );

                final String[] dateArray = {formattedDate};

                final String[] part1 = {dateArray[0].substring( 0, dateArray[0].length() - 4 )};
                final String[] part2 = {dateArray[0].substring( dateArray[0].length() - 4, dateArray[0].length() )};

                runOnUiThread( new Runnable()
                {
                    public void run()
                    {
                        String fullDateString = part1[0] + part2[0].toUpperCase();
                        exchangeTimeText.setText( fullDateString );
                    }
                } );
            }
        }, 1000L, 1000L );
    }

    /**
     * Method for updating the exchange time on the screen
     */
    public final void updateExchangeTime()
    {
        // Same split as the clock, but to the minute: a time ending 02:15 pm is shown ending 02:15
        // PM.
        SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy, hh:mm a" );
        String formattedDate = sdf.format( displayTime );

        String exchangeTimeString = formattedDate;
        String field1 = exchangeTimeString.substring( 0, exchangeTimeString.length() - 4 );
        String field2 = exchangeTimeString.substring( exchangeTimeString.length() - 4, exchangeTimeString.length() );
        String finalDate = field1 + "" + field2.toUpperCase();
        if ( exchangeTimeText != null )
        {
            exchangeTimeText.setText( finalDate );
        }
    }

    /**
     * Shows the screen for the selected menu position
     *
     * @param position menu position
     */
    public final void navigateTo(int position)
    {
        // Each position opens its screen unless a screen of that class is already on top.
        // Positions 1 to 14 need a non-empty stack, while 0 also works on an empty one, so the
        // dashboard can be the first screen.
        Fragment fragment;
        switch ( position )
        {
            case 0:
                if ( fragmentStack != null )
                {
                    if ( fragmentStack.size() > 0 )
                    {
                        if ( fragmentStack.lastElement() instanceof DashboardFragment )
                        {
                            return;
                        }
                        fragment = new DashboardFragment();
                    }
                    else
                    {
                        fragment = new DashboardFragment();
                    }
                    showFragment( fragment, 0, false );
                }
                break;
            case 1:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof TopListFragment ) )
                {
                    fragment = new TopListFragment();
                    showFragment( fragment, 1, false );
                }
                break;
            case 2:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof FavoriteFragment ) )
                {
                    fragment = new FavoriteFragment();
                    showFragment( fragment, 2, false );
                }
                break;
            case 3:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof MarketSummaryFragment ) )
                {
                    fragment = new MarketSummaryFragment();
                    showFragment( fragment, 3, false );
                }
                break;
            case 4:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof IndicesListingFragment ) )
                {
                    fragment = new IndicesListingFragment();
                    showFragment( fragment, 4, false );
                }
                break;
            case 5:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof SearchFragment ) )
                {
                    SearchFragment searchFragment = new SearchFragment();
                    // Position 5 opens search with tab index 15, so the current stack stays below
                    // it, then opens the search bar and sets the navigator callback.
                    showFragment( searchFragment, 15, false );
                    setSearchMode( true );
                    searchFragment.navigator = new SearchFragmentCallback( this );
                }
                break;
            case 6:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof StockEnquiriesFragment ) )
                {
                    fragment = new StockEnquiriesFragment();
                    showFragment( fragment, 6, false );
                }
                break;
            case 7:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof OrderStatusFragment ) )
                {
                    fragment = new OrderStatusFragment();
                    showFragment( fragment, 7, false );
                }
                break;
            case 8:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof SellableListFragment ) )
                {
                    fragment = new SellableListFragment();
                    showFragment( fragment, 8, false );
                }
                break;
            case 9:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof AccSummaryFragment ) )
                {
                    fragment = new AccSummaryFragment();
                    showFragment( fragment, 9, false );
                }
                break;
            case 10:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof UnclearedFragment ) )
                {
                    fragment = new UnclearedFragment();
                    showFragment( fragment, 10, false );
                }
                break;
            case 11:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof PortfoliosFragment ) )
                {
                    fragment = new PortfoliosFragment();
                    showFragment( fragment, 11, false );
                }
                break;
            case 12:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof NewsFragment ) )
                {
                    fragment = new NewsFragment();
                    showFragment( fragment, 12, false );
                }
                break;
            case 13:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof SettingsFragment ) )
                {
                    SettingsFragment settingsFragment = new SettingsFragment();
                    fragment = settingsFragment;
                    // The settings screen reports its dialog results back through this activity's
                    // SettingsFragment.DialogCallback.
                    settingsFragment.dialogListener = this;
                    showFragment( fragment, 13, false );
                }
                break;
            case 14:
                if ( fragmentStack != null && fragmentStack.size() > 0
                        && !( fragmentStack.lastElement() instanceof OutStandingTradeFragment ) )
                {
                    fragment = new OutStandingTradeFragment();
                    showFragment( fragment, 14, false );
                }
                break;
            case 15:
                // Logout asks for confirmation first. Confirming closes the menu if it is open and
                // calls requestLogout(false); cancelling does nothing.
                logoutDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener()
                {
                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onConfirm()
                    {
                        if (isBlocked)
                        {
                            closeMenu();
                        }
                        requestLogout(false);
                    }
                });
                logoutDialog.title = getString(R.string.logout);
                logoutDialog.message = getString(R.string.logout_request);
                logoutDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Switches between the classic menu icon and the floating menu
     */
    public final void applyMenuStyle()
    {
        if (settings == null)
        {
            settings = SettingsStore.getInstance(this);
        }
        boolean floating;
        // The classic style hides the floating menu and shows the toolbar menu icon. Any other
        // style does the opposite and gives the floating menu a FloatingMenuCallback, and every
        // FloatingMenuHelper call here runs only when useFloatingMenu is set.
        if (settings.getMenuStyle().equals(getString(R.string.classic_opt)))
        {
            if (useFloatingMenu)
            {
                FloatingMenuHelper.hide(this);
            }
            floating = false;
            setFloatingMenuEnabled(false);
            menuIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            floating = true;
            setFloatingMenuEnabled(true);
            if (useFloatingMenu)
            {
                FloatingMenuHelper.show(this);
                FloatingMenuHelper.listener = new FloatingMenuCallback(this);
            }
            menuIcon.setVisibility(View.GONE);
        }
        setFloatingMenuVisible(floating);
    }

    /**
     * Removes every fragment on the stack
     */
    public final void clearFragmentStack()
    {
        // Does nothing once the activity is finishing, so in that case the stack keeps its
        // entries.
        if (!isFinishing())
        {
            try
            {
                if (fragmentStack != null)
                {
                    for (int i = 0; i < fragmentStack.size(); i++)
                    {
                        // Each fragment where isAdded() is true is stopped (except a SettingsFragment)
                        // and removed in its own transaction. The stack is emptied either way.
                        if (fragmentStack.get(i) != null && fragmentStack.get(i).isAdded())
                        {
                            if (!(fragmentStack.get(i) instanceof SettingsFragment))
                            {
                                ((BaseFragment) fragmentStack.get(i)).onRefresh();
                            }
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction trans = fragmentManager.beginTransaction();
                            if (fragmentStack.get(i).isVisible())
                            {
                                trans.hide(fragmentStack.get(i));
                            }
                            trans.remove(fragmentStack.get(i));
                            trans.commitAllowingStateLoss();
                        }
                    }
                    fragmentStack.clear();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the login fragment or the top fragment and shows the one below
     */
    public final void popFragment(boolean fromLogin)
    {
        try
        {
            if (!isFinishing())
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                // Removing the login fragment leaves the stack alone. The top is popped only when
                // isAdded() is true; the new top is then shown and the title updated.
                if (fromLogin)
                {
                    Fragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginTag");
                    if (loginFragment != null && loginFragment.isAdded() && loginFragment.isVisible())
                    {
                        trans.hide(loginFragment);
                        trans.remove(loginFragment);
                        trans.commitAllowingStateLoss();
                    }
                }
                else
                {
                    if (fragmentStack != null && fragmentStack.size() > 0)
                    {
                        Fragment topFragment = fragmentStack.lastElement();
                        if (topFragment != null && topFragment.isAdded())
                        {
                            if (topFragment.isVisible())
                            {
                                trans.hide(topFragment);
                            }
                            trans.remove(topFragment);
                            trans.commitAllowingStateLoss();
                            fragmentStack.pop();
                        }
                    }
                }
                // The screen below is shown in a separate transaction after the removal. This also
                // runs after the login fragment is removed, re-showing the top screen.
                if (fragmentStack != null && fragmentStack.size() > 0)
                {
                    Fragment topFragment = fragmentStack.lastElement();
                    if (topFragment != null && topFragment.isAdded())
                    {
                        FragmentManager showManager = getSupportFragmentManager();
                        FragmentTransaction showTrans = showManager.beginTransaction();
                        showTrans.show(topFragment);
                        showTrans.commitAllowingStateLoss();
                    }
                }
                updateTitleForFragment();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the full-screen chart for a stock
     */
    public final void openFullScreenChart(LoginScraper chartInfo)
    {
        try
        {
            // The chart fragment goes into login_frame rather than main_frame, above the stack's
            // top screen, which is hidden first if it is visible. The fragment is pushed before
            // the commit, so the stack's top is already the chart; with an empty stack nothing is
            // added.
            FullScreenChartFragment fragment = new FullScreenChartFragment();
            fragment.chartInfo = chartInfo;
            if (fragmentStack != null && fragmentStack.size() > 0)
            {
                Fragment topFragment = fragmentStack.lastElement();
                if (topFragment != null && topFragment.isAdded() && topFragment.isVisible())
                {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    trans.hide(topFragment);
                    trans.commitAllowingStateLoss();
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.add(R.id.login_frame, fragment, null);
                trans.show(fragment);
                fragmentStack.push(fragment);
                trans.commitAllowingStateLoss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the full-screen chart for an index
     */
    public final void openFullScreenIndexChart(LoginScraper chartInfo)
    {
        try
        {
            // Same steps as openFullScreenChart, but the chart request comes from the indices
            // screen.
            FullScreenChartFragment fragment = new FullScreenChartFragment();
            fragment.chartInfo = chartInfo;
            if (fragmentStack != null && fragmentStack.size() > 0)
            {
                Fragment topFragment = fragmentStack.lastElement();
                if (topFragment != null && topFragment.isAdded() && topFragment.isVisible())
                {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    trans.hide(topFragment);
                    trans.commitAllowingStateLoss();
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.add(R.id.login_frame, fragment, null);
                trans.show(fragment);
                fragmentStack.push(fragment);
                trans.commitAllowingStateLoss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Connects the web socket with the session token, or expires the session when there is none
     */
    public final void connectWebSocket()
    {
        // Does nothing while already connected. Otherwise it connects with the session token from
        // the login data; absent login data, a null token or an empty token counts as an expired
        // session, which shows a toast and resets the session.
        if (!WebSocketManager.getInstance(this).connected)
        {
            if (LoginScraper.getInstance(this).getLoginData() != null
                    && LoginScraper.getInstance(this).getLoginData().sessionToken != null
                    && LoginScraper.getInstance(this).getLoginData().sessionToken.length() > 0)
            {
                WebSocketManager.getInstance(this).connect(LoginScraper.getInstance(this).getLoginData().sessionToken);
            }
            else
            {
                showSessionExpired(null);
            }
        }
    }

    public final void disconnectWebSocket()
    {
        // Closes with code 1000, the WebSocket normal-closure code, and clears connected only when
        // a socket object exists.
        if (WebSocketManager.getInstance(this).connected)
        {
            WebSocketManager socketManager = WebSocketManager.getInstance(this);
            WebSocket webSocket = socketManager.webSocket;
            if (webSocket != null)
            {
                webSocket.close(1000, null);
                socketManager.connected = false;
            }
        }
    }

    public final AccountItem getCurrentAccount()
    {
        // Returns null until accounts holds at least one entry; otherwise selectedAccountIndex
        // must be in range.
        if (accounts != null && accounts.size() > 0)
        {
            return accounts.get(selectedAccountIndex);
        }
        return null;
    }

    /**
     * Shows the login screen and hides the toolbar and header
     */
    public final void showLogin()
    {
        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.GONE);
        }
        // The account choice goes back to the first account for the next login.
        selectedAccountIndex = 0;
        // An existing tagged login fragment is reused, so repeated calls do not stack login
        // screens; showFragment also skips adding it when it is already attached.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginTag");
        if (loginFragment == null)
        {
            loginFragment = new LoginFragment();
        }
        loginFragment.listener = this;
        showFragment(loginFragment, -1, true);
        setFloatingMenuVisible(false);
        setStatusBarTheme(true);
        // The toolbar and header are hidden only if they are currently visible, after the floating
        // menu has been hidden and the status bar recoloured.
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE)
        {
            toolbar.setVisibility(View.GONE);
        }
        if (headerTab != null && headerTab.getVisibility() == View.VISIBLE)
        {
            headerTab.setVisibility(View.GONE);
        }
    }

}
