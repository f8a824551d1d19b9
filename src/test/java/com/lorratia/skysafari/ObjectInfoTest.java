/*
 * Robolectric tests that drive the Object Info screen and check its rows, its Center, Orbit, GoTo
 * and Align buttons, its description page and its Observe menu. The screen is reached either from
 * the chart's info toolbar button or through Search via info(). info() keeps the chart and Search
 * controllers in fields, so one test can open several objects over the same paused chart.
 * backToChart() then lets Search finish and resumes the chart, as returning from Object Info does,
 * before the test checks chart or scope state. Description tests call the page's WebViewClient
 * directly to read what it serves for a URL.
 */
package com.lorratia.skysafari;

import static com.lorratia.skysafari.SearchTest.alertMessage;
import static com.lorratia.skysafari.SearchTest.opened;
import static com.lorratia.skysafari.SearchTest.rowText;
import static com.lorratia.skysafari.SearchTest.search;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import com.eldarix.stellaaccess.device.Phone;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ObjectInfoTest {

    /**
     * Chart controller shared by info() and backToChart() within one test;
     * goToAndAlignMoveTheConnectedScope sets it itself so its scope connection is reused.
     */
    private ActivityController<SkySafariActivity> main;
    /**
     * Search controller under the current Object Info; once it is finishing, the next info() opens
     * a new one.
     */
    private ActivityController<SearchActivity> search;

    /** Object Info of a named object, reached through Search with the main chart paused below. */
    private ObjectInfoActivity info(String name) throws Exception {
        // The chart is started only once per test, so a second info() call reuses it.
        if (main == null)
            main = Phone.startMainChart();
        // A fresh Search is opened when there is none yet or when backToChart() left the previous
        // one finishing.
        if (search == null || search.get().isFinishing()) {
            main.get().findViewById(R.id.toolbar_search).performClick();
            search = opened(main.get());
            // Pausing the chart keeps it beneath Search as in the real stack; backToChart()
            // resumes it.
            main.pause();
        }
        // The cast holds only when the name leads straight to Object Info.
        return (ObjectInfoActivity) search(search.get(), name).get();
    }

    /** Back from Object Info to the main chart, as its pop-to does: the search screen closes itself. */
    private void backToChart() throws Exception {
        // Cycling Search through pause and resume is what makes it notice the pop-to and finish
        // itself, which the assertion then confirms.
        search.pause().resume();
        assertTrue(search.get().isFinishing());
        main.resume();
        // Three seconds of main-looper time let work posted after the chart resumes run before the
        // caller reads chart or scope state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Returns the button's label, or null when it is not VISIBLE (GONE or INVISIBLE alike), so
     * tests can assert a hidden button with assertNull.
     */
    private static String button(Activity info, int id) {
        Button b = (Button) info.findViewById(id);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
    }

    @Test
    public void toolbarInfoShowsTheSelectedObject() throws Exception {
        // A chart of its own, not through info(), so the shared fields stay unused here.
        SkySafariActivity chart = Phone.startMainChart().get();
        chart.findViewById(R.id.toolbar_info).performClick();
        Activity info = opened(chart).get();
        ListView rows = (ListView) info.findViewById(R.id.objectInfo_mainList);
        StringBuilder all = new StringBuilder();
        // Rows are joined with newlines so the regexes below can check the order of rows as well
        // as their contents.
        for (int r = 0; r < rows.getAdapter().getCount(); r++)
            all.append(rowText(rows, r)).append('\n');
        String page = all.toString();
        // the chart starts with the Sun selected
        assertTrue(page, page.startsWith("Description |\nType | Star |\nConstellation | "));
        // The ranges (-26.7x or -26.8x magnitude, 0.98x to 1.01x AU) let the check pass whatever
        // date the test runs on.
        assertTrue(page, page.matches("(?s).*\nVisual Magnitude \\| -26\\.[78]\\d \\|\nDistance \\| (0\\.98|0\\.99|1\\.0[01])\\d AU \\|\n.*"));
        assertTrue(page, page.matches("(?s).*\nPosition \\|\nDate \\| .*\nRight Ascension \\| \\d\\dh \\d\\dm .*\nAltitude \\| .*"));
        // The pattern ends in a newline with nothing after it, so Set Time must be the last row.
        assertTrue(page, page.matches("(?s).*\nRise Time \\| \\d\\d:\\d\\d [AP]M \\|\nTransit Time \\| \\d\\d:\\d\\d [AP]M \\|\nSet Time \\| \\d\\d:\\d\\d [AP]M \\|\n"));
        assertEquals("Center", button(info, R.id.objectInfo_centerBtn));
        assertEquals("Orbit", button(info, R.id.objectInfo_goToBtn));
        // With no scope connected the go-to button reads Orbit and Align stays hidden; the scope
        // test below expects GoTo and Align once connected.
        assertNull(button(info, R.id.objectInfo_alignBtn));
    }

    @Test
    public void centerButtonCentresTheChartOnTheObject() throws Exception {
        ObjectInfoActivity vega = info("Vega");
        vega.findViewById(R.id.objectInfo_centerBtn).performClick();
        // Center closes Object Info by itself before the chart is resumed.
        assertTrue(vega.isFinishing());
        backToChart();
        MutableDouble lon = new MutableDouble(), lat = new MutableDouble();
        // The selected object's longitude and latitude are computed in the chart's current
        // coordinate system, the same one the chart center uses.
        SkyChart.getObjectCoordinates(SkyChart.getSelectedObject().cSkyObjectPtr, SkyChart.getCoordinates(), lon, lat);
        assertEquals(lat.value, SkyChart.getCenterLatitude(), 1e-3);
        // Taking the sine of half the difference makes longitudes a full turn apart equal: a
        // difference of 2π gives sin(π), about 0.
        assertEquals(0, Math.sin((lon.value - SkyChart.getCenterLongitude()) / 2), 1e-3);
    }

    @Test
    public void orbitButtonFliesToTheObject() throws Exception {
        ObjectInfoActivity saturn = info("Saturn");
        assertNull(button(saturn, R.id.objectInfo_alignBtn));
        saturn.findViewById(R.id.objectInfo_goToBtn).performClick();
        backToChart();
        // Orbit leaves the chart in orbit mode with Saturn as its home object.
        assertTrue(SkyChart.inOrbitMode());
        assertEquals("Saturn", SkyChart.getHomeObjectID().name);
    }

    @Test
    public void goToAndAlignMoveTheConnectedScope() throws Exception {
        // The chart is started here rather than in info(), so the scope connected on it is the one
        // info() later reuses.
        main = Phone.startMainChart();
        main.get().findViewById(R.id.toolbar_scope).performClick();
        // Idling lets the scope controls come up before Connect is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.scopeControl_connect).performClick();
        // The connection completes on background work, which must end before isTelescopeOpen can
        // report it.
        Phone.waitForBackgroundWork("connecting the scope");
        assertTrue(Telescope.isTelescopeOpen());

        ObjectInfoActivity polaris = info("Polaris");
        assertEquals("GoTo", button(polaris, R.id.objectInfo_goToBtn));
        polaris.findViewById(R.id.objectInfo_goToBtn).performClick();
        backToChart();
        // Forty seconds of looper time give the slew time to finish before the scope position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertScopeAt(2.530, 89.264);

        ObjectInfoActivity dubhe = info("Dubhe");
        assertEquals("Align", button(dubhe, R.id.objectInfo_alignBtn));
        dubhe.findViewById(R.id.objectInfo_alignBtn).performClick();
        backToChart();
        // The Align confirmation appears only after returning to the chart.
        assertEquals("Are you sure you want to align on\nDubhe?", alertMessage());
        Phone.clickButton(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), "Align");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertScopeAt(11.062, 61.751);
    }

    /** The scope's position read by the chart (J2000, hours and degrees); allowance for precession. */
    private static void assertScopeAt(double raHours, double decDegrees) {
        // Declination is compared in degrees with half a degree of slack for precession.
        assertEquals(decDegrees, Math.toDegrees(Telescope.getTelescopeDec()), 0.5);
        // The RA error in hours is turned into degrees (×15), halved inside a sine and scaled by
        // cos(dec) to measure it as sky distance. At dec 89.264° cos is about 0.0128, so the RA
        // may be off by about three hours and still pass, while near the equator the limit is
        // under a degree.
        assertEquals(0, Math.sin(Math.toRadians((raHours - Math.toDegrees(Telescope.getTelescopeRA()) / 15) * 15) / 2)
                * Math.cos(Math.toRadians(decDegrees)), 0.005);
    }

    @Test
    public void descriptionButtonShowsThePageFromTheExpansionData() throws Exception {
        ObjectInfoActivity vega = info("Vega");
        vega.findViewById(R.id.objectInfo_descriptionBtn).performClick();
        Activity description = opened(vega).get();
        WebView web = findWebView(description.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///zip_asset/SkyInfo/Stars/Vega.html?cssfile=file:///zip_asset/SkyInfo/Onyx.css", url);
        // The shadow only records the loaded URL, so the page content is obtained by calling the
        // client's interception, which serves the zip assets.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("Vega is the brightest star of Lyra."));
        WebResourceResponse css = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "file:///zip_asset/SkyInfo/Onyx.css");
        assertEquals("text/css", css.getMimeType());
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null when there is
     * none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }

    @Test
    public void imageLinkOfADescriptionOpensTheImage() throws Exception {
        ObjectInfoActivity saturn = info("Saturn");
        saturn.findViewById(R.id.objectInfo_descriptionBtn).performClick();
        Activity description = opened(saturn).get();
        WebView web = findWebView(description.getWindow().getDecorView());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = new String(client.shouldInterceptRequest(web, shadowOf(web).getLastLoadedUrl()).getData().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(page.contains("<a href=\"../images/Saturn.jpg\">"));
        // True means the client handled the image link itself instead of letting the WebView
        // navigate, and it opens the image viewer.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///zip_asset/SkyInfo/images/Saturn.jpg"));
        ImageViewActivity viewer = (ImageViewActivity) opened(description).get();
        BitmapDrawable image = (BitmapDrawable) viewer.imageView.getDrawable();
        assertEquals(160, image.getBitmap().getWidth());
        assertEquals(100, image.getBitmap().getHeight());
    }

    @Test
    public void missingImageShowsAnAlert() throws Exception {
        ObjectInfoActivity saturn = info("Saturn");
        saturn.findViewById(R.id.objectInfo_descriptionBtn).performClick();
        Activity description = opened(saturn).get();
        WebView web = findWebView(description.getWindow().getDecorView());
        // A link to an image that isn't in the data is still consumed (true), but it only raises
        // an alert.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///zip_asset/SkyInfo/images/Titan.jpg"));
        assertTrue(alertMessage().startsWith("This image is only available with the Pro and Plus versions"));
        // No screen is started for the missing image.
        assertNull(opened(description));
    }

    @Test
    public void observeMenuOffersObservationsAndLists() throws Exception {
        ObjectInfoActivity vega = info("Vega");
        vega.findViewById(R.id.objectInfo_observeBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Exactly three items, in the order ObservingListsTest's item indexes rely on.
        assertEquals(3, menu.getMenu().size());
        assertEquals("Show Observations", menu.getMenu().getItem(0).getTitle());
        assertEquals("Create New Observation", menu.getMenu().getItem(1).getTitle());
        assertEquals("Add To Observing List", menu.getMenu().getItem(2).getTitle());
        MenuItem show = menu.getMenu().getItem(0);
        // performIdentifierAction runs the item as a tap would.
        menu.getMenu().performIdentifierAction(show.getItemId(), 0);
        Activity observations = opened(vega).get();
        assertTrue(observations instanceof AllObservationsActivity);
        // With nothing recorded, the observations screen shows a single placeholder row.
        assertEquals("There are no observations of Vega |",
                rowText((ListView) observations.findViewById(R.id.objectList_mainList), 0));
    }
}
