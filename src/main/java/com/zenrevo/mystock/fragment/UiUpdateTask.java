/*
 * Runs on the UI thread after DataParseTask and rebuilds the favorites tabs from the parsed
 * groups. It builds the tab titles and picks currentPage from lastSelectedId and the request code.
 * It then creates or updates the pager adapter, configures the tab strip, selects the page and
 * sends a quote request for it. A follow-up chosen by the request code then refreshes a page or
 * calls clearAll on the adapter. For codes 1003, 1005 and 1006 it finishes by running the
 * fragment's settled-page logic.
 */
package com.zenrevo.mystock.fragment;

import android.os.Handler;

import com.zenrevo.mystock.R;

import app.adapter.FavoritePagerAdapter;
import app.fragment.handlers.FavoriteGroupListener;
import app.fragment.handlers.FavoriteGroupSelectListener;
import app.fragment.handlers.RefreshRunnable;

import java.util.ArrayList;
import java.util.Map;

public final class UiUpdateTask implements Runnable {

    public final DataParseTask dataParseTask;

    public UiUpdateTask(DataParseTask dataParseTask) {
        this.dataParseTask = dataParseTask;
    }

    @Override
    public void run() {
        FavoriteFragment owner = dataParseTask.loadCallback.owner;
        int requestType = dataParseTask.loadCallback.requestType;
        owner.tabTitles = new ArrayList();
        if (owner.favorites != null) {
            for (int i = 0; i < owner.favorites.size(); i++) {
                Map<String, String> selGroup = owner.favorites.get(i);
                String title = selGroup.get("Name");
                // Names longer than 20 characters are cut to 20 followed by "...", so a
                // 25-character name shows only its first 20.
                if(title.length()>20){
                    title = title.substring(0,20) + "...";
                }
                owner.tabTitles.add(title);

                // The last group whose ID equals lastSelectedId wins; with no match, currentPage
                // keeps its previous value.
                if (selGroup.get("ID").equals(owner.lastSelectedId)) {
                    owner.currentPage = i;
                }
            }
            // 1001 selects the last group, while 1003 only clamps, so currentPage 5 with four
            // groups becomes 3. With no groups, either code can leave -1.
            if (requestType == 1001) {
                owner.currentPage = owner.favorites.size() - 1;
            } else if (requestType == 1003) {
                if (owner.currentPage > owner.favorites.size() - 1) {
                    owner.currentPage = owner.favorites.size() - 1;
                }
            }
            // The first load creates the adapter; later loads swap its data in place, with
            // isUpdatingAdapter set so scroll callbacks during the change leave currentPage alone.
            if (owner.adapter == null) {
                owner.adapter = new FavoritePagerAdapter(owner.getChildFragmentManager(), owner.tabTitles, owner.favorites);
                owner.viewPager.setAdapter(owner.adapter);
                owner.adapter.callback = new FavoriteGroupListener(owner);
            } else {
                owner.isUpdatingAdapter = true;
                owner.adapter.pages = owner.favorites;
                owner.adapter.titles = owner.tabTitles;
                owner.adapter.notifyDataSetChanged();
            }

            // The add button is only offered while there are fewer than ten groups
            if (owner.tabTitles.size() >= 10) {
                owner.tabStrip.setAddButtonToTab(false, new FavoriteGroupSelectListener(owner));
            } else {
                owner.tabStrip.setAddButtonToTab(true, new FavoriteGroupSelectListener(owner));
            }

            owner.tabStrip.setAllCaps(false);
            owner.tabStrip.setTabBackground(0);
            owner.tabStrip.setViewPager(owner.viewPager);
            owner.tabStrip.setOnPageChangeListener(owner);
            owner.tabStrip.setTextSize((int) owner.getResources().getDimension(R.dimen._13sdp));
            owner.tabStrip.setDividerWidth((int) owner.getResources().getDimension(R.dimen._1sdp));


            // -1 means no page was chosen, so page 0 is shown and colored instead.
            if (owner.currentPage != -1) {
                owner.viewPager.setCurrentItem(owner.currentPage);
            } else {
                owner.viewPager.setCurrentItem(0);
            }

            if (owner.currentPage != -1) {
                owner.updateTabColors(owner.currentPage);
            } else {
                owner.updateTabColors(0);
            }
            // Recorded so the next scroll refreshes this page and sends request 0 for its group.
            owner.loadedPages.add(owner.currentPage);
            owner.isUpdatingAdapter = false;
            if (owner.favorites.size() > 0) {
                if (owner.currentPage != -1) {
                    owner.currentItem = owner.favorites.get(owner.currentPage);
                } else {
                    owner.currentItem = owner.favorites.get(0);
                }
                // Streaming sessions send request 1 and others request 2, the same as
                // onPageScrollStateChanged.
                if (owner.userSession != null) {
                    if (owner.userSession.getIntervals().equals(owner.getString(R.string.streaming))) {
                        owner.requestStockQuotes(1);
                    } else {
                        owner.requestStockQuotes(2);
                    }
                }
            }
        }
        // 1004 reads lastSelectedId as a one-based page number, so "2" posts a RefreshRunnable
        // with pendingId for page 1. lastSelectedId is then cleared and the settled-page logic is
        // skipped.
        if (dataParseTask.loadCallback.requestType == 1004) {
            FavoritePagerAdapter adapter = dataParseTask.loadCallback.owner.adapter;
            String groupName = dataParseTask.loadCallback.owner.pendingId;
            String lastSelectedId = dataParseTask.loadCallback.owner.lastSelectedId;
            int pageId = Integer.parseInt(lastSelectedId) - 1;
            if (adapter.fragments.get(pageId) != null) {
                FavoriteListFragment fragmentAtPosition = (FavoriteListFragment) adapter.fragments.get(pageId);
                new Handler().post(new RefreshRunnable(fragmentAtPosition, groupName));
            }
            dataParseTask.loadCallback.owner.lastSelectedId = null;
            return;
        } else if (dataParseTask.loadCallback.requestType == 1005) {
            // 1005 points the current page's fragment at its updated group and empties its adapter
            // items and display list.
            FavoritePagerAdapter adapter = dataParseTask.loadCallback.owner.adapter;
            int curPos = dataParseTask.loadCallback.owner.viewPager.getCurrentItem();
            if (adapter.fragments.get(curPos) != null && adapter.pages.get(curPos) != null) {
                FavoriteListFragment fragmentAtPosition = (FavoriteListFragment) adapter.fragments.get(curPos);
                fragmentAtPosition.stockInfo = adapter.pages.get(curPos);
                if (fragmentAtPosition.adapter != null) {
                    fragmentAtPosition.adapter.setItems(new ArrayList<>(), true);
                    fragmentAtPosition.adapter.notifyDataSetChanged();
                }
                if (fragmentAtPosition.displayList != null) {
                    fragmentAtPosition.displayList.clear();
                }
            }
        } else if (dataParseTask.loadCallback.requestType == 1003 || dataParseTask.loadCallback.requestType == 1006) {
            dataParseTask.loadCallback.owner.adapter.clearAll();
        } else {
            // Any other code, including the initial -1, stops here.
            return;
        }
        // Runs the settled-page logic as if paging had just come to rest, reloading the current
        // page and requesting its quotes.
        dataParseTask.loadCallback.owner.onPageScrollStateChanged(0);
    }
}
