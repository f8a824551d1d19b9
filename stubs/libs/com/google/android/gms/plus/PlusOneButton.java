// Stand-in for com.google.android.gms.plus.PlusOneButton of Google+ (play-services-plus), whose
// service is gone: an empty button area.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // There is no +1 service to count the page at url.
    public void initialize(String url, int activityRequestCode) {
    }
}
