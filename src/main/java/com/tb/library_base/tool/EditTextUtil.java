package com.tb.library_base.tool;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

public class EditTextUtil {

    /**
     * 禁止输入空格和特殊字符(表情等)。Whitespace, emoji (surrogate pairs) and other symbol
     * characters are dropped; punctuation stays, so passwords can still hold symbols. The filter
     * is added after the field's current filters, so a length filter set earlier is kept.
     */
    public static void setEditTextInhibitInputSpeBlank(EditText editText) {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder builder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)
                        && type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                    builder.append(c);
                }
            }
            // null keeps the input unchanged.
            return builder.length() == end - start ? null : builder.toString();
        };
        InputFilter[] filters = editText.getFilters();
        // A Kotlin arrayOf(LengthFilter(..)) array is a LengthFilter[]: copy into an InputFilter[].
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1, InputFilter[].class);
        newFilters[filters.length] = filter;
        editText.setFilters(newFilters);
    }
}
