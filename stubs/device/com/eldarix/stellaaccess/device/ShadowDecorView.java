/*
 * Stands in for the phone's soft keyboard (part of the device, stubs/device). Robolectric has no
 * input method, and its views report the whole display as their window's visible frame. On a
 * phone, an open soft keyboard covers the bottom of the screen and the window's visible frame
 * (View.getWindowVisibleDisplayFrame) ends above it. This shadow of a window's root view
 * (DecorView) takes the open keyboard off the bottom of that frame.
 */
package com.eldarix.stellaaccess.device;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
public class ShadowDecorView extends ShadowViewGroup {

    private int softKeyboardHeight;

    @Implementation
    @Override
    protected void getWindowVisibleDisplayFrame(Rect outRect) {
        super.getWindowVisibleDisplayFrame(outRect);
        outRect.bottom -= softKeyboardHeight;
    }

    /**
     * The soft keyboard opens over the activity's window, height pixels tall, or closes (0); the
     * window is laid out again, as the phone does.
     */
    public static void softKeyboard(Activity activity, int height) {
        View decor = activity.getWindow().getDecorView();
        ShadowDecorView shadow = Shadow.extract(decor);
        shadow.softKeyboardHeight = height;
        decor.requestLayout();
    }
}
