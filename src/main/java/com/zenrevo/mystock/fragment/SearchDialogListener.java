/*
 * Wraps a SearchFragment as the search result adapter's callback, holding only that fragment
 * reference.
 */
package com.zenrevo.mystock.fragment;

import app.adapter.SearchResultAdapter;

public final class SearchDialogListener implements SearchResultAdapter.SearchFragmentCallback {
    public final SearchFragment fragment;

    public SearchDialogListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

}
