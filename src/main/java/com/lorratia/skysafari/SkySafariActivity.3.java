package com.lorratia.skysafari;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class SkySafariActivity extends CommonActivity implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnLayoutChangeListener, Constants, MediaPlayer.OnCompletionListener {

	boolean compassOn;
	boolean compassOnFromButton;

	boolean validLocation;

	boolean paused;

	ChartView chartView;

	Button timeFlowBtn;
	Button timeFlowMultiplierBtn;
	int timeFlowSign;

	ImageButton currentListBtn;
	ImageButton zoomOutBtn;
	ImageButton zoomInBtn;
	ImageButton flyOutBtn;
	ImageButton flyInBtn;
	ImageButton homeBtn;

	Button scopeBtn;
	Button searchBtn;
	Button infoBtn;
	Button settingsBtn;
	Button helpBtn;
	Button skyWeekBtn;
	TextView locationLabel;
	TextView fovLabel;
	TextView centerCoordsLabel;
	RelativeLayout chartViewHolder;
	Button skyGuideBtn;
	SkyGuideController skyGuideController;
	Button compassBtn;
	Button nightVisionBtn;
	Button orbitBtn;
	Button centerBtn;
	Button tonightBtn;
	
	ViewAnimator	statusBar;
	View				timeFlowView;

	boolean viewSettingsMode;
	boolean skyWeekMode;
	
	SplitSlewPad scopeLeftSlewPad;
	SplitSlewPad scopeRightSlewPad;
	
	DisplayMetrics metrics;
	
	Button skyViewBtn;
	Button orbitViewBtn;
	Button groundViewBtn;
	Button skyCubeBtn;
	Button satelliteViewBtn;
	
	boolean haveDrawnChart;	// Has the chart been drawn?
	
	private boolean hasCurrentList;

	String settingsFileFromIntent;
	
	Settings settings;
	View blackView;
	
	boolean hasSDCard;
	
	private boolean loadingSettingsWithFade;
	Animation fadeInAnim;
	Animation fadeOutAnim;

	/**
	 * Routes an opened file by its contents rather than its name. Settings files are read at once
	 * only if assets are present; otherwise the copied path is kept in settingsFileFromIntent for
	 * later.
	 */
	private void handleIntent(Intent intent) {
		String scheme = intent.getScheme();
		Uri uri = intent.getData();
		viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
		skyWeekMode = intent.getBooleanExtra("SkyWeekMode", false);
		
		// Content is sniffed here because content URIs from providers often carry no usable
		// extension.
		String fileType = getFileType(uri);
		if (fileType.equals(".skyset"))
		{
			if(scheme.equals("content") || scheme.equals("file")) {
				try {
					// The stream is copied to the cache first because the settings and list
					// readers take a File, not a stream.
					String outPath = getCacheDir() + "/importedSettings.skyset";
					InputStream	in = getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(outPath);
					Utility.copy(in, out);
					in.close();
					out.close();
					if (AssetUpdater.assetsDownloaded(this))
					{
						File file = new File(outPath);
						settings.readFromFile(file);
						file.delete();
					}
					else
						settingsFileFromIntent = outPath;
				}
				catch(IOException e) {
					Toast t = Toast.makeText(this, "No file found.  Reading from defaults.", Toast.LENGTH_LONG);
					t.show();
					settings.readFromDefaults();
				}
			}
		}
		else if (fileType.equals(".skylist"))
		{
			if(scheme.equals("content") || scheme.equals("file")) {
				try {
					String listName = "Imported List";
					// Only file URIs have a meaningful last path segment. For "Trip.skylist" the
					// list is named "Trip"; a name with no dot is kept whole.
					if (scheme.equals("file")) // For cloud providers, use the default list name since the path doesn't indicate the file name
					{
						String path = intent.getData().getPath();
						File f = new File(path);
						listName = f.getName();
						int index = listName.lastIndexOf(".");
						if (index >= 0)
							listName = listName.substring(0, index);
					}
					String outPath = getCacheDir() + "/importedList.skylist";
					InputStream	in = getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(outPath);
					Utility.copy(in, out);
					in.close();
					out.close();
					File file = new File(outPath);
					ObservingList list = ObservingList.readObservingListFromCSettingsFile(file);
					ObservingListsMgr.createObservingListNamed(listName, list);
					ObservingListsMgr.saveObservingLists();
					file.delete();
					String msg = String.format("The observing list \"%s\" has been succesfully imported.  You can find it under \"Custom Observing Lists\" in the Search view.", listName);
					Utility.showAlert(this, "Observing List Imported", msg, null);
				}
				catch(IOException e) {
					Toast t = Toast.makeText(this, "Unable to import Observing List", Toast.LENGTH_LONG);
					t.show();
				}
			}		
		}
		else
		{
			Utility.showAlert(this, "Import Data", "Unrecognized file type.", null);
		}
	}

	/**
	 * Looks only at the first read of at most 100 chars, trimmed of leading whitespace, for a
	 * known header. It returns an empty type on any IOException or unknown header, which
	 * handleIntent reports as an unrecognized file type.
	 */
	private String getFileType(Uri uri) {
		String type = "";
		try {
			char buf[] = new char[100];
			InputStream in = getContentResolver().openInputStream(uri);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder s = new StringBuilder();
			int n = reader.read(buf);
			if (n > 0)
				s.append(buf, 0, n);
			String startOfFile = s.toString().trim();
			if (startOfFile.startsWith("SkySafariSettingsVersion"))
				type = ".skyset";
			else if (startOfFile.startsWith("SkySafariObservingListVersion"))
				type = ".skylist";
			reader.close();
			in.close();
		}
		catch (IOException e) {
		}
		return type;
	}
	
	/**
	 * Advances the chart clock by one step. The sign sets the direction, so a sign of -1 runs time
	 * backwards by the same amount.
	 */
	private void flowTime() {		
		if (paused)
			return;
		// Holding the renderer lock keeps a frame from drawing with the new date but the old
		// animation step or object paths.
		synchronized(chartView.renderer) {			
			int timeFlowIndex = settings.getTimeFlowIndex();
			double timeFlowAmt = timeFlowAmt(timeFlowIndex);
			setJulianDate(SkyChart.getJulianDate() + timeFlowSign*timeFlowAmt);
			SkyChart.setAnimationTimeStep(timeFlowSign*timeFlowAmt);
			SkyChart.updateObjectPaths(true);
		}
	}

	public void fovChanged()
	{
		updateHUD();
	}
	
	/**
	 * The label is cleared when settings are not loaded yet or the chart is in orbit mode.
	 * validLocation is set on every call, whichever branch runs.
	 */
	public void locationChanged()
	{
		if (settings != null && settings.isSettingsLoaded() && !SkyChart.inOrbitMode())
		{
			double lon = SkyChart.getLongitude();
			double lat = SkyChart.getLatitude();
			// Automatic daylight time re-derives the rule from the new coordinates, so moving
			// across regions changes it.
			if (SkyChart.doAutoDaylightTime())
			{
				int rule = SkyChart.daylightTimeRuleForLocation(lon, lat);
				SkyChart.setDaylightTimeRule(rule);
			}
			
			if (IS_SAT_APP || STARRY_NIGHT_EDU)
			{
				if (isRunningOnTablet(this) || STARRY_NIGHT_EDU)
				{
					String longitude = SkyChart.formatLongitude(lon, 10);
					String latitude = SkyChart.formatLatitude(lat, 10);
					String name = String.format("%s  %s %s", settings.getLocationName(),  latitude, longitude);
					locationLabel.setText(name);
				}
				else
				{
					locationLabel.setText(settings.getLocationName());
				}
			}
			else
			{
				locationLabel.setText(settings.getLocationName());
			}
		}
		else
		{
			locationLabel.setText("");
		}
		timeDateChanged();
		chartView.setNeedsDisplay();
		validLocation = true;
	}

	private void goHomeToEarth()
	{
		if (SkyChart.inOrbitMode())
		{
			orbitBtn.setEnabled(false);
			chartView.startPanToSelectedObject(null, settings.isShowAnimation());
			if (!IS_SAT_APP)
			{
				zoomInBtn.setVisibility(View.VISIBLE);
				zoomOutBtn.setVisibility(View.VISIBLE);
				if (!PLUTO_SAFARI)
					currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE:View.GONE);
				flyInBtn.setVisibility(View.GONE);
				flyOutBtn.setVisibility(View.GONE);
				homeBtn.setVisibility(View.GONE);
			}
		}
	}
	
	private void hideButtonsAndTimeFlow() {
		zoomInBtn.setVisibility(View.GONE);
		zoomOutBtn.setVisibility(View.GONE);
		currentListBtn.setVisibility(View.GONE);
		flyInBtn.setVisibility(View.GONE);
		flyOutBtn.setVisibility(View.GONE);
		homeBtn.setVisibility(View.GONE);
		// Only toggled when shown, because toggleTimeFlow flips the current state.
		if (timeFlowView.getVisibility() == View.VISIBLE)
			toggleTimeFlow(false);	
	}

	@Override
	public void onClick(View view) {
		if (view == skyGuideBtn) {
			if (skyGuideController != null)
				toggleSkyGuide();
		}
		else if (view == searchBtn) {
			showSearch();
		}
		else if (view == infoBtn) {
			showObjectInfo();
		}
		else if (view == settingsBtn) {
			showSettings();
		}
		else if (view == timeFlowBtn) {
			toggleTimeFlow(true);
		}
		else if (view == scopeBtn) {
			toggleScopeControl(true);
		}
		else if (view == orbitBtn) {
			orbitModeTapped();
		}
		else if (view == centerBtn) {
			centerSelectedObject();
		}
		else if (view == nightVisionBtn) {
			toggleNightVision();
		}
		else if (view == compassBtn) {
			// Records that the compass was turned on by this button. The flag is set only when the
			// compass is currently off.
			if (!compassOn)
				compassOnFromButton = true;
			toggleCompass(true);
		}
		else if (view == tonightBtn) {
			showTonightAtAGlance();
		}
		else if (view == helpBtn) {
			showHelp();
		}
		else if (view == skyWeekBtn) {
			showSkyWeek();
		}
		else if (view == tonightBtn) {
			showTonightAtAGlance();
		}
		else if (view == homeBtn) {
			goHomeToEarth();
		}
		else if (view == currentListBtn) {
			// In this edition the list button is used as the time-flow toggle instead.
			if (PLUTO_SAFARI) {
				toggleTimeFlow(true);
			}
			else {
				showCurrentList();
			}
		}
		else if (view == skyCubeBtn) {
			showSkyCube();
		}
		else if (view == skyViewBtn) {
			setChartPerspective(1);
		}
		else if (view == orbitViewBtn) {
			setChartPerspective(2);
		}
		else if (view == satelliteViewBtn) {
			setChartPerspective(3);
		}
		else if (view == groundViewBtn) {
			setChartPerspective(4);
		}
		else if (view == centerCoordsLabel) {
			if (PLUTO_SAFARI) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-home.example"));
				startActivity(browserIntent);
			}
			else {
				if (!skyWeekMode && !viewSettingsMode && !chartView.isDoingLiveAdjust()) {
					if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
						LeftPopupController controller = new LeftPopupController(this);
						controller.showLeftPopupPanel();
					}
				}
			}
		}
		else if (view == fovLabel) {
			if (!skyWeekMode && !viewSettingsMode && !chartView.isDoingLiveAdjust()) {
				if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
					RightPopupController controller = new RightPopupController(this);
					controller.showRightPopupPanel();
				}
			}
		}
	}

    public void installChartView(ChartView chartView) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 puts the chart behind the buttons and labels already in the holder.
        chartViewHolder.addView(chartView, 0, params);
    }

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Stretches the toolbar to the screen width unless its visible Buttons need more room. It
	 * allows 54 dp each, so 8 buttons need 432 dp. At scaledDensity 2.0 that is 864 px, which is
	 * wider than a 720 px screen, so it wraps content instead. ImageButtons are not counted
	 * because they are not Buttons.
	 */
	private void layoutToolbar()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		ViewGroup toolbarBtnViewGroup = (ViewGroup)findViewById(R.id.main_toolbar_buttons);
		int numButtons = 0;
		int numChildren = toolbarBtnViewGroup.getChildCount();
		for (int i = 0; i < numChildren; i++)
		{
			View v = toolbarBtnViewGroup.getChildAt(i);
			if (v instanceof Button && v.getVisibility() == View.VISIBLE)
			{
				numButtons++;
			}
		}
		ViewGroup.LayoutParams params = toolbarBtnViewGroup.getLayoutParams();
		int minWidth = numButtons * 54;
		if (minWidth*metrics.scaledDensity > size.x)
		{
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			params.width = size.x;
		}
		toolbarBtnViewGroup.setLayoutParams(params);
	}
	
	/**
	 * Fades to black, swaps in the new settings while the chart is hidden, then fades back. Only
	 * one transition runs at a time, since the shared animations carry a single listener each.
	 * Later calls retry every second until the flag clears.
	 */
	public void loadSettingsWithFade(final String settingsPath, final Runnable r)
	{
		if (loadingSettingsWithFade)
		{
			// A transition is still running, so try again later
			System.out.println(" !!!!!! Delayed loading of settings !!!!!!!");
			Utility.runAfterDelay(new Runnable()
			{
				@Override
				public void run()
				{
					loadSettingsWithFade(settingsPath, r);
				}				
			}, 1000);
			return;
		}
		loadingSettingsWithFade = true;
		skyGuideBtn.setEnabled(false);
		chartViewHolder.addView(blackView);
		blackView.setAlpha(1.0f);

		Animation.AnimationListener fadeInListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				blackView.setAlpha(1.0f);
				chartView.setVisibility(View.VISIBLE);
				// Settings are read only once the overlay is fully opaque, so the redraw is not
				// seen.
				settings.readFromFile(new File(settingsPath));
				blackView.startAnimation(fadeOutAnim);
				// Reset the image
				removeImageInChart(false);
				removeMovieInChart(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }			
		};
		
		Animation.AnimationListener fadeOutListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				blackView.setAlpha(0.0f);
				chartViewHolder.removeView(blackView);
				skyGuideBtn.setEnabled(true);
				// The caller's runnable runs after the overlay is removed. The flag is cleared
				// last, so a retry waiting on it starts only after r has run.
				if (r != null)
					r.run();
				loadingSettingsWithFade = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }
		};
		
		fadeInAnim.setAnimationListener(fadeInListener);			
		fadeOutAnim.setAnimationListener(fadeOutListener);
	    blackView.startAnimation(fadeInAnim);
	}

	@Override
	public void onBackPressed()
	{
		// Fragments on the back stack are popped first. Exit is confirmed only from the root, and
		// only after the chart has drawn.
		if (getFragmentManager().getBackStackEntryCount() == 0)
		{
			if (!SKY_WEEK && !PLUTO_SAFARI && !viewSettingsMode && !skyWeekMode && haveDrawnChart)
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichBtn)
					{
						if (whichBtn == DialogInterface.BUTTON_POSITIVE)
						{
							// The telescope connection is closed before the activity finishes.
							if (Telescope.isTelescopeOpen())
								Telescope.closeTelescope();
							finish();
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Exit Application");
				builder.setMessage(String.format("Are you sure you want to exit %s?", appName()));
				builder.setNegativeButton("Cancel", listener);
				builder.setPositiveButton("Exit", listener);
				AlertDialog alert = builder.create();
				alert.show();
				Utility.colorizeDialog(alert);
			}
			else 
			{
				finish();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layoutToolbar();
		positionChartButtons();
		// Phones only: each slew pad is 140 dp tall in landscape and 260 dp in portrait. At
		// scaledDensity 2.0 that is 280 px or 520 px.
		if (!isRunningOnTablet(this))
		{
			int height = (int)((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 140:260)*metrics.scaledDensity);
			ViewGroup.LayoutParams params = scopeLeftSlewPad.getLayoutParams();
			params.height = height;
			scopeLeftSlewPad.setLayoutParams(params);
			params = scopeRightSlewPad.getLayoutParams();
			params.height = height;
			scopeRightSlewPad.setLayoutParams(params);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Ids: 0 shows info, 1 centers, 2 slews the scope (only if it is open), 3 adds to an
		// observing list. Every item is reported as handled.
		int itemId = item.getItemId();
		if (itemId == 0)
		{
			showObjectInfo();
		}
		if (itemId == 1)
		{
			centerSelectedObject();
		}
		if (itemId == 3)
		{
			ObservingListsMgr.addToObservingList(this);
		}
		if (itemId == 2)
		{
			if (Telescope.isTelescopeOpen())
				slewScope();
		}
		return true;
	}

	private ObjectList getListForName(String listName)
	{
		ObjectList data;
		// Observing-list files are turned into an ObjectList here. Either way, each entry's
		// display name is filled in from the chart.
		if (listName.endsWith(".skylist"))
		{
			ObservingList observingList = ObservingListsMgr.readObservingList(listName, "");
			int numObjects = observingList.list.size();
			SkyObjectID[] list = new SkyObjectID[numObjects];
			for (int i = 0; i < numObjects; i++)
			{
				list[i] = observingList.list.get(i);
			}
			data = new ObjectList();
			data.skyObjectIDs = list;
			data.count = list.length;
		}
		else
		{
			data = ObjectListMgr.getList(listName, settings);
		}
		for (int i = 0; i < data.count; i++)
		{
			SkyObjectID skyObjectID = data.skyObjectIDs[i];
			String name = SkyChart.getSkyObjectName(skyObjectID, true);
			skyObjectID.name = name;
		}
		return data;
	}

	public View getStatusView()
	{
		return statusBar;
	}

	public String getTimeFlowMultiplierStr() {			
		// Editions without a multiplier button always report "1".
		return (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STARRY_NIGHT_EDU || STAR_SEEK || STELLA_ACCESS || SKY_WEEK) ? timeFlowMultiplierBtn.getText().toString() : "1";
	}
		
	public boolean hasSDCard(boolean displayAlert)
	{
		// Without mounted external storage and with displayAlert set, the user can only quit. The
		// button ends the process with status -1.
		boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());		
		if (!hasSDCard && displayAlert)
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
			    @Override
			    public void onClick(DialogInterface dialog, int whichBtn)
					{
			    	System.exit(-1);
				}
			};

			String msg = String.format("No SD card was found. Please ensure the SD card is mounted.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Data problem");
			builder.setMessage(msg);
			builder.setNeutralButton("Quit", listener);
			AlertDialog dialog = builder.create();
			dialog.show();
			Utility.colorizeDialog(dialog);
		}
		return hasSDCard;
	}

	public static boolean isListHighlighted(String listName) {
		boolean equals = false;
		// A null name is never highlighted.
		if (listName != null) {
			String highlightedName = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity).getString("HighlightedListName", "");
			equals = listName.equals(highlightedName);
		}
		return equals;
	}

	public boolean isTelescopeOpen()
	{
		return Telescope.isTelescopeOpen();
	}

}
