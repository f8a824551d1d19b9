package com.lorratia.skysafari;

import static com.lorratia.skysafari.SettingsScreensTest.*;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J9ProbeTest {
    @Test
    public void probe() throws Exception {
        SettingsMainActivity settings = startSettings();
        Object[][] cases = {
            {"Coordinates", R.id.settingsCoordinates_setFieldWidth},
            {"Horizon and Sky", R.id.settingsHorizonAndSky_horizonAltitude},
            {"Solar System", R.id.settingsSolarSystem_magnitudeLimit},
            {"Solar System", R.id.settingsSolarSystem_planetMagnification},
            {"Solar System", R.id.settingsSolarSystem_moonMagnification},
            {"Stars", R.id.settingsStars_setMagnitudeLimit},
            {"Stars", R.id.settingsStars_setNameDensity},
            {"Stars", R.id.settingsStars_setSymbolSize},
            {"Stars", R.id.settingsStars_setColorIntensity},
            {"Deep Sky", R.id.settingsDeepSky_setMagLimit},
            {"Deep Sky", R.id.settingsDeepSky_setIntensity},
            {"Deep Sky", R.id.settingsDeepSky_setNameDensity},
            {"Milky Way", R.id.settingsMilkyWay_setIntensity},
            {"Constellations", R.id.settingsConstellations_setIntensity},
        };
        for (Object[] c : cases) {
            try {
                Activity screen = openRow(settings, R.id.mainSettings_mainList, (String) c[0]);
                int id = (Integer) c[1];
                String before = text(screen, id);
                int coords = SkyChart.getCoordinates();
                Activity live = open(screen.findViewById(id));
                String l1 = text(live, R.id.liveAdjust_propertyNameLabel) + " " + text(live, R.id.liveAdjust_propertyValueLabel) + " coords=" + SkyChart.getCoordinates();
                drag(live, 0.3f);
                String l2 = text(live, R.id.liveAdjust_propertyValueLabel);
                drag(live, 1.0f);
                String l3 = text(live, R.id.liveAdjust_propertyValueLabel);
                back();
                String after = text(screen, id);
                back();
                System.out.println("PROBE " + c[0] + " | " + before + " | " + l1 + " | 0.3->" + l2 + " | 1.0->" + l3 + " | " + after + " | sub=" + subtext(settings, (String) c[0]) + " coords " + coords + "->" + SkyChart.getCoordinates());
            } catch (Throwable t) {
                System.out.println("PROBE " + c[0] + " FAILED " + t);
                t.printStackTrace(System.out);
                return;
            }
        }
    }
}
