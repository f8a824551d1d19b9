package com.lorratia.skysafari;

import static org.junit.Assert.*;

import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheMainChart() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        assertFalse(((TextView) main.findViewById(R.id.dateTimeLabel)).getText().toString().isEmpty());
    }
}
