/*
 * Shows a full-screen list of titled links and opens the tapped one in WebViewActivity. onCreate
 * starts with an empty array, begins a background load and attaches a HelpListAdapter that reads
 * the entriesList field directly. When loading ends, the adapter is set again so the list re-reads
 * the array, since the adapter keeps no observers. The links are either a fixed three-entry list
 * or a downloaded text file chosen by edition flags.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LinksListActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener {

	private class HelpListAdapter implements ListAdapter {

		@Override
		public boolean areAllItemsEnabled() { return true; }

		@Override
		public boolean isEnabled(int position) {
			// Section headings are disabled rows, so they cannot be tapped.
			return entriesList[position].type != ListEntry.SECTION_ENTRY;
		}

		@Override
		public int getCount() { return entriesList.length; }

		@Override
		public Object getItem(int position) { return null; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			ListEntry entry = entriesList[position];
			LayoutInflater inflater = getLayoutInflater();

			if (entry.type == ListEntry.SECTION_ENTRY) {
				rowView = inflater.inflate(R.layout.list_section_heading, null, true);
				TextView mainTextView = (TextView) rowView.findViewById(R.id.listSection_mainText);
				mainTextView.setText(entriesList[position].title);
			}
			else {
				rowView = inflater.inflate(R.layout.simple_disclosure_row, null, true);
				TextView mainTextView = (TextView) rowView.findViewById(R.id.simpleDisclosureRow_mainText);
				mainTextView.setText(entriesList[position].title);
			}
			Utility.colorize(rowView, true, false);
			return rowView;
		}

		@Override
		public long getItemId(int id) { return id; }

		/**
		 * A type of -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle
		 * these rows.
		 */
		@Override
		public int getItemViewType(int arg0) { return -1; }

		@Override
		public int getViewTypeCount() { return 1;}

		@Override
		public boolean hasStableIds() { return false; }

		@Override
		public boolean isEmpty() { return false; }

		/**
		 * Observers are dropped, so the list picks up a new entriesList only when setAdapter is
		 * called again.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {}
	}


	ListView mainList;
	ListAdapter adapter;
    ListEntry[] entriesList;
	String urlStr;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help_list);

		// Starts empty so the adapter reports zero rows until the load finishes.
		entriesList = new ListEntry[0];
		new AsyncLinksLoader().execute();

		mainList = (ListView) findViewById(R.id.helpList_mainList);
		mainList.setOnItemClickListener(this);
		adapter = new HelpListAdapter();
		mainList.setAdapter(adapter);
        Utility.removeOverscroll(mainList);

		mainList.setDivider(null);
		Utility.colorize(mainList.getRootView(), true, false);
	}

	private class AsyncLinksLoader extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread and replaces entriesList. The result is always true.
			loadLinks();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Setting the same adapter again makes the ListView re-query the count and rebuild its
			// rows.
			mainList.setAdapter(adapter);
		}
	}

    private void loadLinks() {
        if (SKY_PORTAL) {
            int index = 0;
            entriesList = new ListEntry[3];
            entriesList[index++] = new ListEntry("Telescope Vendor", ListEntry.ITEM_ENTRY, "http://www.telescope-vendor.example/");
            entriesList[index++] = new ListEntry("Telescope Vendor Product Line", ListEntry.ITEM_ENTRY, "http://www.telescope-vendor.example/products/telescopes");
            entriesList[index++] = new ListEntry("Example Software - SkySafari", ListEntry.ITEM_ENTRY, "http://www.astronomy-app.example/");
        }
        else {
            // Load from URL
            if ((SKY_SAFARI_LITE || SKY_PORTAL))
                urlStr = "http://news.astronomy-app.example/help/skysafari4lite/ios/links.txt";
            else if (SKY_SAFARI_PLUS || STELLA_ACCESS)
                urlStr = "http://news.astronomy-app.example/help/skysafari4plus/ios/links.txt";
            else if (SKY_SAFARI_PRO)
                urlStr = "http://news.astronomy-app.example/help/skysafari4pro/ios/links.txt";
            else if (STARRY_NIGHT_COL)
                urlStr = "http://news.astronomy-app.example/help/starrynight1college/ios/links.txt";
            else if (STAR_SEEK)
                urlStr = "http://www.telescope-retailer.example/starseek/starseek-links.txt";

            // If no edition flag assigned urlStr, constructing the URL throws, and the catch block
            // leaves an empty list.
            try {
                URL url = new URL(urlStr);
                URLConnection con = url.openConnection();
                InputStream is = con.getInputStream();
                String linksStr = Utility.convertStreamToString(is);
                is.close();
                // each link is a title line followed by a URL line
                String links[] = linksStr.split("\n");
                // Lines are taken as pairs. For example, five lines give count 2, and the odd last
                // line is dropped. A trailing newline adds nothing, because split discards
                // trailing empty strings.
                int count = links.length / 2;
                entriesList = new ListEntry[count];
                for (int i = 0; i < count; i++) {
                    entriesList[i] = new ListEntry(
                            links[i * 2], ListEntry.ITEM_ENTRY, links[i * 2 + 1]);
                }
            } catch (Exception e) {
                // Any network or parse failure shows an empty list instead of a partial one.
                entriesList = new ListEntry[0];
                e.printStackTrace();
            }
        }
    }

	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The position indexes entriesList directly, which matches the adapter's row order.
		ListEntry entry = entriesList[position];

		Intent webviewIntent = new Intent(getBaseContext(), WebViewActivity.class);
		webviewIntent.putExtra(WebViewActivity.URL_EXTRA, entry.urlStr);
		startActivity(webviewIntent);
	}
}
