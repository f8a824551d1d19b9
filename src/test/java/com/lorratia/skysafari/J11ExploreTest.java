package com.lorratia.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import com.eldarix.stellaaccess.device.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J11ExploreTest {
    @Test
    public void explore() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        main.findViewById(R.id.toolbar_nightvision).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("NV " + SkySafariActivity.isNightVision());
        Activity search = HelpTest.open(main, R.id.toolbar_search);
        System.out.println("overlay " + ((CustomTitleActivity) search).keyboardOverlay);
        View decor = search.getWindow().getDecorView();
        Rect r = new Rect();
        decor.getWindowVisibleDisplayFrame(r);
        System.out.println("frame " + r + " decor " + decor.getWidth() + "x" + decor.getHeight());
        System.out.println("views " + org.robolectric.shadows.ShadowWindowManagerImpl.class);
        Object ai = org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo");
        System.out.println("ai " + ai);
        Object vri = org.robolectric.util.ReflectionHelpers.getField(ai, "mViewRootImpl");
        for (java.lang.reflect.Field f : vri.getClass().getDeclaredFields()) if (f.getType().getName().contains("Frames") || f.getType() == Rect.class) System.out.println("vri field " + f.getName() + " " + f.getType());
        search.getWindowManager();
        android.view.WindowManager wm = search.getWindowManager();
        System.out.println("wm " + wm.getClass() + " " + org.robolectric.shadow.api.Shadow.extract(wm).getClass());
    }
}
