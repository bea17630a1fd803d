/*
 * Orders QuoteData rows ascending by the string under key "265", ignoring case, so "alpha" sorts
 * before "Beta".
 */
package com.zenrevo.mystock.fragment;

import quote.QuoteData;

import java.util.Comparator;

public final class AscendingNameComparator implements Comparator<QuoteData> {

    @Override // java.util.Comparator
    public final int compare(QuoteData object1, QuoteData object2) {
        String name1 = object1.getString("265");
        String name2 = object2.getString("265");
        return name1.compareToIgnoreCase(name2);
    }
}
