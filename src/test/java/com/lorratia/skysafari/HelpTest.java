/*
 * Robolectric tests of the help screens reached from the main chart's help button. They cover the
 * list of pages, local pages loaded as zip_asset URLs with a stylesheet query, and the web view
 * client. The client serves pages and stylesheets, and it routes image links to an image viewer or
 * an alert. The tests also cover the downloaded Links and Night Sky Network event lists, which the
 * app offers only for a United States location fix. A further test checks the red keyboard overlay
 * shown in night vision. Every screen is reached with the helpers at the end of the class: open or
 * tapRow triggers a screen, idles the main looper, and passes it to Phone.nextScreen. rows and
 * rowText read list texts, and shownPage fetches the served HTML through the client.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import com.eldarix.stellaaccess.device.ShadowDecorView;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Appended to every local help page URL, and the asserted URLs include it. The remote link in
     * the Links test carries no such query.
     */
    static final String CSS = "?cssfile=file:///zip_asset/SkyInfo/Onyx-iPad.css";

    @Test
    public void helpListsItsPagesAndOpensOne() throws Exception {
        Activity help = open(Phone.startMainChart().get(), R.id.toolbar_help);
        List<String> rows = rows(help, R.id.helpList_mainList);
        // Only the first five rows are checked in order; the others are checked just for presence,
        // so their order and position are not tested.
        assertEquals(List.of("Introduction", "Basic Concepts", "Local Astronomy Events", "Links", "App Specific Help"),
                rows.subList(0, 5));
        assertTrue(rows.containsAll(List.of("Sky Chart Help", "Settings Help", "Compass Help", "Stella Access, ver 4.4.5", "Email log file")));

        Activity page = tapRow(help, R.id.helpList_mainList, "Introduction");
        assertEquals("file:///zip_asset/Help/Introduction.html" + CSS, shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("Introduction", ((TextView) page.findViewById(R.id.doneTitleBar_title)).getText().toString());
    }

    @Test
    public void webViewServesPagesAndImagesFromTheExpansionData() throws Exception {
        Activity page = tapRow(open(Phone.startMainChart().get(), R.id.toolbar_help), R.id.helpList_mainList, "Search Help");
        WebView web = webView(page);
        assertTrue(shownPage(page).contains("<h1>Search</h1>"));
        // Asking the client for the stylesheet directly returns a response typed text/css.
        WebResourceResponse css = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "file:///zip_asset/SkyInfo/Onyx-iPad.css");
        assertEquals("text/css", css.getMimeType());

        // an image link opens the image viewer; a missing image only says so
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A return of true means the client handles the URL itself. The image viewer's intent
        // carries the path after the zip_asset prefix as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///zip_asset/SkyImages/Horizons/Uluru.png"));
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("SkyImages/Horizons/Uluru.png", image.getDataString());
        // A missing image is also handled, returning true, but it starts no activity. Idling lets
        // the alert show.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///zip_asset/SkyImages/Horizons/Nowhere.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This image is not available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The earlier getNextStartedActivity call already took the viewer's intent, so null here
        // means the missing image started nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void basicConceptsOpensAnArticle() throws Exception {
        Activity list = tapRow(open(Phone.startMainChart().get(), R.id.toolbar_help), R.id.helpList_mainList, "Basic Concepts");
        Activity page = tapRow(list, R.id.helpList_mainList, "The Seasons");
        assertEquals("file:///zip_asset/SkyInfo/BasicConcepts/The Seasons.html" + CSS, shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue(shownPage(page).contains("<h1>The Seasons</h1>"));
    }

    @Test
    public void settingsHelpOpensAPage() throws Exception {
        Activity list = tapRow(open(Phone.startMainChart().get(), R.id.toolbar_help), R.id.helpList_mainList, "Settings Help");
        Activity page = tapRow(list, R.id.helpList_mainList, "Date & Time Help");
        assertEquals("file:///zip_asset/Help/Date & Time.html" + CSS, shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue(shownPage(page).contains("<h1>Date & Time</h1>"));
    }

    @Test
    public void linksAreDownloadedAndOpened() throws Exception {
        Activity links = tapRow(open(Phone.startMainChart().get(), R.id.toolbar_help), R.id.helpList_mainList, "Links");
        // The rows are read only after the background download completes.
        Phone.waitForBackgroundWork("links download");
        assertEquals(List.of("Observing Tips", "Telescope Basics"), rows(links, R.id.helpList_mainList));
        Activity page = tapRow(links, R.id.helpList_mainList, "Telescope Basics");
        // The remote page is loaded as given, without the CSS query.
        assertEquals("http://news.astronomy-app.example/help/skysafari4plus/ios/telescope-basics.html",
                shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void nightSkyNetworkListsLocalEventsByDate() throws Exception {
        Activity events = tapRow(open(Phone.startMainChart().get(), R.id.toolbar_help), R.id.helpList_mainList, "Local Astronomy Events");
        Phone.waitForBackgroundWork("events download");
        List<String> rows = rows(events, R.id.helpList_mainList);
        // this month's and next month's events from today on, each under its date
        String today = String.format("%tF", new java.util.Date());
        assertTrue(rows.get(0).matches("\\d{4}-\\d\\d-\\d\\d") && rows.get(0).compareTo(today) >= 0);
        int party = rows.indexOf("Public Star Party");
        // The row before an event is its date heading, so this asserts that the party falls on the
        // 15th.
        assertTrue(rows.get(party - 1).endsWith("-15"));
        assertEquals("Night Sky Network Credits", rows.get(rows.size() - 1));

        Activity page = tapRow(events, R.id.helpList_mainList, "Public Star Party");
        // The event page is built from an HTML string through loadDataWithBaseURL, so its data is
        // read instead of a loaded URL.
        String html = shadowOf(webView(page)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Public Star Party</h1>"));
        assertTrue(html.contains("<td>" + rows.get(party - 1) + "</td>"));
        assertTrue(html.contains("<td>Valley Amateur Astronomers</td>"));
        // The address goes into the map link's query unencoded, spaces and comma included.
        assertTrue(html.contains("<a href=\"http://maps.google.com/maps?q=100 Park Road Springfield, PA\">Map It</a>"));

        Activity credits = tapRow(events, R.id.helpList_mainList, "Night Sky Network Credits");
        assertTrue(shownPage(credits).contains("<h1>Night Sky Network</h1>"));
    }

    @Test
    public void nightSkyNetworkIsOfferedOnlyInTheUnitedStates() throws Exception {
        // main is held outside the try, so the finally block can restore the home fix on the same
        // activity.
        SkySafariActivity main = Phone.startMainChart().get();
        try {
            // the phone's next fix is in Toronto
            fix(main, 43.65, -79.38);
            List<String> rows = rows(open(main, R.id.toolbar_help), R.id.helpList_mainList);
            assertTrue(rows.contains("Links"));
            assertFalse(rows.contains("Local Astronomy Events"));
        } finally {
            // the app keeps a fix for ten minutes: back home, for the tests that follow
            main.settings.getCurrentLocation(main, true);
            fix(main, Phone.PHONE_LATITUDE, Phone.PHONE_LONGITUDE);
        }
    }

    /**
     * Simulates a GPS fix on the activity's LocationManager shadow, then idles the main looper so
     * location listeners receive it before the caller continues.
     */
    static void fix(Activity activity, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nightVisionCoversTheSoftKeyboardInRed() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        // Night vision is switched on by the toolbar button, and the finally block clicks it again
        // to switch it back off.
        main.findViewById(R.id.toolbar_nightvision).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Activity search = open(main, R.id.toolbar_search);
            ShadowWindowManagerImpl windows = Shadow.extract(search.getWindowManager());
            // The number of windows before the keyboard appears; the overlay is expected to be
            // added at exactly this index.
            int shown = windows.getViews().size();
            // A 200-pixel keyboard gives an overlay of the same height, anchored to the bottom.
            // FLAG_NOT_TOUCHABLE lets touches pass through the overlay to the keyboard below.
            keyboard(search, 200);
            assertEquals(shown + 1, windows.getViews().size());
            View overlay = windows.getViews().get(shown);
            WindowManager.LayoutParams place = (WindowManager.LayoutParams) overlay.getLayoutParams();
            assertEquals(200, place.height);
            assertEquals(Gravity.BOTTOM, place.gravity);
            assertTrue((place.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
            // The red comes from the background of the overlay's first child, compared with the
            // keyboard_overlay colour resource.
            assertEquals(search.getResources().getColor(R.color.keyboard_overlay),
                    ((ColorDrawable) ((ViewGroup) overlay).getChildAt(0).getBackground()).getColor());
            // A keyboard height of 0 removes the overlay again, restoring the earlier window
            // count.
            keyboard(search, 0);
            assertEquals(shown, windows.getViews().size());
        } finally {
            main.findViewById(R.id.toolbar_nightvision).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void keyboard(Activity activity, int height) {
        // After setting the keyboard height, the looper is advanced a second so any delayed work
        // reacting to the new height runs.
        ShadowDecorView.softKeyboard(activity, height);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the button and sets up the activity it starts. */
    static Activity open(Activity from, int buttonId) throws Exception {
        // Idling before next lets the click's posted work start the new activity.
        from.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(from);
    }

    static Activity next(Activity from) throws Exception {
        return Phone.nextScreen(from).get();
    }

    /** The main texts of the rows of the screen's list. */
    static List<String> rows(Activity screen, int listId) {
        // Each row is built afresh with a null convertView and read through rowText. A row with
        // none of the known text ids contributes "".
        ListView list = screen.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            texts.add(rowText(list.getAdapter().getView(k, null, list)));
        }
        return texts;
    }

    /** Taps the row of the screen's list that shows this text; returns the activity it starts. */
    static Activity tapRow(Activity screen, int listId, String text) throws Exception {
        ListView list = screen.findViewById(listId);
        // The first row with exactly this text is tapped; if there is none, indexOf gives -1 and
        // the assertion fails, naming the text.
        int k = rows(screen, listId).indexOf(text);
        assertTrue("no row " + text, k >= 0);
        // The index k is passed as both the position and the id, not the adapter's own item id.
        list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
        shadowOf(Looper.getMainLooper()).idle();
        return next(screen);
    }

    static String rowText(View row) {
        // The first of these ids present in the row wins, so the order matters for a row holding
        // more than one.
        for (int id : new int[] { R.id.simpleDisclosureRow_mainText, R.id.listSection_mainText,
                R.id.objectListRow_mainText, R.id.mainSettingsRow_mainText }) {
            TextView t = row.findViewById(id);
            if (t != null) return t.getText().toString();
        }
        return "";
    }

    static WebView webView(Activity page) {
        // The page must be a WebViewActivity; any other activity throws ClassCastException.
        return ((WebViewActivity) page).webView;
    }

    /** The page the web view shows: what its client hands the web view for the loaded URL. */
    static String shownPage(Activity page) throws Exception {
        WebView web = webView(page);
        // The last loaded URL includes the CSS query, and the client must still answer it with
        // text/html, whose bytes are decoded as UTF-8.
        WebResourceResponse r = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("text/html", r.getMimeType());
        return new String(r.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
