/*
 * Builds the top-level settings menu as a list of section headings and tappable rows, each row
 * carrying an integer tag. onCreate picks the rows from the edition flags and attaches an adapter
 * that draws each row's title plus a one-line summary from getSubtextForTag. That summary is read
 * from the settings field and SkyChart. A tap looks up the same tag in onItemClick and opens the
 * matching settings screen or shows an alert. onResume reloads the settings field from defaults
 * and redraws the rows, and onPause writes it back, so the field is shared by drawing, resuming
 * and pausing.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratia.skysafari.scope.ScopeData;
import com.lorratia.skysafari.scope.ScopeType;

import java.util.ArrayList;

public class SettingsMainActivity extends CustomTitleActivity implements Constants, AdapterView.OnItemClickListener {
// **************************************************************************************************************//
// **************************************************************************************************************//
// FIELDS

	private static int kDateTimeSettings = 1;
	/**
	 * Row tags. Each positive value selects both a subtext branch in getSubtextForTag and a
	 * destination in onItemClick, so values must stay distinct and non-negative. Headings use -1
	 * instead. Screen order comes from the order of the adds in onCreate, not from these numbers.
	 */
	private static int kLocationSettings = 2;
	private static int kCoordinatesSettings = 3;
	private static int kPrecessionSettings = 4;
	private static int kFormatsSettings = 5;
	private static int kAppearanceSettings = 6;
	private static int kHorizonSkySettings = 7;
	private static int kSolarSystemSettings = 8;
	private static int kStarsSettings = 9;
	private static int kDeepSkySettings = 10;
	private static int kMilkyWaySettings = 11;
	private static int kConstellationSettings = 12;
	private static int kGridsAndReferenceSettings = 13;
	private static int kScopeSetupSettings = 14;
	private static int kScopeDisplaySettings = 15;
	private static int kScopeEquipmentSettings = 16;
	private static int kScopeCESetupAndControlSettings = 17;
	private static int kSavedSettingsSettings = 18;
	private static int kScopeCEVOCommunicationSettings = 19;

	/**
	 * Set once in onCreate. onResume uses mainList and listAdapter, so it relies on onCreate
	 * having run first.
	 */
	private ListView mainList;
	private ArrayList<SettingsInfo> settingsList;
	/**
	 * Replaced on every onResume and left null when another activity is to be popped to. onPause
	 * saves it only when it is non-null.
	 */
	private Settings settings;
	private SettingsListAdapter listAdapter;



