/*
 * Downloads an XML event calendar for the device's sky-chart location, covering the current and
 * the next month. It parses the calendar into one flat list of section headers and event rows,
 * shows that list, and opens a generated HTML page for a tapped event. onCreate creates the empty
 * events list and starts EventDownloader, whose background step runs loadEvents. loadEvents drives
 * NSNContentHandler, which appends rows to the shared events list and sets validDocument when a
 * document begins. onPostExecute then appends a spacer row and a credits row and attaches
 * EventListAdapter, or it shows one of two alerts. List row positions equal indices into events,
 * so the adapter and onItemClick read the same entries.
 */
package com.lorratia.skysafari;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NightSkyNetworkActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener
{
    /**
     * Request URL for the month being loaded; each pass of the loop in loadEvents rebuilds it.
     */
    String urlStr;
    /**
     * Flat list mixing section headers, event items and the trailing spacer and credits rows. The
     * parser fills it on the background thread, and the UI thread reads it only after
     * onPostExecute.
     */
    ArrayList<NSNEvent> events;
    ListView mainList;
    SSProgressDialog progressDialog;
    /**
     * Today's date as zero-padded year-month-day, so that plain string comparison orders dates the
     * same way as calendar order.
     */
    String currentDateStr;
    /**
     * The event whose element is open, or null while a skipped event's children are being read.
     */
    NSNEvent currentEvent;
    /**
     * Text collected for the element currently being read; startElement and endElement both empty
     * it.
     */
    StringBuffer xmlString;
    /**
     * Start date of the last accepted event; a new section header is inserted whenever an accepted
     * event's start date differs from it.
     */
    String lastStartDate;
    /**
     * ID of the last accepted event; an event with the same ID as the one just before it is
     * skipped.
     */
    String lastEventID;
    /**
     * Set by startDocument; lets onPostExecute tell "no matching events" apart from "nothing could
     * be downloaded or parsed".
     */
    boolean validDocument;

    /**
     * Builds the query suffix that points a bundled help page at the stylesheet matching the
     * current night-vision setting.
     */
    static String getCSSFileString()
    {
        // Pass the proper CSS file to the web-view.
        return SkySafariActivity.isNightVision() ? "?cssfile=file:///zip_asset/SkyInfo/NightVision-iPad.css" : "?cssfile=file:///zip_asset/SkyInfo/Onyx-iPad.css";
    }

    /**
     * Runs on the background thread. Each month's results are appended to events in download
     * order.
     */
    private void loadEvents()
    {
        // Cleared so that the first accepted event always opens a new section header.
        lastStartDate = null;

        Date currentDate = new Date();
        // Date's getters give years since 1900 and zero-based months, hence the +1 and +1900
        // adjustments below.
        int day = currentDate.getDate();
        int month = currentDate.getMonth() + 1;
        int year = currentDate.getYear() + 1900;

        // Zero padding keeps the lexical order correct. For example, day 9 becomes "09", so
        // "-03-09" sorts before "-03-15". Without padding, "-3-9" would sort after "-3-15".
        currentDateStr = String.format("%d-%02d-%02d", year, month, day);

        Settings settings = new Settings(this, false);
        settings.readFromDefaults();

        // Download events for this and next month.
        for (int i = 0; i < 2; i++)
        {
            // Latitude and longitude are converted from radians to degrees. Locale.US forces a dot
            // as the decimal separator whatever the device locale is.
            urlStr = String.format(Locale.US, "http://nightsky.jpl.nasa.gov/event-calendar-xml.cfm?Latitude=%f&Longitude=%f&Month=%d&Year=%d",
                    AstroLib.RAD_TO_DEG(SkyChart.getLatitude()), AstroLib.RAD_TO_DEG(SkyChart.getLongitude()), month, year);

            try
            {
                try
                {
                    // Sets the system property that names the SAX2 driver class before the parser
                    // is created.
                    System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver" );

                    SAXParserFactory parseFactory = SAXParserFactory.newInstance();
                    SAXParser xmlParser = parseFactory.newSAXParser();
                    XMLReader xmlIn = xmlParser.getXMLReader();
                    // A new handler is created for each month, but it writes to activity fields.
                    // Events therefore accumulate across both months, and lastStartDate and
                    // lastEventID carry over, so the next month can continue the previous section.
                    xmlIn.setContentHandler(new NSNContentHandler());

                    URL url = new URL(urlStr);
                    URLConnection xmlConn = url.openConnection();
                    InputStreamReader xmlStream = new InputStreamReader(xmlConn.getInputStream());
                    BufferedReader xmlBuff = new BufferedReader(xmlStream);

                    // Blocks until the document ends; the handler callbacks fill events as
                    // elements arrive.
                    xmlIn.parse(new InputSource(xmlBuff));
                }
                catch (SAXException se)
                {
                    // An SAXException exception probably indicates an invalid or empty document.
                    Log.e("NightSkyNetworkActivity", "SAX Error " + se.getMessage());
                }
                catch (IOException ie)
                {
                    // An IOException probably means we were unable to connect to the internet.
                    Log.e("NightSkyNetworkActivity", "Input Error " + ie.getMessage());
                }
                catch (Exception oe)
                {
                    // Errors are only logged, and the loop still goes on to the next month. Rows
                    // added before a mid-document failure stay in events.
                    Log.e("NightSkyNetworkActivity", "Unspecified Error " + oe.getMessage());
                }
            }
            catch (Exception e)
            {
                events.clear();
                e.printStackTrace();
            }

            // Advances one month, wrapping December to January: month 12 of year Y becomes month 1
            // of year Y+1.
            if (month == 12)
            {
                month = 1;
                year++;
            }
            else
            {
                month++;
            }
        }
    }

    /**
     * onPreExecute shows a spinner on the UI thread, doInBackground downloads and parses, and
     * onPostExecute builds the list or reports the outcome.
     */
    private class EventDownloader extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... object)
        {
            loadEvents();
            // The result is always TRUE; onPostExecute decides what to show from events and
            // validDocument instead.
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }

            // Runs when parsing produced any rows. The blank section row separates the events from
            // the credits row at the bottom.
            if (events.size() > 0)
            {
                // Add an empty section entry for margin.
                NSNEvent sectionEvent = new NSNEvent();
                sectionEvent.type = NSNEvent.SECTION_ENTRY;
                sectionEvent.title = "";
                events.add(sectionEvent);

                NSNEvent creditsEvent = new NSNEvent();
                creditsEvent.type = NSNEvent.CREDITS_ENTRY;
                creditsEvent.title = "Night Sky Network Credits";
                events.add(creditsEvent);

                ListAdapter adapter = new EventListAdapter();
                mainList.setAdapter(adapter);
            }
            else if (validDocument)
            {
                // Display a simple alert saying no events were found.
                Utility.showAlert(NightSkyNetworkActivity.this, "Night Sky Network", "No events were found for your location.", null);
            }
            else
            {
                // No document ever started parsing for either month, such as when both downloads
                // failed.
                Utility.showAlert(NightSkyNetworkActivity.this, "Night Sky Network", "Unable to retrieve events.\n\nPlease check your internet access or try again later.", null);
            }
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = new SSProgressDialog(NightSkyNetworkActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the list cannot be used until loading has finished.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Retrieving Events...");
            progressDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (SkySafariActivity.hasAnalytics())
        {
            ParseAnalytics.trackEventInBackground("NightSkyNetwork");
        }

        // Must exist before the task starts, because the parser appends to it from the background
        // thread.
        events = new ArrayList<NSNEvent>();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.help_list);

        // Started before mainList is looked up. This works because onPostExecute runs on the UI
        // thread and cannot run until onCreate returns.
        new EventDownloader().execute();

        mainList = (ListView)findViewById(R.id.helpList_mainList);
        mainList.setOnItemClickListener(this);
        Utility.removeOverscroll(mainList);
        mainList.setDivider(null);

        Utility.colorize(mainList.getRootView(), true, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int row, long id)
    {
        // The row index maps straight into events because the adapter shows every entry
        // one-to-one.
        NSNEvent event = events.get(row);

        if (event.type == NSNEvent.CREDITS_ENTRY)
        {
            // The credits row opens a bundled help page styled by getCSSFileString.
            String urlStr = "file:///zip_asset/Help/Night Sky Network.html" + getCSSFileString();

            Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
            startActivity(intent);
        }
        else
        {
            // Relative stylesheet name for the generated page. For example, night vision on a
            // tablet gives "./NightVision-iPad.css", and the other mode on a phone gives
            // "./Onyx.css".
            StringBuffer cssString = new StringBuffer("./");
            if (SkySafariActivity.isNightVision())
            {
                cssString.append("NightVision");
            }
            else
            {
                cssString.append("Onyx");
            }
            if (SkySafariActivity.isRunningOnTablet(this))
            {
                cssString.append("-iPad");
            }
            cssString.append(".css");

            String dateStr;
            // A single-day event shows one date; otherwise the page shows "start to end".
            if (event.startDate.equals(event.endDate))
            {
                dateStr = htmlText(event.startDate);
            }
            else
            {
                dateStr = String.format("%s to %s", htmlText(event.startDate), htmlText(event.endDate));
            }

            String mapLink = "";
            // An address counts as a street address only if it starts with a digit, so "12 Main
            // St" qualifies but "Park entrance" does not.
            boolean hasAddress = valid(event.locationAddress) && Character.isDigit(event.locationAddress.charAt(0));

            // The map query prefers street address, city and state. It falls back to the location
            // name with coordinates, and otherwise leaves the map link empty.
            if (hasAddress && valid(event.locationCity) && valid(event.locationState))
            {
                mapLink = String.format("<a href=\"http://maps.google.com/maps?q=%s %s, %s\">Map It</a>",
                        htmlText(event.locationAddress), htmlText(event.locationCity), htmlText(event.locationState));
            }
            else if (valid(event.locationLatitude) && valid(event.locationLongitude))
            {
                mapLink = String.format("<a href=\"http://maps.google.com/maps?q=%s@%s,%s\">Map It</a>",
                    htmlText(event.locationName), htmlText(event.locationLatitude), htmlText(event.locationLongitude));
            }

            String locationStr = null;
            // The location block is built if any of the name, address, city or state fields is
            // non-null. Missing parts pass through htmlText, which renders null as the text
            // "null".
            if (event.locationName != null || event.locationAddress != null || event.locationCity != null || event.locationState != null)
            {
                // The street line is left out when the address is empty.
                if (event.locationAddress != null && event.locationAddress.length() > 0)
                {
                    locationStr = String.format("%s<br>%s<br>%s, %s %s<br>%s", htmlText(event.locationName), htmlText(event.locationAddress),
                            htmlText(event.locationCity), htmlText(event.locationState), htmlText(event.locationZip), mapLink);
                }
                else
                {
                    locationStr = String.format("%s<br>%s, %s %s<br>%s", htmlText(event.locationName),
                            htmlText(event.locationCity), htmlText(event.locationState), htmlText(event.locationZip), mapLink);
                }
            }

            // The event page link is added for every event, whether or not an URL was parsed.
            String eventLink = String.format("<a href=\"%s\">Event Web Page</a>", htmlText(event.eventURL));

            StringBuffer str = new StringBuffer();
            str.append("<html>");
            str.append("<head>");
            str.append(String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\"/>", cssString.toString()));
            str.append("</head>");
            str.append(String.format("<div align=\"center\"><b><h1>%s</h1></b></div>", htmlText(event.title)));
            str.append("<table border=\"0\" cellpadding=\"4\">");
            str.append("<tr>");
            str.append("<td align=\"right\">Date:</td>");
            str.append(String.format("<td>%s</td>", dateStr));
            str.append("</tr>");
            if (valid(event.startTime))
            {
                str.append("<tr>");
                str.append("<td align=\"right\">Time:</td>");
                str.append(String.format("<td>%s</td>", htmlText(event.startTime)));
                str.append("</tr>");
            }
            if (valid(event.clubName))
            {
                str.append("<tr>");
                str.append("<td align=\"right\">Club:</td>");
                str.append(String.format("<td>%s</td>", htmlText(event.clubName)));
                str.append("</tr>");
            }
            if (valid(locationStr))
            {
                str.append("<tr>");
                str.append("<td align=\"right\" valign=\"top\">Location:</td>");
                str.append(String.format("<td>%s</td>", locationStr));
                str.append("</tr>");
            }
            if (valid(event.clubPhone))
            {
                str.append("<tr>");
                str.append("<td align=\"right\">Phone:</td>");
                str.append(String.format("<td>%s</td>", htmlText(event.clubPhone)));
                str.append("</tr>");
            }

            str.append("</table>");
            str.append("<hr>");
            str.append(String.format("<p>%s</p>", eventLink));
            // The description is added without htmlText encoding, so any markup it contains is
            // rendered as markup.
            str.append(event.description);
            str.append("</html>");

            Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
            // The whole generated page is passed as an extra for WebViewActivity to render.
            intent.putExtra(WebViewActivity.HTML_EXTRA, str.toString());
            startActivity(intent);
        }
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private boolean valid(String str)
    {
        return (str != null && str.length() > 0);
    }

    /**
     * Escapes HTML special characters; a null input becomes the literal text "null".
     */
    private static String htmlText(String str)
    {
        return str == null ? "null" : TextUtils.htmlEncode(str);
    }

    /**
     * Shows the events list as it stands when attached; observers are ignored because the list is
     * not changed after onPostExecute.
     */
    private class EventListAdapter implements ListAdapter
    {
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Ignore, we will never change data.
        }

        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            // Ignore since we don't save the observer.
        }

        public int getCount()
        {
            return events.size();
        }

        public Object getItem(int position)
        {
            // Callers read events directly by position rather than through this method.
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public boolean hasStableIds()
        {
            return false;
        }

        /**
         * Inflates a new row on every call, ignoring convertView, and chooses the layout by the
         * row type.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView;
            NSNEvent event = events.get(position);
            LayoutInflater inflater = getLayoutInflater();

            if (event.type == NSNEvent.SECTION_ENTRY)
            {
                rowView = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView mainTextView = (TextView)rowView.findViewById(R.id.listSection_mainText);
                mainTextView.setText(event.title);
            }
            else if (event.type == NSNEvent.CREDITS_ENTRY)
            {
                rowView = inflater.inflate(R.layout.simple_disclosure_row, null, true);
                TextView mainTextView = (TextView)rowView.findViewById(R.id.simpleDisclosureRow_mainText);
                mainTextView.setTextColor(0xff7f7fff);
                mainTextView.setText(event.title);
            }
            else
            {
                rowView = inflater.inflate(R.layout.object_list_row, null, true);
                TextView mainTextView = (TextView)rowView.findViewById(R.id.objectListRow_mainText);
                mainTextView.setText(event.title);

                TextView subTextView = (TextView)rowView.findViewById(R.id.objectListRow_subText);
                if (valid(event.clubName))
                {
                    subTextView.setText(event.clubName);
                }
                else
                {
                    // An event without a club name is labeled as a regional or national event.
                    subTextView.setText("Regional/National Event");
                }
            }

            Utility.colorize(rowView, true, false);
            return rowView;
        }

        public int getItemViewType(int index)
        {
            // Tells the list not to recycle rows, which matches getView inflating a fresh view
            // each time.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        public int getViewTypeCount()
        {
            return 1;
        }

        public boolean isEmpty()
        {
            // The adapter is only attached when events is non-empty.
            return false;
        }

        public boolean areAllItemsEnabled()
        {
            return true;
        }

        public boolean isEnabled(int position)
        {
            // Section header rows are not clickable, so onItemClick receives only event rows and
            // the credits row.
            return events.get(position).type != NSNEvent.SECTION_ENTRY;
        }
    }

    /**
     * SAX calls startElement, then characters zero or more times, then endElement for each
     * element. Event state passes between these calls through the activity fields.
     */
    private class NSNContentHandler extends DefaultHandler
    {
        @Override
        public void startDocument()
        {
            // The document was successfully downloaded.  Now we must check if it is indeed valid.
            validDocument = true;
        }

        @Override
        public void startElement(String uri, String name, String qName, Attributes atts)
        {
            // The buffer is emptied at each opening tag so that it holds only the text of the
            // innermost element.
            if (xmlString == null)
            {
                xmlString = new StringBuffer();
            }
            else
            {
                xmlString.setLength(0);
            }

            if (name.equals("event"))
            {
                String startDate = atts.getValue("startdate");
                String eventID = atts.getValue("id");

                // Skip past and duplicate events.
                if (currentDateStr.compareTo(startDate) <= 0 && !eventID.equals(lastEventID))
                {
                    currentEvent = new NSNEvent();
                    currentEvent.type = NSNEvent.ITEM_ENTRY;
                    currentEvent.eventID = eventID;
                    currentEvent.startDate = startDate;
                    currentEvent.endDate = atts.getValue("enddate");
                    currentEvent.startTime = atts.getValue("starttime");
                    currentEvent.endTime = atts.getValue("endtime");

                    // Accepted events share a section header only when they are adjacent and have
                    // the same start date; a date that reappears after a different one gets
                    // another header.
                    if (lastStartDate == null || !lastStartDate.equals(startDate))
                    {
                        // A new section has started.  Add a section entry.
                        NSNEvent sectionEvent = new NSNEvent();
                        sectionEvent.type = NSNEvent.SECTION_ENTRY;
                        sectionEvent.title = startDate;
                        events.add(sectionEvent);

                        lastStartDate = startDate;
                    }

                    lastEventID = eventID;
                }
                else
                {
                    // With no current event, endElement ignores this event's children until the
                    // next event element.
                    currentEvent = null;
                }
            }
            else if (name.equals("eventlocation") && currentEvent != null)
            {
                // Coordinates come from attributes; the other location fields come from child
                // element text in endElement.
                currentEvent.locationLatitude = atts.getValue("latitude");
                currentEvent.locationLongitude = atts.getValue("longitude");
            }
        }

        @Override
        public void endElement(String uri, String name, String qName)
        {
            // Fields are recorded only while an accepted event is open.
            if (currentEvent != null)
            {
                if (name.equals("event"))
                {
                    // The event is appended when its closing tag arrives, so it follows the
                    // section header added at its start.
                    events.add(currentEvent);
                    currentEvent = null;
                }
                else if (name.equals("title"))
                {
                    currentEvent.title = xmlString.toString();
                }
                else if (name.equals("displaytitle"))
                {
                    currentEvent.displayTitle = xmlString.toString();
                }
                else if (name.equals("description"))
                {
                    currentEvent.description = xmlString.toString();
                }
                else if (name.equals("eventstate"))
                {
                    currentEvent.eventState = xmlString.toString();
                }
                else if (name.equals("eventurl"))
                {
                    currentEvent.eventURL = xmlString.toString();
                }
                else if (name.equals("clubname"))
                {
                    currentEvent.clubName = xmlString.toString();
                }
                else if (name.equals("clubshortname"))
                {
                    currentEvent.clubShortName = xmlString.toString();
                }
                else if (name.equals("clubphone"))
                {
                    currentEvent.clubPhone = xmlString.toString();
                }
                else if (name.equals("locationname"))
                {
                    currentEvent.locationName = xmlString.toString();
                }
                else if (name.equals("locationaddress"))
                {
                    currentEvent.locationAddress = xmlString.toString();
                }
                else if (name.equals("locationcity"))
                {
                    currentEvent.locationCity = xmlString.toString();
                }
                else if (name.equals("locationstate"))
                {
                    currentEvent.locationState = xmlString.toString();
                }
                else if (name.equals("locationzip"))
                {
                    currentEvent.locationZip = xmlString.toString();
                }
                else if (name.equals("locationphone"))
                {
                    currentEvent.locationPhone = xmlString.toString();
                }
                else if (name.equals("locationstate"))
                {
                    currentEvent.locationState = xmlString.toString();
                }
                else if (name.equals("locationurl"))
                {
                    currentEvent.locationURL = xmlString.toString();
                }
            }

            // Emptied after every closing tag, so text from a child element does not carry into
            // its parent's value.
            xmlString.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            // May be called several times for one element, and each call appends to the buffer.
            // Backslashes, double quotes, newlines, carriage returns and tabs are dropped, so
            // "a\tb" is stored as "ab".
            for (int i = start; i < start + length; i++)
            {
                switch (ch[i])
                {
                    case '\\':
                    case '"':
                    case '\n':
                    case '\r':
                    case '\t':
                        break;

                    default:
                        xmlString.append(ch[i]);
                        break;
                }
            }
        }
    }
}
