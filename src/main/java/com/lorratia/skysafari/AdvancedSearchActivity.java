/*
 * Turns the search form into a sky search: object-type checkboxes, seven min/max range rows and a
 * constellation choice. It sets these as global filters on SkyDatabase, runs one search per
 * checked category, and opens the combined hits in ObjectListActivity. onCreate wires the views
 * and builds the category list that doSearch, setAllCheckBoxes and resetSearch all iterate, and
 * the four buttons route through onClick. Filters are static state on SkyDatabase, so doSearch
 * clears them before setting its own and clears them again afterwards, including when a range
 * value fails to parse. Settings are read on resume and written back on pause.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

//*******************************************************************
public class AdvancedSearchActivity
													extends CustomTitleActivity
													implements Constants,
																		 View.OnClickListener {

	/**
	 * Created in onResume and saved in onPause, so it is null until the first resume.
	 */
	private Settings				settings;

	private CheckBox starsCB;
	private CheckBox doubleStarsCB;
	private CheckBox openClustersCB;
	private CheckBox globularClustersCB;
	private CheckBox brightNebulaeCB;
	private CheckBox darkNebulaeCB;
	private CheckBox planetaryNebulaeCB;
	private CheckBox	galaxiesCB;
	private CheckBox planetsCB;
	private CheckBox moonsCB;
	private CheckBox asteroidsCB;
	private CheckBox cometsCB;
	private CheckBox satellitesCB;

	/**
	 * Position 0 is the all-constellations entry, and later positions hold constellation names in
	 * database order.
	 */
	private Spinner constellationSpinner;

	/**
	 * Each range view is a row whose min and max text fields share the searchRangeRow ids, so the
	 * get/set helpers work on any of these seven views.
	 */
	private View magRangeView;
	private View sizeRangeView;
	private View raRangeView;
	private View decRangeView;
	private View altRangeView;
	private View distRangeView;
	private View sepRangeView;

	private Button doSearchBtn;
	private Button resetSearchBtn;
	private Button selectAllBtn;
	private Button selectNoneBtn;

	/**
	 * Holds one entry per type checkbox with its type-code bounds, in display order, which is also
	 * the order in which search results are appended.
	 */
	private ArrayList<CategoryInfo>	categories;

	//*******************************************************************
	private void doSearch() {
		// Uses the device locale, so a comma decimal such as "1,5" reads as 1.5 where that locale
		// uses one. Parsing reads a leading number and ignores trailing text, so "5abc" gives 5.
		NumberFormat		nf = NumberFormat.getInstance();
		// Holds the text being parsed at each step, so the catch block can quote the exact value
		// that failed.
		String				strVal = "";

		// Starts from no filters so nothing set by an earlier query carries into this search.
		SkyDatabase.clearAllFilters();
		SkyDatabase.setFindDuplicates(true);

		try {
			float	minV, maxV;
			 String		minStr, maxStr;

			// A blank field keeps the database's default bound for that quantity, and only
			// non-empty text replaces it. The same pattern repeats for every range below.
			minV = SkyDatabase.getFindMagnitudeMinimum();
			 maxV = SkyDatabase.getFindMagnitudeMaximum();
			minStr = getMinValue(magRangeView);
			 maxStr = getMaxValue(magRangeView);
			if (minStr.length() > 0)
				minV = nf.parse(strVal = minStr).floatValue();
			 if (maxStr.length() > 0)
				 maxV = nf.parse(strVal = maxStr).floatValue();
			SkyDatabase.setMagnitudeFilter(minV, maxV);

			// entered in light years, converted to parsecs
			minV = SkyDatabase.getFindDistanceMinimum();
			maxV = SkyDatabase.getFindDistanceMaximum();
			minStr = getMinValue(distRangeView);
			maxStr = getMaxValue(distRangeView);
			if (minStr.length() > 0)
				minV = nf.parse(strVal = minStr).floatValue();
			if (maxStr.length() > 0)
				maxV = nf.parse(strVal = maxStr).floatValue();
			// The division by LY_PER_PC applies to defaulted bounds as well as typed ones.
			SkyDatabase.setDistanceFilter(minV / LY_PER_PC, maxV / LY_PER_PC);
			
			minV = SkyDatabase.getFindDecMinimum();
			maxV = SkyDatabase.getFindDecMaximum();
			minStr = getMinValue(decRangeView);
			maxStr = getMaxValue(decRangeView);
			if (minStr.length() > 0)
				minV = nf.parse(strVal = minStr).floatValue();
			if (maxStr.length() > 0)
				maxV = nf.parse(strVal = maxStr).floatValue();
			// Declination is typed in degrees but handed to the database in radians. Altitude
			// below does the same.
			SkyDatabase.setDecFilter(AstroLib.DEG_TO_RAD(minV), AstroLib.DEG_TO_RAD(maxV));

			minV = SkyDatabase.getFindRAMinimum();
			maxV = SkyDatabase.getFindRAMaximum();
			minStr = getMinValue(raRangeView);
			maxStr = getMaxValue(raRangeView);
			if (minStr.length() > 0)
				minV = nf.parse(strVal = minStr).floatValue();
			if (maxStr.length() > 0)
				maxV = nf.parse(strVal = maxStr).floatValue();
			// Right ascension is typed in hours, so it goes through the hour-based conversion
			// rather than the degree one.
			SkyDatabase.setRAFilter(AstroLib.HOUR_TO_RAD(minV), AstroLib.HOUR_TO_RAD(maxV));

			minV = SkyDatabase.getFindSizeMinimum();
			maxV = SkyDatabase.getFindSizeMaximum();
			minStr = getMinValue(sizeRangeView);
			maxStr = getMaxValue(sizeRangeView);
			if (minStr.length() > 0)
				minV = nf.parse(strVal = minStr).floatValue();
			if (maxStr.length() > 0)
				maxV = nf.parse(strVal = maxStr).floatValue();
			// Size is typed in arcminutes, while separation below is typed in arcseconds. Both are
			// converted to radians.
			SkyDatabase.setSizeFilter(AstroLib.ARCMIN_TO_RAD(minV), AstroLib.ARCMIN_TO_RAD(maxV));

			minV = SkyDatabase.getFindSeparationMinimum();
			maxV = SkyDatabase.getFindSeparationMaximum();
			minStr = getMinValue(sepRangeView);
			maxStr = getMaxValue(sepRangeView);
			if (minStr.length() > 0)
				minV = nf.parse(strVal = minStr).floatValue();
			if (maxStr.length() > 0)
				maxV = nf.parse(strVal = maxStr).floatValue();
			SkyDatabase.setSeparationFilter(AstroLib.ARCSEC_TO_RAD(minV), AstroLib.ARCSEC_TO_RAD(maxV));

			minV = SkyDatabase.getFindAltitudeMinimum();
			maxV = SkyDatabase.getFindAltitudeMaximum();
			minStr = getMinValue(altRangeView);
			maxStr = getMaxValue(altRangeView);
			if (minStr.length() > 0)
				minV = nf.parse(strVal = minStr).floatValue();
			if (maxStr.length() > 0)
				maxV = nf.parse(strVal = maxStr).floatValue();
			SkyDatabase.setAltitudeFilter(AstroLib.DEG_TO_RAD(minV), AstroLib.DEG_TO_RAD(maxV));

			// 0 = no constellation filtering, higher positions select a constellation
			SkyDatabase.setConstellationFilter(constellationSpinner.getSelectedItemPosition());

			// Serves as a single output buffer that every category's search writes into, one after
			// another.
			SkyObjectID[]	skyObjects = ObjectListMgr.getSkyObjectIDs();
			int						totalCount = 0;
			int						typeCount;
			boolean				doingSearch = false;

			// Only the type filter changes between passes. The range and constellation filters set
			// above apply to every checked category.
			for (CategoryInfo category: categories) {
				if (category.checkBox.isChecked()) {
					doingSearch = true;
					SkyDatabase.setTypeFilter(category.minType, category.maxType);
					// Writes hits into skyObjects starting at offset totalCount, limited to the
					// remaining capacity, and returns how many were added. For example, 40 stars
					// and then 12 galaxies fill slots 0-39 and 40-51.
					typeCount = SkyChart.findSkyObjects(skyObjects, totalCount, skyObjects.length - totalCount);
					totalCount += typeCount;
				}
			}

			// Clears the filters so later database queries start unrestricted.
			SkyDatabase.clearAllFilters();

			// When no category is checked, no search has run, so an alert is shown instead of an
			// empty result list.
			if (!doingSearch)
				Utility.showAlert(this, "Advanced Search", "No object types were selected for the search.", null);
			else {
				ObjectList			objectList = new ObjectList();

				// The list gets the whole buffer plus totalCount, so only the first totalCount
				// entries count as results.
				objectList.skyObjectIDs = skyObjects;
					objectList.count = totalCount;
					objectList.title = "Search Results";
					objectList.indexed = false;
				objectList.showCommonName = true;

				Intent			newIntent;

				newIntent = new Intent(getBaseContext(), ObjectListActivity.class);
				// putExtra has no plain-Object overload, so ObjectList must be Serializable or
				// Parcelable to pass through the intent.
				newIntent.putExtra("ObjectList", objectList);
				newIntent.putExtra("HideHighlight", true);
				newIntent.putExtra("ShowSettings", false);
				startActivity(newIntent);
			}
		}
		catch (ParseException e) {
			// Parsing stops at the first bad field. No results screen opens, and any filters
			// already set are cleared.
			Utility.showAlert(this, "Bad range value: \"" + strVal + "\"", null);
			SkyDatabase.clearAllFilters();
		}
	}

	//*******************************************************************
	private String getMaxValue(View v) {
		EditText				editText = (EditText)v.findViewById(R.id.searchRangeRow_maxTF);

		// Trimming means whitespace-only input counts as blank and falls back to the default
		// bound.
		return editText.getText().toString().trim();
	}

	//*******************************************************************
	private String getMinValue(View v) {
		EditText				editText = (EditText)v.findViewById(R.id.searchRangeRow_minTF);

		return editText.getText().toString().trim();
	}

	//*******************************************************************
	public void onClick(View v) {
		// Dispatches by identity against the four buttons registered in onCreate, and ignores any
		// other view.
		if (v == doSearchBtn)
			doSearch();
		else if (v == resetSearchBtn)
			resetSearch();
		else if (v == selectAllBtn)
			setAllCheckBoxes(true);
		else if (v == selectNoneBtn)
			setAllCheckBoxes(false);
	}

	//************************************************************************
	public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);

		// Set status bar off
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
												 WindowManager.LayoutParams.FLAG_FULLSCREEN);

     setContentView(R.layout.advanced_search);

		starsCB = (CheckBox)findViewById(R.id.advancedSearch_starsCB);
	 doubleStarsCB = (CheckBox)findViewById(R.id.advancedSearch_doubleStarsCB);
	 openClustersCB = (CheckBox)findViewById(R.id.advancedSearch_openClustersCB);
	 globularClustersCB = (CheckBox)findViewById(R.id.advancedSearch_globularClustersCB);
	 brightNebulaeCB = (CheckBox)findViewById(R.id.advancedSearch_brightNebulaeCB);
	 darkNebulaeCB = (CheckBox) findViewById(R.id.advancedSearch_darkNebulaeCB);
	 planetaryNebulaeCB = (CheckBox)findViewById(R.id.advancedSearch_planetaryNebulaeCB);
	 galaxiesCB = (CheckBox)findViewById(R.id.advancedSearch_galaxiesCB);
	 planetsCB = (CheckBox)findViewById(R.id.advancedSearch_planetsCB);
	 moonsCB = (CheckBox)findViewById(R.id.advancedSearch_moonsCB);
	 asteroidsCB = (CheckBox)findViewById(R.id.advancedSearch_asteroidsCB);
	 cometsCB = (CheckBox)findViewById(R.id.advancedSearch_cometsCB);
	 satellitesCB = (CheckBox)findViewById(R.id.advancedSearch_satellitesCB);

	 categories = new ArrayList<CategoryInfo>();
	 // The first and last type codes bound each category. Stars, Double Stars and Galaxies span
	 // two different codes, while every other category passes a single code twice.
	 categories.add(new CategoryInfo("Stars",			starsCB,	SkyObject.TYPE_SINGLE_STAR,		SkyObject.TYPE_NON_STAR));
	 categories.add(new CategoryInfo("Double Stars",			doubleStarsCB,	SkyObject.TYPE_DOUBLE_STAR,		SkyObject.TYPE_BINARY_STAR));
	 categories.add(new CategoryInfo("Open Clusters",			openClustersCB,	SkyObject.TYPE_OPEN_CLUSTER,	SkyObject.TYPE_OPEN_CLUSTER));
	 categories.add(new CategoryInfo("Globular Clusters",			globularClustersCB,	SkyObject.TYPE_GLOBULAR_CLUSTER, SkyObject.TYPE_GLOBULAR_CLUSTER));
	 categories.add(new CategoryInfo("Bright Nebulae",				brightNebulaeCB, SkyObject.TYPE_BRIGHT_NEBULA, SkyObject.TYPE_BRIGHT_NEBULA));
	 categories.add(new CategoryInfo("Dark Nebulae",				darkNebulaeCB, SkyObject.TYPE_DARK_NEBULA, SkyObject.TYPE_DARK_NEBULA));
	 categories.add(new CategoryInfo("Planetary Nebulae",		planetaryNebulaeCB,	SkyObject.TYPE_PLANETARY_NEBULA, SkyObject.TYPE_PLANETARY_NEBULA));
	 categories.add(new CategoryInfo("Galaxies",					galaxiesCB, SkyObject.TYPE_GALAXY, SkyObject.TYPE_IRREGULAR_GALAXY));
	 categories.add(new CategoryInfo("Planets",					planetsCB, SkyObject.TYPE_PLANET, SkyObject.TYPE_PLANET));
	 categories.add(new CategoryInfo("Moons",					moonsCB, SkyObject.TYPE_MOON, SkyObject.TYPE_MOON));
	 categories.add(new CategoryInfo("Asteroids",					asteroidsCB, SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID));
	 categories.add(new CategoryInfo("Comets",					cometsCB, SkyObject.TYPE_COMET, SkyObject.TYPE_COMET));
	 categories.add(new CategoryInfo("Satellites",				satellitesCB, SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE));

	 magRangeView = findViewById(R.id.advancedSearch_magRange);
	 sizeRangeView = findViewById(R.id.advancedSearch_sizeRange);
	 raRangeView = findViewById(R.id.advancedSearch_raRange);
	 decRangeView = findViewById(R.id.advancedSearch_decRange);
	 altRangeView = findViewById(R.id.advancedSearch_altRange);
	 distRangeView = findViewById(R.id.advancedSearch_distRange);
	 sepRangeView = findViewById(R.id.advancedSearch_sepRange);

	 ((TextView)magRangeView.findViewById(R.id.searchRangeRow_mainText)).setText("Magnitude");
	 ((TextView)sizeRangeView.findViewById(R.id.searchRangeRow_mainText)).setText("Size in arcmin");
	 ((TextView)raRangeView.findViewById(R.id.searchRangeRow_mainText)).setText("Right Ascension in hours");
	 ((TextView)decRangeView.findViewById(R.id.searchRangeRow_mainText)).setText("Declination in degrees");
	 ((TextView)altRangeView.findViewById(R.id.searchRangeRow_mainText)).setText("Altitude in degrees");
	 ((TextView)distRangeView.findViewById(R.id.searchRangeRow_mainText)).setText("Distance in light years");
	 ((TextView)sepRangeView.findViewById(R.id.searchRangeRow_mainText)).setText("Separation in arcsec");

	 doSearchBtn = (Button)findViewById(R.id.advancedSearch_doSearchBtn);
	 resetSearchBtn = (Button)findViewById(R.id.advancedSearch_resetSearchBtn);
	 selectAllBtn = (Button)findViewById(R.id.advancedSearch_selectAllBtn);
	 selectNoneBtn = (Button)findViewById(R.id.advancedSearch_selectNoneBtn);

		doSearchBtn.setOnClickListener(this);
		resetSearchBtn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);
		selectNoneBtn.setOnClickListener(this);

		constellationSpinner = (Spinner)findViewById(R.id.advancedSearch_constellationSpinner);

		// Index 0 is the all-constellations entry, so constellation i from getConstellationName
		// sits at spinner position i+1.
		ArrayList<String>	list = new ArrayList<String>();

		// Add the all-constellation item at zero index
		list.add("All Constellations");

		// Add the constellation names
		for (int i = 0; i < 88; i++)
			list.add(SkyDatabase.getConstellationName(i));

		ArrayAdapter<String>		dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, list);

		constellationSpinner.setAdapter(dataAdapter);
		// Keeps the soft keyboard hidden when the screen gains focus, even though the form
		// contains text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Utility.colorize(constellationSpinner.getRootView(), true, false);
  }

	//*******************************************************************
	public void onFocusChange(View v, boolean hasFocus) {
	}

	//*******************************************************************
  public void onPause() {
    super.onPause();
		// Writes settings back each time the screen goes into the background.
		settings.saveToDefaults();
  }

  //*******************************************************************
  public void onResume() {
    super.onResume();

		// Load global settings.
		settings = new Settings(this, false);
		// Reloaded on every resume, so a fresh Settings object replaces the one from before the
		// pause.
		settings.readFromDefaults();
  }

	//*******************************************************************
	private void resetSearch() {
		// Returns the form to its initial state: all boxes unchecked, every min/max field blank,
		// and the constellation choice back to all.
		setAllCheckBoxes(false);
		setMinValue(magRangeView, "");
		setMaxValue(magRangeView, "");
		setMinValue(sizeRangeView, "");
		setMaxValue(sizeRangeView, "");
		setMinValue(raRangeView, "");
		setMaxValue(raRangeView, "");
		setMinValue(decRangeView, "");
		setMaxValue(decRangeView, "");
		setMinValue(altRangeView, "");
		setMaxValue(altRangeView, "");
		setMinValue(distRangeView, "");
		setMaxValue(distRangeView, "");
		setMinValue(sepRangeView, "");
		setMaxValue(sepRangeView, "");
		constellationSpinner.setSelection(0);
	}

	//*******************************************************************
	private void setAllCheckBoxes(boolean checked) {
		// Iterates categories, so it affects exactly the checkboxes registered there in onCreate.
		for (CategoryInfo category: categories)
			category.checkBox.setChecked(checked);
	}

	//*******************************************************************
	private void setMaxValue(View v, String s) {
		EditText				editText = (EditText)v.findViewById(R.id.searchRangeRow_maxTF);

		editText.setText(s);
	}

	//*******************************************************************
	private void setMinValue(View v, String s) {
		EditText				editText = (EditText)v.findViewById(R.id.searchRangeRow_minTF);

		editText.setText(s);
	}

	//*******************************************************************
	private class CategoryInfo {

		String name;
		CheckBox checkBox;
		/**
		 * Type-code bounds passed to setTypeFilter during this category's search pass.
		 */
		int minType, maxType;

		//*******************************************************************
		public CategoryInfo(String n, CheckBox cb, int min, int max) {
			name = n;
			checkBox = cb;
			minType = min;
			maxType = max;
		}
	}
}