// **************************************************************************************************************//
// **************************************************************************************************************//
// PRIVATE METHODS


	private String getSubtextForTag(int tag) {
		// Starting from an empty string means a tag or value matched by no branch below gives a
		// blank subtext rather than null.
		String subtext = "";

		if (tag == kDateTimeSettings) {
			subtext = "Current Time";
			// When not in real time, the chart's Julian date is shown as a local date and time
			// instead of "Current Time".
			if (settings.isRealTime() == false) subtext = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
		}

		else if (tag == kLocationSettings) {
			subtext = settings.getLocationName();
		}

		else if (tag == kCoordinatesSettings) {
			// In the portal edition this row shows the field of view in degrees. For example, a
			// field angle of 1.5 radians shows as "85.9º".
			if (SKY_PORTAL == true) {
				double widthFOV = AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle());
				subtext = String.format("%4.1f\u00ba", widthFOV);
			}
			else {
				// A coordinate value that matches none of the four constants leaves the subtext
				// blank.
				int displayCoords = SkyChart.getCoordinates();

				if (displayCoords == kHorizon) subtext = "Horizon";
				else if (displayCoords == kEquatorial) subtext = "Equatorial";
				else if (displayCoords == kEcliptic) subtext = "Ecliptic";
				else if (displayCoords == kGalactic) subtext = "Galactic";
			}
		}

		else if (tag == kPrecessionSettings) {
			if (SkyChart.getDoPrecession() == true) {
				subtext = "Current Epoch";
			}
			else {
				// The stored epoch is a Julian date. It is converted to a year and shown with one
				// decimal.
				double epoch = AstroLib.AAJDToJulianYear(SkyChart.getPrecessionEpoch());
				subtext = String.format("%.1f", epoch);
			}
		}

		else if (tag == kFormatsSettings) {
			// The 12/24-hour choice is inferred from the format string: a "%p" marker means
			// 12-hour, and anything else counts as 24-hour.
			boolean time24Hour = SkyChart.getLocalTimeFormat().contains("%p") ? false : true;

			subtext = time24Hour ? "24 hour" : "12 hour (AM/PM)";
		}

		else if (tag == kAppearanceSettings) {
			// An unlisted colour style leaves the subtext blank.
			if (settings.getColorStyle() == kColorTrueColor) subtext = "Color Chart";
			else if (settings.getColorStyle() == kColorMonochrome) subtext = "Monochrome Chart";
			else if (settings.getColorStyle() == kColorInverseMonochrome) subtext = "Inverse Monochrome Chart";
		}

		else if (tag == kHorizonSkySettings) {
			// "Off" takes precedence, and the style is only checked while the horizon is drawn. A
			// style matching none of the four constants leaves the subtext blank.
			if (SkyChart.getDrawHorizon() == false) subtext = "Off";
			else if (SkyChart.getHorizonStyle() == kHorizonTransparent) subtext = "Transparent";
			else if (SkyChart.getHorizonStyle() == kHorizonTranslucent) subtext = "Translucent";
			else if (SkyChart.getHorizonStyle() == kHorizonOpaque) subtext = "Opaque";
			else if (SkyChart.getHorizonStyle() == kHorizonTextured) subtext = "Realistic";
		}

		else if (tag == kSolarSystemSettings) {
			// Only the first enabled feature in this order is reported. For example, with textures
			// and labels both on, the row reads "Surfaces". Any shading above 0 counts as
			// "Phases".
			if (SkyChart.getDrawPlanets() == false) subtext = "Off";
			else if (SkyChart.getDrawPlanetTextures() == true) subtext = "Surfaces";
			else if (SkyChart.getDrawPlanetGrids() == true) subtext = "Grids";
			else if (SkyChart.getPlanetShading() > 0) subtext = "Phases";
			else if (SkyChart.getDrawPlanetLabels() == true) subtext = "Names";
			else subtext = "On";
		}

		else if (tag == kStarsSettings) {
			// The limit is shown with one decimal; for example a limit of 6.5 reads "Mag 6.5".
			if (SkyChart.getDrawStars() == false) subtext = "Off";
			else subtext = String.format("Mag %.1f", SkyChart.getStarMagnitudeLimit());
		}

		else if (tag == kDeepSkySettings) {
			if (SkyChart.getDrawDeepSkyObjects() == false) subtext = "Off";
			else subtext = String.format("Mag %.1f", SkyChart.getDeepSkyMagnitudeLimit());
		}

		else if (tag == kMilkyWaySettings) {
			// "Off" wins. Otherwise the style picks one label, and a style not listed leaves the
			// subtext blank.
			if (SkyChart.getDrawMilkyWay() == false) subtext = "Off";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayFramed) subtext = "Framed";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayFilled) subtext = "Filled";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayRealistic) subtext = "Realistic";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayHAlphaFinkbeiner) subtext = "H-Alpha";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayInfrared2MASS) subtext = "2MASS IR";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayInfraredIRAS) subtext = "IRAS IR";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayInfraredWISE) subtext = "WISE IR";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayMicrowaveCMBPlanck) subtext = "Microwave";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayRadioHaslam) subtext = "Haslam Radio";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayRadioLAB) subtext = "LAB Radio";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayXRayROSAT) subtext = "X-Ray";
			else if (SkyChart.getMilkyWayStyle() == kMilkyWayGammaRayFermi) subtext = "Gamma Ray";
		}

		else if (tag == kConstellationSettings) {
			// With constellations on, each enabled layer is appended in a fixed order. The length
			// checks put "+" only between names: traditional lines plus boundaries gives
			// "Traditional+Boundaries".
			if (SkyChart.getDrawConstellations() == false) subtext = "Off";
			else {
				if (SkyChart.getDrawConstellationTraditionalLines() == true) {
					subtext += "Traditional";
				}

				if (SkyChart.getDrawConstellationModernLines() == true) {
					if (subtext.length() != 0) subtext += "+";
					subtext += "Modern";
				}

				if (SkyChart.getDrawConstellationImages() == true) {
					if (subtext.length() != 0) subtext += "+";
					subtext += "Mythical";
				}

				if (SkyChart.getDrawConstellationBoundaries() == true) {
					if (subtext.length() != 0) subtext += "+";
					subtext += "Boundaries";
				}

				// Constellations on but no layer enabled shows "None", which differs from "Off".
				if (subtext.length() == 0) subtext = "None";
			}
		}

		else if (tag == kGridsAndReferenceSettings) {
			// The first enabled grid in this order is named. Grids on with none of the four
			// enabled leaves the subtext blank.
			if (SkyChart.getDrawGrids() == false) subtext = "Off";
			else if (SkyChart.getDrawHorizonGrid() == true) subtext = "Horizon Grid";
			else if (SkyChart.getDrawEquatorialGrid() == true) subtext = "Equatorial Grid";
			else if (SkyChart.getDrawEclipticGrid() == true) subtext = "Ecliptic Grid";
			else if (SkyChart.getDrawGalacticGrid() == true) subtext = "Galactic Grid";
		}

		else if (tag == kScopeSetupSettings) {
			// If no name is found for the stored scope type, the name for NO_TELESCOPE is shown
			// instead.
			subtext = ScopeData.getScopeName(settings.getScopeType());
			if (subtext == null) {
				subtext = ScopeData.getScopeName(ScopeType.NO_TELESCOPE);
			}
		}

		else if (tag == kScopeDisplaySettings) {
			// Telrad takes priority. Otherwise the first FOV slot from 0 to 4 that is on supplies
			// its detail string, and none on gives "Off".
			if (settings.isScopeDrawTelrad()) subtext ="Telrad";
			else if (settings.getFOV(0).isFovOn()) subtext = settings.getFOV(0).getDetailStr();
			else if (settings.getFOV(1).isFovOn()) subtext = settings.getFOV(1).getDetailStr();
			else if (settings.getFOV(2).isFovOn()) subtext = settings.getFOV(2).getDetailStr();
			else if (settings.getFOV(3).isFovOn()) subtext = settings.getFOV(3).getDetailStr();
			else if (settings.getFOV(4).isFovOn()) subtext = settings.getFOV(4).getDetailStr();
			else subtext = "Off";
		}

		else if (tag == kScopeEquipmentSettings) {
			subtext = "Tap to Configure";
		}

		else if (tag == kScopeCESetupAndControlSettings) {
			// A tracking rate matching none of the four constants gives a blank subtext.
			int trackingRate = settings.getScopeCETrackingRate();

			subtext = "";
			if (trackingRate == Telescope.kSettingsTrackingRateSidereal) subtext = "Sidereal";
			else if (trackingRate == Telescope.kSettingsTrackingRateSolar) subtext = "Solar";
			else if (trackingRate == Telescope.kSettingsTrackingRateLunar) subtext = "Lunar";
			else if (trackingRate == Telescope.kSettingsTrackingRateOff) subtext = "Tracking Off";
		}

		else if (tag == kScopeCEVOCommunicationSettings) {
			// Reports which connection mode is stored, with no check of the live link.
			subtext = settings.isScopeSkyQUseAccessPoint() ? "Access Point" : "Direct Connect";
		}

		else if (tag == kSavedSettingsSettings) {
			// Counts the list filled by scanForSavedSettings in onCreate; for example 3 entries
			// read "3 Saved Settings".
			int count = SavedSettingsMgr.getSavedSettingsList().size();
			subtext = String.format("%d Saved Settings", count);
		}

		return subtext;
	}



