/*
 * Paints a coloured, non-touchable strip over the bottom area of the screen that the window's
 * visible frame no longer covers. Every layout change of the decor view triggers checkPopupWindow.
 * It measures the gap and shows or resizes the strip, or, once the gap is gone, schedules a single
 * delayed hide. destroy must be called when the owning activity goes away, to detach the listener
 * and dismiss the popup.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardOverlay {
    private PopupWindow mPopupWindow;
    private View mRootLayout;
    /**
     * Set while a HidePopupRunnable is queued, so repeated zero-gap checks queue only one hide.
     */
    private boolean pendingHide;

    private Runnable HidePopupRunnable = new Runnable() {
        public void run() {
            // Cleared first so that a later zero-gap check can queue a fresh hide.
            pendingHide = false;
            mPopupWindow.dismiss();
        }
    };

    private Runnable CheckPopupWindowRunnable = new Runnable() {
        public void run() {
            checkPopupWindow();
        }
    };

    View.OnLayoutChangeListener LayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {

            checkPopupWindow();

            // Check again several times over the next half second, in case the keyboard
            // is still animating when the layout change arrives.

            mRootLayout.postDelayed(CheckPopupWindowRunnable, 10);
            mRootLayout.postDelayed(CheckPopupWindowRunnable, 20);
            mRootLayout.postDelayed(CheckPopupWindowRunnable, 50);
            mRootLayout.postDelayed(CheckPopupWindowRunnable, 100);
            mRootLayout.postDelayed(CheckPopupWindowRunnable, 200);
            mRootLayout.postDelayed(CheckPopupWindowRunnable, 500);
        }
    };

    public KeyboardOverlay(Activity activity) {
        View overlay = new View(activity);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(activity.getResources().getColor(R.color.keyboard_overlay));
        // Starts at height 0 and is not focusable, so it does not take input focus from the
        // activity. The real height is set on each show.
        mPopupWindow = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, 0, false);
        // Touches pass through to the window below the strip.
        mPopupWindow.setTouchable(false);
        mRootLayout = activity.getWindow().getDecorView();

        mRootLayout.addOnLayoutChangeListener(LayoutChangeListener);

        pendingHide = false;
    }

    public void destroy() {
        mRootLayout.removeOnLayoutChangeListener(LayoutChangeListener);
        mPopupWindow.dismiss();
    }

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) mRootLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * The gap in pixels between the display height and the bottom of the visible frame. For a
     * display 1920 high whose visible frame ends at 1100, this gives 1920 - 1100 = 820. A result
     * of 0 or less means nothing covers the bottom.
     */
    private int getHeightDifference() {
        Rect r = new Rect();
        mRootLayout.getWindowVisibleDisplayFrame(r);
        return getScreenHeight() - r.bottom;
    }

    private void showPopupWindow(int height) {
        // Showing cancels any pending hide, so a hide queued while the keyboard was closing
        // cannot remove the overlay.
        mRootLayout.removeCallbacks(HidePopupRunnable);
        pendingHide = false;

        if (mPopupWindow.isShowing()) {
            // Most of the repeated checks after a layout change find the same height and stop
            // here.
            if (mPopupWindow.getHeight() == height) {
                return;
            }
            // PopupWindow.setHeight does not resize a popup that is already on screen, so a new
            // height means dismissing it and showing it again.
            mPopupWindow.dismiss();
        }

        mPopupWindow.setHeight(height);
        mPopupWindow.showAtLocation(mRootLayout, Gravity.BOTTOM, 0, 0);
    }

    private void checkPopupWindow() {
        int difference = getHeightDifference();

        if (difference > 0) {
            // showPopupWindow resizes a strip that is already showing when the height changes.
            showPopupWindow(difference);
        } else {
            if (mPopupWindow.isShowing()) {
                if (!pendingHide) {

                    pendingHide = true;

                    // Hide the overlay after a short delay, so that several layout changes
                    // in a row only hide it once.

                    mRootLayout.postDelayed(HidePopupRunnable, 250);
                }
            }
        }
    }
}
