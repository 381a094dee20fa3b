/*
 * Builds a spannable copy of a text with each space-separated word of a second string set in bold,
 * and returns null when the text is empty.
 */
package com.lornerel.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class SpannableUtil {

    public static final Spannable makeBoldStyled(String textString, String boldString) {
        if (TextUtils.isEmpty(textString)) {
            return null;
        }
        Spannable s = new SpannableStringBuilder(textString);
        if (!TextUtils.isEmpty(boldString)) {
            // Only the first occurrence of each word is bolded, because indexOf searches from the
            // start: "cat" in "the cat sat" gets a bold span from 4 to 7.
            final String[] words = boldString.split(" ");
            for (String target : words) {
                int start = textString.indexOf(target);
                if (start != -1) {
                    int end = start + target.length();
                    s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return s;
    }
}