// **************************************************************************************************************//
// **************************************************************************************************************//
//	SETTINGS CLASSES


	private class SettingsInfo {
		/**
		 * Title is shown as the row or heading text. Tag chooses the subtext and the tap action.
		 */
		String title;
		int tag;

		/**
		 * Used for tappable rows. The tag must be one of the constants above for the row to show a
		 * subtext and respond to taps.
		 */
		public SettingsInfo(String title, int tag) { this.title = title; this.tag = tag; }
		// A negative tag marks a section heading
		public SettingsInfo(String title) { this.title = title; this.tag = -1; }
	}

	/**
	 * Reads settingsList directly, so row positions map one to one onto list entries.
	 */
	private class SettingsListAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {

			// Returning false makes the list consult isEnabled per row, so headings can be made
			// non-clickable.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headings carry tag -1 and are disabled. As a result onItemClick is only reached for
			// real rows.
			SettingsInfo info = settingsList.get(position);
			return info.tag >= 0;
		}

		@Override
		public int getCount() {

			return settingsList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the id. onItemClick indexes settingsList by position, not by
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;

			// A fresh view is inflated on every call, so each redraw recomputes the subtext from
			// current settings.
			LayoutInflater inflater = getLayoutInflater();
			SettingsInfo info = settingsList.get(position);

			// Negative tags get the heading layout with just a title. All others get the two-line
			// row layout.
			if (info.tag < 0) {
				rowView = inflater.inflate(R.layout.list_section_heading, null, true);
				TextView mainTextView = rowView.findViewById(R.id.listSection_mainText);
				mainTextView.setText(info.title);
			}

			else {
				rowView = inflater.inflate(R.layout.main_settings_row, null, true);
				TextView mainTextView = rowView.findViewById(R.id.mainSettingsRow_mainText);
				TextView subTextView = rowView.findViewById(R.id.mainSettingsRow_subText);
				mainTextView.setText(info.title);
				subTextView.setText(getSubtextForTag(info.tag));
			}

			// Colouring is applied per row here because each row is built new, after the
			// whole-screen colouring done in onCreate.
			Utility.colorize(rowView, true, false);

			return rowView;
		}

		@Override
		public int getViewTypeCount() {

			return 1;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isEmpty() {

			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {


		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {


		}

		@Override
		public int getItemViewType(int position) {

			return -1;
		}
	}




// **************************************************************************************************************//
// **************************************************************************************************************//
//	LIFE CYCLE

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Scanned before the list is built so the saved-settings count is current when rows are
		// first drawn.
		SavedSettingsMgr.scanForSavedSettings();
		// Hides the status bar while this screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_settings);
		settingsList = new ArrayList<>();

		// The edition flags decide which rows exist. The lite edition omits coordinates,
		// precession, formats, grids and the telescope section. The portal edition shows field of
		// view and the telescope control and communication rows. Other editions get the full list,
		// with the telescope section skipped when STARRY_NIGHT_EDU is set.
		if (SKY_SAFARI_LITE) {
			settingsList.add(new SettingsInfo("Time and Location"));
			settingsList.add(new SettingsInfo("Date and Time", kDateTimeSettings));
			settingsList.add(new SettingsInfo("Location", kLocationSettings));

			settingsList.add(new SettingsInfo("Display Options"));
			settingsList.add(new SettingsInfo("Appearance", kAppearanceSettings));
			settingsList.add(new SettingsInfo("Horizon and Sky", kHorizonSkySettings));
			settingsList.add(new SettingsInfo("Solar System", kSolarSystemSettings));
			settingsList.add(new SettingsInfo("Stars", kStarsSettings));
			settingsList.add(new SettingsInfo("Deep Sky", kDeepSkySettings));
			settingsList.add(new SettingsInfo("Milky Way", kMilkyWaySettings));
			settingsList.add(new SettingsInfo("Constellations", kConstellationSettings));

			settingsList.add(new SettingsInfo("Settings Files"));
			settingsList.add(new SettingsInfo("Save and Restore Settings", kSavedSettingsSettings));
		}

		else if (SKY_PORTAL) {
			settingsList.add(new SettingsInfo("Time and Coordinates"));
			settingsList.add(new SettingsInfo("Date and Time", kDateTimeSettings));
			settingsList.add(new SettingsInfo("Location", kLocationSettings));
			settingsList.add(new SettingsInfo("Field of View", kCoordinatesSettings));

			settingsList.add(new SettingsInfo("Display Options"));
			settingsList.add(new SettingsInfo("Appearance", kAppearanceSettings));
			settingsList.add(new SettingsInfo("Horizon and Sky", kHorizonSkySettings));
			settingsList.add(new SettingsInfo("Solar System", kSolarSystemSettings));
			settingsList.add(new SettingsInfo("Stars", kStarsSettings));
			settingsList.add(new SettingsInfo("Deep Sky", kDeepSkySettings));
			settingsList.add(new SettingsInfo("Milky Way", kMilkyWaySettings));
			settingsList.add(new SettingsInfo("Constellations", kConstellationSettings));

			settingsList.add(new SettingsInfo("Telescope"));
			settingsList.add(new SettingsInfo("Setup and Control", kScopeCESetupAndControlSettings));
			if (SKY_PORTAL) settingsList.add(new SettingsInfo("Communication", kScopeCEVOCommunicationSettings));

			settingsList.add(new SettingsInfo("Settings Files"));
			settingsList.add(new SettingsInfo("Save and Restore Settings", kSavedSettingsSettings));
		}

		else {
			settingsList.add(new SettingsInfo("Time and Coordinates"));
			settingsList.add(new SettingsInfo("Date and Time", kDateTimeSettings));
			settingsList.add(new SettingsInfo("Location", kLocationSettings));
			settingsList.add(new SettingsInfo("Coordinates", kCoordinatesSettings));
			settingsList.add(new SettingsInfo("Precession", kPrecessionSettings));
			settingsList.add(new SettingsInfo("Formats", kFormatsSettings));

			settingsList.add(new SettingsInfo("Display Options"));
			settingsList.add(new SettingsInfo("Appearance", kAppearanceSettings));
			settingsList.add(new SettingsInfo("Horizon and Sky", kHorizonSkySettings));
			settingsList.add(new SettingsInfo("Solar System", kSolarSystemSettings));
			settingsList.add(new SettingsInfo("Stars", kStarsSettings));
			settingsList.add(new SettingsInfo("Deep Sky", kDeepSkySettings));
			settingsList.add(new SettingsInfo("Milky Way", kMilkyWaySettings));
			settingsList.add(new SettingsInfo("Constellations", kConstellationSettings));
			settingsList.add(new SettingsInfo("Grid and Reference", kGridsAndReferenceSettings));

			if (STARRY_NIGHT_EDU == false) {
				settingsList.add(new SettingsInfo("Telescope"));
				settingsList.add(new SettingsInfo("Setup", kScopeSetupSettings));
				settingsList.add(new SettingsInfo("Display", kScopeDisplaySettings));
				settingsList.add(new SettingsInfo("Equipment", kScopeEquipmentSettings));
			}

			settingsList.add(new SettingsInfo("Settings Files"));
			settingsList.add(new SettingsInfo("Save and Restore Settings", kSavedSettingsSettings));
		}

		// Wiring is done after settingsList is complete, since the adapter reads it for count and
		// rows.
		mainList = (ListView)findViewById(R.id.mainSettings_mainList);
		// Clearing the divider leaves row spacing to the row layouts.
		mainList.setDivider(null);
		// Taps go to onItemClick below.
		mainList.setOnItemClickListener(this);
		listAdapter = new SettingsListAdapter();
		mainList.setAdapter(listAdapter);

		Utility.removeOverscroll(mainList);
		// Colours the whole screen once the list is attached. Individual rows are coloured again
		// as getView builds them.
		Utility.colorize(mainList.getRootView(), true, false);
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is assumed to index the same entry the adapter drew. Heading positions
		// never arrive here because they are disabled.
		int tag = settingsList.get(position).tag;

		if (tag == kDateTimeSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsTimeDateActivity.class);
			startActivity(intent);
		}

		else if (tag == kLocationSettings) {
			// In orbit mode an alert replaces the location screen. Horizon settings are blocked
			// the same way below.
			if (SkyChart.inOrbitMode() == true) {
				Utility.showAlert(this, "Location settings cannot be changed while in Orbit mode.", null);
			}

			else {
				Intent intent = new Intent(getBaseContext(), SettingsLocationActivity.class);
				startActivity(intent);
			}
		}

		else if (tag == kCoordinatesSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsCoordinatesActivity.class);
			startActivity(intent);
		}

		else if (tag == kPrecessionSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsPrecessionActivity.class);
			startActivity(intent);
		}

		else if (tag == kFormatsSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsFormatsActivity.class);
			startActivity(intent);
		}

		else if (tag == kAppearanceSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsAppearanceActivity.class);
			startActivity(intent);
		}

		else if (tag == kHorizonSkySettings) {
			if (SkyChart.inOrbitMode() == true) {
				Utility.showAlert(this, "Horizon settings cannot be changed while in Orbit mode.", null);
			}

			else {
				Intent intent = new Intent(getBaseContext(), SettingsHorizonAndSkyActivity.class);
				startActivity(intent);
			}
		}

		else if (tag == kSolarSystemSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsSolarSystemActivity.class);
			startActivity(intent);
		}

		else if (tag == kStarsSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsStarsActivity.class);
			startActivity(intent);
		}

		else if (tag == kDeepSkySettings) {
			Intent intent = new Intent(getBaseContext(), SettingsDeepSkyActivity.class);
			startActivity(intent);
		}

		else if (tag == kMilkyWaySettings) {
			Intent intent = new Intent(getBaseContext(), SettingsMilkyWayActivity.class);
			startActivity(intent);
		}

		else if (tag == kConstellationSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsConstellationsActivity.class);
			startActivity(intent);
		}

		else if (tag == kGridsAndReferenceSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsGridsAndRefActivity.class);
			startActivity(intent);
		}

		else if (tag == kScopeSetupSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsScopeSetupActivity.class);
			startActivity(intent);
		}

		else if (tag == kScopeDisplaySettings) {
			Intent intent = new Intent(getBaseContext(), SettingsScopeDisplayActivity.class);
			startActivity(intent);
		}

		else if (tag == kScopeEquipmentSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsScopeEquipmentActivity.class);
			startActivity(intent);
		}

		else if (tag == kScopeCESetupAndControlSettings) {
			// The control screen opens only when the telescope type is CELESTRON_AUX and the
			// telescope is open. Any other state shows the alert.
			if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && Telescope.isTelescopeOpen()) {
				Intent intent = new Intent(getBaseContext(), SettingsCEScopeSetupAndControlActivity.class);
				startActivity(intent);
			}

			else {
				Utility.showAlert(this, "You must be connected to your scope to view or change its settings.", null);
			}
		}

		else if (tag == kScopeCEVOCommunicationSettings) {
			Intent intent = new Intent(getBaseContext(), SettingsCEVOCommunicationActivity.class);
			startActivity(intent);
		}

		else if (tag == kSavedSettingsSettings) {
			Intent intent = new Intent(getBaseContext(), SavedSettingsActivity.class);
			startActivity(intent);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Saving only when settings is non-null skips the write on a resume that did not load
		// settings.
		if (settings != null) settings.saveToDefaults();
	}


	@Override
	public void onResume() {
		super.onResume();

		// A non-null value means another activity is to be popped to. In that case settings stay
		// null and the list is not refreshed.
		String popToActivity = SkySafariActivity.getPopToActivity();

		settings = null;

		if (popToActivity == null) {
			// Reloaded from defaults on every resume so changes made in the screens opened from
			// here show in the subtexts on return.
			settings = new Settings(this, false);
			settings.readFromDefaults();

			listAdapter.notifyDataSetChanged();
			// Makes the visible rows call getView again, recomputing each subtext from the
			// reloaded settings.
			mainList.invalidateViews();
		}
	}
}
