package app.fragment.handlers;

import java.util.Comparator;

/**
 * A Comparator for sorting String arrays in reverse, case-insensitive order by the first element.
 */
public final class ReverseNameComparator implements Comparator<String[]> {

    @Override
    public int compare(String[] a, String[] b) {
        // The arguments are swapped to give descending order. A null first element throws.
        return b[0].compareToIgnoreCase(a[0]);
    }
}
