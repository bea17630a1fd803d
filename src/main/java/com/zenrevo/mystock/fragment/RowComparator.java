/*
 * Orders string-array rows by their first element, descending and ignoring case, for
 * Collections.sort.
 */
package com.zenrevo.mystock.fragment;

import java.util.Comparator;

/*
 * 依第一栏反向排序(不分大小写)
 */
public final class RowComparator implements Comparator<String[]> {
    
    @Override
    public int compare(String[] arg0, String[] arg1) {        
        return arg1[0].compareToIgnoreCase(arg0[0]);
    }
    
}
