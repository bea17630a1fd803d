/*
 * Span that draws its text at 0.75 of the surrounding size, so 16sp text shows at 12sp.
 */
package com.zenrevo.mystock.custom_views;

import android.text.style.RelativeSizeSpan;

/** Shows the decimals of a price smaller than its whole part. */
public class DecimalSpan extends RelativeSizeSpan {
    public DecimalSpan() {
        super(0.75f);
    }
}
