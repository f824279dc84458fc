/*
 * Text view that paints backgroundPaint over its whole area, on top of the text, while a finger is
 * down on it. It clears that overlay on release or cancel.
 */
package com.tb.library_base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class PoliceText extends AppCompatTextView {
    private Paint backgroundPaint;
    private Rect backgroundRect;

    /**
     * Set on down and cleared on up or cancel; onDraw reads it.
     */
    private boolean isTouched = false;

    public PoliceText(Context context) {
        super(context);
        init();
    }

    public PoliceText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PoliceText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#00ffffff")); // 设置背景颜色
        backgroundRect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the rectangle lies over the text and matches the view's
        // current bounds.
        if (isTouched) {
            backgroundRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(backgroundRect, backgroundPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on down claims the gesture so later events reach this view. The down
        // event still goes to the superclass, which sets the pressed state that a click needs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouched = true;
            invalidate();
            super.onTouchEvent(event);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // invalidate asks for a redraw so onDraw drops the overlay; the event still goes on to
            // the superclass, so click and span handling see the release.
            isTouched = false;
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
