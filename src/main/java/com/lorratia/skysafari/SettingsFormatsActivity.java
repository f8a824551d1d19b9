/*
 * Lets the user pick display formats for time, date and several coordinate pairs through radio
 * buttons; each click writes a format straight into a SkyChart static setter. Time uses two
 * independent groups, clock style and seconds, both folded into one percent-code format string, so
 * each click rebuilds that string while keeping the other group's choice. Each coordinate choice
 * sets a pair of integer codes at once, and onResume reads back one member of each pair to decide
 * which button to check. A Settings object is loaded from defaults in onResume and saved in
 * onPause, while onClick touches only SkyChart.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

public class SettingsFormatsActivity extends CustomTitleActivity implements Constants, View.OnClickListener
{
	/**
	 * Created in each onResume and written back in onPause.
	 */
	private Settings settings;

	private RadioButton time12HourRB;
	private RadioButton time24HourRB;
	private RadioButton timeHHMMSSRB;
	private RadioButton timeHHMMRB;	
	private RadioButton dateMmmDDYYYYRB;
	private RadioButton dateYYYYMmmDDRB;
	private RadioButton dateDDMMYYYYRB;
	private RadioButton dateMMDDYYYYRB;
	private RadioButton dateYYYYMMDDRB;
	private RadioButton dateYYYYDDMMRB;		
	private RadioButton latLonWithSecsRB;
	private RadioButton latLonWithoutSecsRB;
	private RadioButton latLonDecimalRB;
	private RadioButton altAzWithSecsRB;
	private RadioButton altAzWithoutSecsRB;
	private RadioButton altAzDecimalRB;
	private RadioButton raDecWithSecsRB;
	private RadioButton raDecWithoutSecsRB;
	private RadioButton raDecDecimalRB;

	private RadioButton eclipticWithSecsRB;
	private RadioButton eclipticWithoutSecsRB;
	private RadioButton eclipticDecimalRB;

	private RadioButton galacticWithSecsRB;
	private RadioButton galacticWithoutSecsRB;
	private RadioButton galacticDecimalRB;

	@Override
	public void onClick(View v)
	{
		// The seconds choice is kept. From "%H:%M:%S", picking 12-hour finds "%S" and sets
		// "%I:%M:%S %p"; from "%H:%M" it sets "%I:%M %p".
		if (v == time12HourRB) {
			if (!SkyChart.getLocalTimeFormat().contains("%S"))
				SkyChart.setLocalTimeFormat("%I:%M %p");
			else
				SkyChart.setLocalTimeFormat("%I:%M:%S %p");
		}
		else if (v == time24HourRB) {
			if (!SkyChart.getLocalTimeFormat().contains("%S"))
				SkyChart.setLocalTimeFormat("%H:%M");
			else
				SkyChart.setLocalTimeFormat("%H:%M:%S");
		}
		else if (v == timeHHMMSSRB) {
			// Here the clock style is kept by testing for "%H". From "%I:%M %p", which has no
			// "%H", picking seconds gives "%I:%M:%S %p". Any string without "%H" is treated as
			// 12-hour, while onResume instead tests for "%p". The two tests agree for the four
			// strings this method writes.
			if (!SkyChart.getLocalTimeFormat().contains("%H"))
				SkyChart.setLocalTimeFormat("%I:%M:%S %p");
			else
				SkyChart.setLocalTimeFormat("%H:%M:%S");
		}
		else if (v == timeHHMMRB) {
			if (!SkyChart.getLocalTimeFormat().contains("%H"))
				SkyChart.setLocalTimeFormat("%I:%M %p");
			else
				SkyChart.setLocalTimeFormat("%H:%M");
		}		
		else if (v == dateMmmDDYYYYRB) {
			// Each date choice replaces the whole format. onResume checks these buttons by exact
			// string equality, so these literals and the ones there must stay identical, or no
			// date button will show as selected.
			SkyChart.setLocalDateFormat("%a %b %d, %Y BC");
		}
		else if (v == dateYYYYMmmDDRB) {
			SkyChart.setLocalDateFormat("%a %Y, %b %d BC");
		}		
		else if (v == dateDDMMYYYYRB) {
			SkyChart.setLocalDateFormat("%a %d/%m/%Y BC");
		}
		else if (v == dateMMDDYYYYRB) {
			SkyChart.setLocalDateFormat("%a %m/%d/%Y BC");
		}
		else if (v == dateYYYYMMDDRB) {
			SkyChart.setLocalDateFormat("%a %Y/%m/%d BC");
		}
		else if (v == dateYYYYDDMMRB) {
			SkyChart.setLocalDateFormat("%a %Y/%d/%m BC");
		}		
		else if (v == latLonWithSecsRB) {
			// Longitude and latitude always receive the same code here, and onResume reads back
			// only the longitude code to pick the button.
			SkyChart.setLongitudeFormat(11);
			SkyChart.setLatitudeFormat(11);
		}
		else if (v == latLonWithoutSecsRB) {
			SkyChart.setLongitudeFormat(10);
			SkyChart.setLatitudeFormat(10);
		}
		else if (v == latLonDecimalRB) {
			SkyChart.setLongitudeFormat(8);
			SkyChart.setLatitudeFormat(8);
		}
		else if (v == altAzWithSecsRB) {
			// Azimuth and altitude get different codes for the same choice (3 with 7, 2 with 6, 0
			// with 4), and the same pairing repeats for RA/Dec, ecliptic and galactic. onResume
			// compares only the first code of each pair, so the numbers there must match the first
			// number of each pair here.
			SkyChart.setAzimuthFormat(3);
			SkyChart.setAltitudeFormat(7);
		}
		else if (v == altAzWithoutSecsRB) {
			SkyChart.setAzimuthFormat(2);
			SkyChart.setAltitudeFormat(6);
		}
		else if (v == altAzDecimalRB) {
			SkyChart.setAzimuthFormat(0);
			SkyChart.setAltitudeFormat(4);
		}
		else if (v == raDecWithSecsRB) {
			SkyChart.setRAFormat(3);
			SkyChart.setDecFormat(7);
		}
		else if (v == raDecWithoutSecsRB) {
			SkyChart.setRAFormat(2);
			SkyChart.setDecFormat(6);
		}
		else if (v == raDecDecimalRB) {
			SkyChart.setRAFormat(0);
			SkyChart.setDecFormat(4);
		}
		else if (v == eclipticWithSecsRB) {
			SkyChart.setEclipticLongitudeFormat(3);
			SkyChart.setEclipticLatitudeFormat(7);
		}
		else if (v == eclipticWithoutSecsRB) {
			SkyChart.setEclipticLongitudeFormat(2);
			SkyChart.setEclipticLatitudeFormat(6);
		}
		else if (v == eclipticDecimalRB) {
			SkyChart.setEclipticLongitudeFormat(0);
			SkyChart.setEclipticLatitudeFormat(4);
		}
		else if (v == galacticWithSecsRB) {
			SkyChart.setGalacticLongitudeFormat(3);
			SkyChart.setGalacticLatitudeFormat(7);
		}
		else if (v == galacticWithoutSecsRB) {
			SkyChart.setGalacticLongitudeFormat(2);
			SkyChart.setGalacticLatitudeFormat(6);
		}
		else if (v == galacticDecimalRB) {
			SkyChart.setGalacticLongitudeFormat(0);
			SkyChart.setGalacticLatitudeFormat(4);
		}		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.settings_formats);
		
		this.time12HourRB = (RadioButton)findViewById(R.id.settingsFormats_time12Hour);
		this.time24HourRB = (RadioButton)findViewById(R.id.settingsFormats_time24Hour);
		this.timeHHMMSSRB = (RadioButton)findViewById(R.id.settingsFormats_timeHHMMSS);
		this.timeHHMMRB = (RadioButton)findViewById(R.id.settingsFormats_timeHHMM);   		

		this.dateMmmDDYYYYRB = (RadioButton)findViewById(R.id.settingsFormats_dateMmmDDYYYY);
		this.dateYYYYMmmDDRB = (RadioButton)findViewById(R.id.settingsFormats_dateYYYYMmmDD);
		this.dateDDMMYYYYRB = (RadioButton)findViewById(R.id.settingsFormats_dateDDMMYYYY);
		this.dateMMDDYYYYRB = (RadioButton)findViewById(R.id.settingsFormats_dateMMDDYYYY);
		this.dateYYYYMMDDRB = (RadioButton)findViewById(R.id.settingsFormats_dateYYYYMMDD);
		this.dateYYYYDDMMRB = (RadioButton)findViewById(R.id.settingsFormats_dateYYYYDDMM);   		

		this.latLonWithSecsRB = (RadioButton)findViewById(R.id.settingsFormats_latLonWithSecs);
		this.latLonWithoutSecsRB = (RadioButton)findViewById(R.id.settingsFormats_latLonWithoutSecs);
		this.latLonDecimalRB = (RadioButton)findViewById(R.id.settingsFormats_latLonDecimal);

		this.altAzWithSecsRB = (RadioButton)findViewById(R.id.settingsFormats_altAzWithSecs);
		this.altAzWithoutSecsRB = (RadioButton)findViewById(R.id.settingsFormats_altAzWithoutSecs);
		this.altAzDecimalRB = (RadioButton)findViewById(R.id.settingsFormats_altAzDecimal);

		this.raDecWithSecsRB = (RadioButton)findViewById(R.id.settingsFormats_raDecWithSecs);
		this.raDecWithoutSecsRB = (RadioButton)findViewById(R.id.settingsFormats_raDecWithoutSecs);
		this.raDecDecimalRB = (RadioButton)findViewById(R.id.settingsFormats_raDecDecimal);

		this.eclipticWithSecsRB = (RadioButton)findViewById(R.id.settingsFormats_eclipticWithSecs);
		this.eclipticWithoutSecsRB = (RadioButton)findViewById(R.id.settingsFormats_eclipticWithoutSecs);
		this.eclipticDecimalRB = (RadioButton)findViewById(R.id.settingsFormats_eclipticDecimal);

		this.galacticWithSecsRB = (RadioButton)findViewById(R.id.settingsFormats_galacticWithSecs);
		this.galacticWithoutSecsRB = (RadioButton)findViewById(R.id.settingsFormats_galacticWithoutSecs);
		this.galacticDecimalRB = (RadioButton)findViewById(R.id.settingsFormats_galacticDecimal);

		// All 25 buttons share onClick, which matches them by reference.
		this.time12HourRB.setOnClickListener(this);
		this.time24HourRB.setOnClickListener(this);
		this.timeHHMMSSRB.setOnClickListener(this);
		this.timeHHMMRB.setOnClickListener(this);    	

		this.dateMmmDDYYYYRB.setOnClickListener(this);
		this.dateYYYYMmmDDRB.setOnClickListener(this);
		this.dateDDMMYYYYRB.setOnClickListener(this);
		this.dateMMDDYYYYRB.setOnClickListener(this);
		this.dateYYYYMMDDRB.setOnClickListener(this);
		this.dateYYYYDDMMRB.setOnClickListener(this);    	

		this.latLonWithSecsRB.setOnClickListener(this);
		this.latLonWithoutSecsRB.setOnClickListener(this);
		this.latLonDecimalRB.setOnClickListener(this);

		this.altAzWithSecsRB.setOnClickListener(this);
		this.altAzWithoutSecsRB.setOnClickListener(this);
		this.altAzDecimalRB.setOnClickListener(this);

		this.raDecWithSecsRB.setOnClickListener(this);
		this.raDecWithoutSecsRB.setOnClickListener(this);
		this.raDecDecimalRB.setOnClickListener(this);

		this.eclipticWithSecsRB.setOnClickListener(this);
		this.eclipticWithoutSecsRB.setOnClickListener(this);
		this.eclipticDecimalRB.setOnClickListener(this);

		this.galacticWithSecsRB.setOnClickListener(this);
		this.galacticWithoutSecsRB.setOnClickListener(this);
		this.galacticDecimalRB.setOnClickListener(this);

		// In these builds the galactic header and group are hidden with GONE. The galactic buttons
		// are still bound, wired and set in onResume.
		if (SKY_SAFARI_PLUS || STARRY_NIGHT_EDU || STAR_SEEK || STELLA_ACCESS) {
			findViewById(R.id.settingsFormats_galacticGroupHeader).setVisibility(View.GONE);
			findViewById(R.id.settingsFormats_galacticGroup).setVisibility(View.GONE);
		}
		
		Utility.colorize(this.time12HourRB.getRootView(), true, false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// onClick writes only to SkyChart; this is the one place the Settings object is written
		// back.
		this.settings.saveToDefaults();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		this.settings = new Settings(this, false);
		// Defaults are read before the buttons are set from the SkyChart getters below.
		this.settings.readFromDefaults();

		String format = SkyChart.getLocalTimeFormat();
		// Both time groups are derived from the one string: "%I:%M %p" checks 12-hour and HH:MM,
		// and "%H:%M:%S" checks 24-hour and HH:MM:SS. Each pair is set with a test and its
		// negation, so exactly one button per group ends up checked.
		this.time12HourRB.setChecked(format.contains("%p"));
		this.time24HourRB.setChecked(!format.contains("%p"));
		this.timeHHMMSSRB.setChecked(format.contains("%S"));
		this.timeHHMMRB.setChecked(!format.contains("%S"));   		

		format = SkyChart.getLocalDateFormat();
		// If the stored date format equals none of these six strings, all six buttons are left
		// unchecked.
		this.dateMmmDDYYYYRB.setChecked(format.equals("%a %b %d, %Y BC"));
		this.dateYYYYMmmDDRB.setChecked(format.equals("%a %Y, %b %d BC"));    	
		this.dateDDMMYYYYRB.setChecked(format.equals("%a %d/%m/%Y BC"));
		this.dateMMDDYYYYRB.setChecked(format.equals("%a %m/%d/%Y BC"));
		this.dateYYYYMMDDRB.setChecked(format.equals("%a %Y/%m/%d BC"));
		this.dateYYYYDDMMRB.setChecked(format.equals("%a %Y/%d/%m BC"));   		

		// A longitude code other than 11, 10 or 8 leaves the lat/lon group with no selection. The
		// same holds for codes other than 3, 2 and 0 in the groups below.
		int latLonFormat = SkyChart.getLongitudeFormat();
		this.latLonWithSecsRB.setChecked(latLonFormat == 11);
		this.latLonWithoutSecsRB.setChecked(latLonFormat == 10);
		this.latLonDecimalRB.setChecked(latLonFormat == 8);

		int altAzFormat = SkyChart.getAzimuthFormat();
		this.altAzWithSecsRB.setChecked(altAzFormat == 3);
		this.altAzWithoutSecsRB.setChecked(altAzFormat == 2);
		this.altAzDecimalRB.setChecked(altAzFormat == 0);   		

		int raDecFormat = SkyChart.getRAFormat();
		this.raDecWithSecsRB.setChecked(raDecFormat == 3);
		this.raDecWithoutSecsRB.setChecked(raDecFormat == 2);
		this.raDecDecimalRB.setChecked(raDecFormat == 0);   		

		int eclipticLatLonFormat = SkyChart.getEclipticLongitudeFormat();
		this.eclipticWithSecsRB.setChecked(eclipticLatLonFormat == 3);
		this.eclipticWithoutSecsRB.setChecked(eclipticLatLonFormat == 2);
		this.eclipticDecimalRB.setChecked(eclipticLatLonFormat == 0);   		

		int galacticLatLonFormat = SkyChart.getGalacticLongitudeFormat();
		this.galacticWithSecsRB.setChecked(galacticLatLonFormat == 3);
		this.galacticWithoutSecsRB.setChecked(galacticLatLonFormat == 2);
		this.galacticDecimalRB.setChecked(galacticLatLonFormat == 0);   		
	}
}
