/*
 * Accepts an edit only if the whole text it would produce parses as an integer between min and
 * max. Returning null keeps the edit, and returning an empty string drops the typed text.
 */
package com.dorvevel.activities;

import android.text.InputFilter;
import android.text.Spanned;

public class IntRangeInputFilter implements InputFilter {
    final UstawieniaOscyloskopuActivity activity;
    private int min;
    private int max;

    public IntRangeInputFilter(UstawieniaOscyloskopuActivity activity, int min, int max) {
        this.activity = activity;
        this.min = min;
        this.max = max;
    }

    /**
     * The bounds may come in either order: with a=10, b=1 and c=5, the second branch tests 5 >= 1
     * and 5 <= 10.
     */
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The text as the edit leaves it: typing 3 after 1 tests 13, and over a selection
            // tests what replaces it.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));

            if (isInRange(min, max, input)) {
                return null;
            } else {
                return "";
            }
        } catch (NumberFormatException nfe) {
            return "";
        }
    }
}
