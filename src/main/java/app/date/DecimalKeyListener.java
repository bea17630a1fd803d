/*
 * Limits typed decimal input to at most maxDecimalPlaces digits after the point. The parent
 * DigitsKeyListener (unsigned, decimal point allowed) filters the characters first. This filter
 * then checks where a point sits in the existing text or in the insertion, and returns an empty
 * string to reject the edit.
 */
package app.date;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public final class DecimalKeyListener extends DigitsKeyListener {

    public int maxDecimalPlaces = 3;

    public DecimalKeyListener() {
        super(false, true);
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // When the parent changed the input, its output becomes the whole source range checked
        // below.
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);

        if (result != null) {
            source = result;
            start = 0;
            end = result.length();
        }

        int len = end - start;

        // An empty insertion, such as a deletion, is passed through unchanged.
        if (len == 0) {
            return source;
        }
        int dlen = dest.length();

        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++) {
            // A point before the cursor means the insertion lands in the fraction part. For
            // example, with dest "12.34", a point at index 2 and one inserted digit, the count is
            // 5 - 3 + 1 = 3, which is accepted; a second digit would make 4 and be rejected.
            if (dest.charAt(i) == '.') {
                // decimal point is present
                // now we must check the decimal digit
                // if this insertion is on the right of the '.'
                // we need to make sure we don't put too many digits in the fractional part

                return (dlen - (i + 1) + len > maxDecimalPlaces) ? "" : new SpannableStringBuilder(
                        source, start, end);
            }
        }

        // check if we are adding a new '.'
        // if we are just make sure we can do it
        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                // check if we would have too many digits in the decimal place
                if ((end - (i + 1) + (dlen - dend)) > maxDecimalPlaces) {
                    return "";
                }
                // we do not need to check any more characters
                break;
            }
        }

        return new SpannableStringBuilder(source, start, end);
    }
}
