/*
 * Text view that builds up its content piece by piece in a SpannableStringBuilder and redraws the
 * whole accumulated text after each append. One overload adds plain text, and the other can make
 * just the new piece bold and coloured.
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

public class DSTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Only appends change this builder, so the view always shows everything appended since it was
     * created, and text set from elsewhere is replaced on the next append.
     */
    private SpannableStringBuilder contentBuilder = new SpannableStringBuilder();

    public DSTextView(@NonNull Context context) {
        super(context);
    }

    public void appendContent(String text, boolean bold, int color) {
        // Marks where the new piece begins, so the spans cover only it. Example: with "ab"
        // present, appending "cd" bold spans positions 2 to 4.
        int start = contentBuilder.length();
        contentBuilder.append(text);
        if (bold) {
            // Exclusive-exclusive keeps the span from growing over text appended later.
            contentBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A colour of 0 means no colour span, so the piece keeps the view's normal text colour.
        if (color != 0) {
            contentBuilder.setSpan(new ForegroundColorSpan(color), start, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(contentBuilder);
    }

    public DSTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DSTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No spans are added, so this piece uses the view's default style.
     */
    public void appendContent(String text) {
        contentBuilder.append(text);
        this.setText(contentBuilder);
    }
}
