/*
 * Draws a translucent, tint-edged rounded panel behind its child views and consumes every touch
 * that reaches it, so taps on its empty areas never fall through to views beneath. The tint is
 * read from CommonActivity.getTintColor on each draw, so a theme change appears after the next
 * invalidate.
 */
package com.lorratia.skysafari;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BottomControlView extends LinearLayout {
    public BottomControlView(Context context) {
        super(context);
        init();
    }

    public BottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; without this call the panel background would never
        // paint.
        setWillNotDraw(false);
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The rect extends 10 px below the view, so the bottom corners are clipped away and only
        // the top corners look rounded.
        RectF rect = new RectF(0, 0, getWidth(), getHeight() + 10);

        int radius = 10;
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        // Three passes over the same rect: black at alpha 204 (about 80%), then a faint tint wash
        // at 51, then a tint outline at 178.
        p.setARGB(204, 0, 0, 0);
        canvas.drawRoundRect(rect, radius, radius, p);
        int r = Color.red(CommonActivity.getTintColor());
        int g = Color.green(CommonActivity.getTintColor());
        int b = Color.blue(CommonActivity.getTintColor());
        p.setARGB(51, r, g, b);
        canvas.drawRoundRect(rect, radius, radius, p);
        p.setStyle(Paint.Style.STROKE);
        p.setARGB(178, r, g, b);
        canvas.drawRoundRect(rect, radius, radius, p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
