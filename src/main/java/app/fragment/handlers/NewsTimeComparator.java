/*
 * Stateless raw Comparator over QuoteData; each comparison parses both values with Long.parseLong,
 * so a missing or non-numeric value throws NumberFormatException.
 */
package app.fragment.handlers;

import java.util.Comparator;

import quote.QuoteData;

/** Orders items by the numeric value under key "211", largest first. */
public final class NewsTimeComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Long firstValue = Long.parseLong(((String) ((QuoteData)first).get("211")));
        Long secondValue = Long.parseLong(((String) ((QuoteData)second).get("211")));
        // Comparing instead of subtracting keeps the int result free of overflow; 200 against 100
        // gives -1, placing 200 first.
        int result = firstValue.longValue() > secondValue.longValue() ? -1 : (firstValue.longValue() < secondValue.longValue() ? 1 : 0);

        return result;
    }
}
