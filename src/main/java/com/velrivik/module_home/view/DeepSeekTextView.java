/*
 * Text view that accumulates streamed content in a SpannableStringBuilder and redraws the full
 * text after each append. The builder starts with a fixed status line, which every later piece
 * follows, and one overload can make a new piece bold or coloured.
 */
package com.velrivik.module_home.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DeepSeekTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * The opening line is part of the builder itself, so it is never removed by appending and
     * stays ahead of all content.
     */
    private SpannableStringBuilder contentBuilder = new SpannableStringBuilder("深度思考中...\n");

    public DeepSeekTextView(@NonNull Context context) {
        super(context);
    }

    public void appendContent(String text, boolean bold, int color) {
        // Spans start after the prefix and earlier pieces. Example: with a 9-character builder,
        // appending "ab" bold spans positions 9 to 11.
        int start = contentBuilder.length();
        contentBuilder.append(text);
        if (bold) {
            // Exclusive-exclusive keeps the style from growing over text appended after this
            // piece.
            contentBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A colour value of 0 adds no colour span and leaves the default text colour.
        if (color != 0) {
            contentBuilder.setSpan(new ForegroundColorSpan(color), start, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(contentBuilder);
    }

    public DeepSeekTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepSeekTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void appendContent(String text) {
        contentBuilder.append(text);
        // setText runs with the whole builder each time, so nothing shows until the first append.
        this.setText(contentBuilder);
    }
}
