/*
 * Draws a two-zone touch pad and turns a finger in its upper or lower half into start and stop
 * commands for one mount axis. isLeftPad picks the axis: east over west, or north over south.
 * onTouchEvent keeps currentMoveDirection as the one active direction, stops the old one with
 * scopeController.moveButton(dir, false) before starting a new one with true, and invalidates so
 * onDraw shades the pressed half. onTouchEvent dereferences scopeController, so it must be
 * assigned before the first touch.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SplitSlewPad extends View
{
    int currentMoveDirection;

    /**
     * When true every event is consumed and dropped, releases included, so a direction already
     * active stays active.
     */
    boolean ignoreTouch;
    /**
     * No constructor sets this, so a pad is north/south with up and down arrows until it is set
     * true.
     */
    boolean isLeftPad;

    Drawable leftArrow;
    Drawable rightArrow;
    Drawable upArrow;
    Drawable downArrow;

    RectF rect;
    RectF clipRect;

    Paint tintPaint;

    /**
     * Arrow filters keep the color they were given, so call this again after the tint changes;
     * onDraw itself reads the tint on every pass.
     */
    public void adjustScopeControlColor()
    {
        int c = CommonActivity.getTintColor();
        leftArrow.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
        rightArrow.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
        upArrow.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
        downArrow.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
    }

    ScopeController scopeController;

    public SplitSlewPad(Context context)
    {
        super(context);
        init(context);
    }

    public SplitSlewPad(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        init(context);
    }

    public SplitSlewPad(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        leftArrow = context.getResources().getDrawable(R.drawable.arrow_left);
        rightArrow = context.getResources().getDrawable(R.drawable.arrow_right);
        upArrow = context.getResources().getDrawable(R.drawable.arrow_up);
        downArrow = context.getResources().getDrawable(R.drawable.arrow_down);

        // Must follow the four loads above, since it calls setColorFilter on each arrow.
        adjustScopeControlColor();

        rect = new RectF();
        clipRect = new RectF();

        tintPaint = new Paint();

        currentMoveDirection = Telescope.TEL_NO_DIRECTION;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int cornerRadius = 10;

        // The rect overhangs one side by the corner radius, so those corners fall outside the view
        // and look square; for a 100x200 left pad it is (-10, 0, 100, 200).
        if (isLeftPad)
            rect.set(-cornerRadius, 0, getWidth(), getHeight());
        else
            rect.set(0, 0, getWidth() + cornerRadius, getHeight());

        tintPaint.setAntiAlias(true);
        tintPaint.setStyle(Paint.Style.FILL);

        // 64*255/320 is 51 in integer math, about 20% opacity, used for the tint wash and the
        // pressed-half highlight; 178 is for the outline and divider.
        int alpha = 64*255/320;
        int alphaBright = 178;

        // A mostly opaque black base goes down first so the faint tint on top looks the same over
        // any background.
        tintPaint.setARGB(204, 0, 0, 0);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, tintPaint);

        int r = Color.red(CommonActivity.getTintColor());
        int g = Color.green(CommonActivity.getTintColor());
        int b = Color.blue(CommonActivity.getTintColor());
        tintPaint.setARGB(alpha, r, g, b);
        
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, tintPaint);

        tintPaint.setStyle(Paint.Style.STROKE);
        tintPaint.setARGB(alphaBright, r, g, b);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, tintPaint);

        // Integer half height; onTouchEvent splits touches at the same value, so the drawn halves
        // match the touch zones.
        int oneHalf = getHeight()/2;

        canvas.drawLine(0, oneHalf, getWidth(), oneHalf, tintPaint);

        int width, height, x, y;

        if (isLeftPad)
        {
            width = leftArrow.getIntrinsicWidth();
            height = leftArrow.getIntrinsicHeight();
            // Centers each arrow in its half: in a 100x200 view a 40x40 arrow gets x = 30 and y =
            // (100-40)/2 = 30, and the lower one y = 100 + 30 = 130.
            x = (getWidth() - width)/2;
            y = (oneHalf - height)/2;

            leftArrow.setBounds(x, y, x + width, y + height);
            leftArrow.draw(canvas);

            width = rightArrow.getIntrinsicWidth();
            height = rightArrow.getIntrinsicHeight();
            x = (getWidth() - width)/2;
            y = oneHalf + (oneHalf - height)/2;

            rightArrow.setBounds(x, y, x + width, y + height);
            rightArrow.draw(canvas);

            // The highlight reuses the rounded rect clipped to the pressed half; the clip is left
            // in place because this is the last draw. Style goes back to FILL since the outline
            // pass left STROKE.
            if (currentMoveDirection == Telescope.TEL_EAST_DIRECTION)
            {
                clipRect.set(0, 0, getWidth(), oneHalf);
                canvas.clipRect(clipRect);

                tintPaint.setStyle(Paint.Style.FILL);
                tintPaint.setARGB(alpha, r, g, b);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, tintPaint);
            }
            else if (currentMoveDirection == Telescope.TEL_WEST_DIRECTION)
            {
                clipRect.set(0, oneHalf, getWidth(), getHeight());
                canvas.clipRect(clipRect);

                tintPaint.setStyle(Paint.Style.FILL);
                tintPaint.setARGB(alpha, r, g, b);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, tintPaint);
            }
        }
        else
        {
            width = upArrow.getIntrinsicWidth();
            height = upArrow.getIntrinsicHeight();
            x = (getWidth() - width)/2;
            y = (oneHalf - height)/2;

            upArrow.setBounds(x, y, x + width, y + height);
            upArrow.draw(canvas);

            width = downArrow.getIntrinsicWidth();
            height = downArrow.getIntrinsicHeight();
            x = (getWidth() - width)/2;
            y = oneHalf + (oneHalf - height)/2;

            downArrow.setBounds(x, y, x + width, y + height);
            downArrow.draw(canvas);

            if (currentMoveDirection == Telescope.TEL_NORTH_DIRECTION)
            {
                clipRect.set(0, 0, getWidth(), oneHalf);
                canvas.clipRect(clipRect);

                tintPaint.setStyle(Paint.Style.FILL);
                tintPaint.setARGB(alpha, r, g, b);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, tintPaint);
            }
            else if (currentMoveDirection == Telescope.TEL_SOUTH_DIRECTION)
            {
                clipRect.set(0, oneHalf, getWidth(), getHeight());
                canvas.clipRect(clipRect);

                tintPaint.setStyle(Paint.Style.FILL);
                tintPaint.setARGB(alpha, r, g, b);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, tintPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The superclass still sees every event; every path returns true so the pad keeps
        // receiving the whole gesture.
        super.onTouchEvent(event);

        if (ignoreTouch)
            return true;

        // Masking drops the pointer index so ACTION_POINTER_UP compares as a plain action. Only
        // pointer 0's y is read.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        float y0 = event.getY(0);

        int oneHalf = getHeight()/2;

        int upDir;

        if (isLeftPad)
            upDir = Telescope.TEL_EAST_DIRECTION;
        else
            upDir = Telescope.TEL_NORTH_DIRECTION;

        int downDir;

        if (isLeftPad)
            downDir = Telescope.TEL_WEST_DIRECTION;
        else
            downDir = Telescope.TEL_SOUTH_DIRECTION;

        if (action == MotionEvent.ACTION_DOWN)
        {
            // A press acts only from idle and picks the half under the finger.
            if (currentMoveDirection == Telescope.TEL_NO_DIRECTION)
            {
                if (y0 < (float) oneHalf)
                {
                    if (currentMoveDirection == upDir)
                        return true;

                    if (currentMoveDirection != Telescope.TEL_NO_DIRECTION)
                        scopeController.moveButton(currentMoveDirection, false);

                    currentMoveDirection = upDir;
                }
                else
                {
                    if (currentMoveDirection == downDir)
                        return true;

                    if (currentMoveDirection != Telescope.TEL_NO_DIRECTION)
                        scopeController.moveButton(currentMoveDirection, false);

                    currentMoveDirection = downDir;
                }

                invalidate();
                scopeController.moveButton(currentMoveDirection, true);
            }
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            // Dragging across the midline stops the old direction before starting the new one, so
            // the axis is never sent two directions at once; staying in the same half sends
            // nothing.
            if (y0 < (float) oneHalf)
            {
                if (currentMoveDirection == upDir)
                    return true;

                if (currentMoveDirection != Telescope.TEL_NO_DIRECTION)
                    scopeController.moveButton(currentMoveDirection, false);

                currentMoveDirection = upDir;
            }
            else
            {
                if (currentMoveDirection == downDir)
                    return true;

                if (currentMoveDirection != Telescope.TEL_NO_DIRECTION)
                    scopeController.moveButton(currentMoveDirection, false);

                currentMoveDirection = downDir;
            }

            invalidate();
            scopeController.moveButton(currentMoveDirection, true);
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL)
        {
            if (currentMoveDirection != Telescope.TEL_NO_DIRECTION)
            {
                scopeController.moveButton(currentMoveDirection, false);
                currentMoveDirection = Telescope.TEL_NO_DIRECTION;
                invalidate();
            }
        }

        return true;
    }

    public void setIgnoreTouch(boolean b)
    {
        ignoreTouch = b;
    }
}
