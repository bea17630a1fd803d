package com.zenrevo.mystock.fragment;

import model.MatchedOrder;

import java.util.Comparator;

/**
 * Compares only orders with equal time and different sides, putting the first argument first when its
 * side is "B"; all others compare equal.
 */
public final class SideComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        MatchedOrder group1 = (MatchedOrder) o1;
        MatchedOrder group2 = (MatchedOrder) o2;

        if (group1.time.equals(group2.time)) {
            if (group1.side.equals(group2.side)) {
                return 0;
            } else if (group1.side.equals("B")) {
                return -1;
            } else {
                return 1;
            }
        }

        return 0;
    }
}
