/*
 * Shows a live sky chart beneath a single slider that edits one chart setting, chosen by the
 * "propertyName" intent extra. onCreate creates a ChartView with a Settings object read from
 * defaults. For the named property it then sets the labels, the slider's value range in minSeek
 * and maxSeek, and the slider position from the current value. Each user move of the slider runs
 * onProgressChanged, which turns the position back into a value, stores it in SkyChart's static
 * state or in the Settings object, refreshes the value label and asks the chart to redraw. onPause
 * saves the Settings object back to defaults and onStop releases chart textures.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class LiveAdjustActivity extends CustomTitleActivity implements Constants, SeekBar.OnSeekBarChangeListener {
	private FrameLayout chartViewHolder;
	private ChartView chartView;
	private Settings settings;
	private TextView propertyNameLabel;
	private TextView propertyValueLabel;
	private SeekBar seekBar;
	private String propertyName;
	/**
	 * Value range the slider spans for the current property; each onCreate branch sets both before
	 * placing the slider, and getSeekBarValue and setSeekBarValue map linearly between this range
	 * and 0 to the bar's max.
	 */
	private float minSeek, maxSeek;
	/**
	 * Slider steps over the full range; over a 0 to 1 property each step is 0.0001.
	 */
	private static int SEEK_BAR_MAX = 10000;
	
	public LiveAdjustActivity() {
		super();
	}
	
	/**
	 * Maps progress linearly onto minSeek to maxSeek. For fieldWidth, with a range of 0.1 to 180,
	 * progress 5000 of 10000 gives 0.5 × 179.9 + 0.1 = 90.05 degrees.
	 */
	private float getSeekBarValue() {
		return (float)seekBar.getProgress() / (float)seekBar.getMax() * (maxSeek - minSeek) + minSeek;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");

		if (title != null) {
			setTitle(title);
		}
		
		setContentView(R.layout.liveadjust);
		
		chartViewHolder = ((FrameLayout)findViewById(R.id.chartViewHolder));
		propertyNameLabel = ((TextView)findViewById(R.id.liveAdjust_propertyNameLabel));
		propertyValueLabel = ((TextView)findViewById(R.id.liveAdjust_propertyValueLabel));
		seekBar = ((SeekBar)findViewById(R.id.liveAdjust_seekBar));
		seekBar.setMax(SEEK_BAR_MAX);
		seekBar.setOnSeekBarChangeListener(this);

		SkyChart.deleteAllTextures();

        chartView = new ChartView(this);
		chartView.setDoingLiveAdjust(true);
		// This Settings instance is loaded from defaults here, drawn with by the chart view, and
		// written back in onPause.
		settings = new Settings(this, true);
		settings.readFromDefaults();
		SkyChart.setNeedsComputation(true);
		chartView.settings = settings;
		
		if (SkySafariActivity.IS_SAT_APP)
			chartView.setChartPerspective(1);

		ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chartViewHolder.addView(chartView, params);

		propertyName = getIntent().getExtras().getString("propertyName");
		// A missing name only shows a toast, and later slider moves are then ignored by
		// onProgressChanged.
		if (propertyName == null) {
		    CharSequence text = "No propertyName passed to LiveAdjustActivity";
		    Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
		    toast.show();
		} else if (propertyName.equals("starMagnitudeLimit")) {
			// The ceiling depends on which edition flags are set.
			float kMaxStarMagnitude;
			
			if (SKY_SAFARI_PLUS || STAR_SEEK || STELLA_ACCESS)
				kMaxStarMagnitude = 12.0f;
			else if (SKY_SAFARI_PRO)
				kMaxStarMagnitude = 15.0f;
			else
				kMaxStarMagnitude = 9.5f;
			
			float currentValue = SkyChart.getStarMagnitudeLimit();
	        // The slider's top is the larger of the current value and the automatic limit for the
	        // current field capped at the edition ceiling, so the current setting always fits. For
	        // example, an automatic 10.2 capped to 9.5 with a current 11.0 gives a range of 0 to
	        // 11.
	        float autoMagLimit = SkyChart.getMagnitudeLimit(8.5f, SkyChart.getFieldAngle(), 1);
	        autoMagLimit = Math.min(autoMagLimit, kMaxStarMagnitude);
			
			propertyNameLabel.setText("Star Magnitude Limit:");
			propertyValueLabel.setText(String.format("%.1f", SkyChart.getStarMagnitudeLimit()));
			minSeek = 0;
			maxSeek = Math.max(autoMagLimit, currentValue);
			setSeekBarValue(SkyChart.getStarMagnitudeLimit());
		} else if (propertyName.equals("starNameDensity")) {
			propertyNameLabel.setText("Star Name Density:");
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarLabelDensity()*100.0f));
			minSeek = 0;
			maxSeek = 1;
			setSeekBarValue(SkyChart.getStarLabelDensity());
		} else if (propertyName.equals("planetMagnitudeLimit")) {
			if(SkySafariActivity.IS_SAT_APP) {
				propertyNameLabel.setText("Satellite Magnitude:");
			} else {
				propertyNameLabel.setText("Planet Magnitude Limit:");
			}
			float value = SkyChart.getSolarSystemMagnitudeLimit();
			// The top of the range, kMaxPlanetMagnitude, is reached only at full progress, where
			// onProgressChanged stores infinity; any stored value at or above it reads as
			// Unlimited.
			if (value >= kMaxPlanetMagnitude)
				propertyValueLabel.setText("Unlimited");
			else
				propertyValueLabel.setText(String.format("%.1f", value));
			minSeek = 0;
			maxSeek = kMaxPlanetMagnitude;
			setSeekBarValue(value);
		} else if (propertyName.equals("planetMagnification")) {
			propertyNameLabel.setText("Planet Magnification:");
			// The slider holds magnification on a decibel-like scale, 10 times log10, so slider 0 to
			// 40 covers 1x to 10000x; 20 on the slider is 100x. The moon's 0 to 20 range covers 1x
			// to 100x. The label shows the magnification itself, as onProgressChanged does.
			float value = (float)(10*Math.log10(SkyChart.getPlanetMagnification()));
			propertyValueLabel.setText(String.format("%.0fx", SkyChart.getPlanetMagnification()));
			minSeek = 0;
			maxSeek = 40;
			setSeekBarValue(value);
		} else if (propertyName.equals("moonMagnification")) {
			propertyNameLabel.setText("Moon Magnification:");
			float value= (float)(10*Math.log10(SkyChart.getMoonMagnification()));
			propertyValueLabel.setText(String.format("%.0fx", SkyChart.getMoonMagnification()));
			minSeek = 0;
			maxSeek = 20;
			setSeekBarValue(value);
		} else if (propertyName.equals("deepSkyMagnitudeLimit")) {
			float kMaxDeepSkyMagnitude;
			
			if (SKY_SAFARI_LITE || SKY_PORTAL || SKY_WEEK )
				kMaxDeepSkyMagnitude = 12.0f;
			else if (SKY_SAFARI_PLUS || STAR_SEEK || STELLA_ACCESS)
				kMaxDeepSkyMagnitude = 15.0f;
			else if (SKY_SAFARI_PRO)
				kMaxDeepSkyMagnitude = 18.0f;
			else
				kMaxDeepSkyMagnitude = 15.0f;
			
			float currentValue = SkyChart.getDeepSkyMagnitudeLimit();
	        // Same scheme as the star limit, with 12.0 in place of 8.5 as the first argument and a
	        // separate edition ceiling.
	        float autoMagLimit = SkyChart.getMagnitudeLimit(12.0f, SkyChart.getFieldAngle(), 1);
	        autoMagLimit = Math.min(autoMagLimit, kMaxDeepSkyMagnitude);
	        
			propertyNameLabel.setText("Deep Sky Magnitude:");
			propertyValueLabel.setText(String.format("%.1f", SkyChart.getDeepSkyMagnitudeLimit()));
			minSeek = 0;
			maxSeek = Math.max(autoMagLimit, currentValue);
			setSeekBarValue(SkyChart.getDeepSkyMagnitudeLimit());
		} else if (propertyName.equals("deepSkyIntensity")) {
			propertyNameLabel.setText("Deep Sky Intensity:");
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyIntensity()*100.0f));
			minSeek = 0;
			maxSeek = 1;
			setSeekBarValue(SkyChart.getDeepSkyIntensity());
		} else if (propertyName.equals("deepSkyNameDensity")) {
			propertyNameLabel.setText("Deep Sky Name Density:");
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyNameDensity()*100.0f));
			minSeek = 0;
			maxSeek = 1;
			setSeekBarValue(SkyChart.getDeepSkyNameDensity());
		} else if (propertyName.equals("milkyWayIntensity")) {
			propertyNameLabel.setText("Milky Way Intensity:");
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getMilkyWayIntensity()*100.0f));
			minSeek = 0;
			maxSeek = 1;
			setSeekBarValue(SkyChart.getMilkyWayIntensity());
		} else if (propertyName.equals("constellationIntensity")) {
			propertyNameLabel.setText("Constellation Intensity:");
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getConstellationIntensity()*100.0f));
			minSeek = 0;
			maxSeek = 1;
			setSeekBarValue(SkyChart.getConstellationIntensity());
		} else if (propertyName.equals("fieldWidth")) {
			propertyNameLabel.setText("Field Width:");
			// The slider works in degrees from 0.1 to 180 while SkyChart holds the field angle in
			// radians; the label is read from settings.getDisplayFOV rather than from the slider.
			propertyValueLabel.setText(String.format("%.1f\u00ba", settings.getDisplayFOV()));
			minSeek = 0.1f;
			maxSeek = 180.0f;
			setSeekBarValue((float)AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()));
		} else if (propertyName.equals("starScale")) {
			propertyNameLabel.setText("Symbol Size:");
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarSymbolScale()*100.0f));
			minSeek = 0;
			maxSeek = 2;
			setSeekBarValue(SkyChart.getStarSymbolScale());
		} else if (propertyName.equals("starColorIntensity")) {
			propertyNameLabel.setText("Color Intensity:");
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarColorIntensity()*100.0f));
			minSeek = 0;
			maxSeek = 1;
			setSeekBarValue(SkyChart.getStarColorIntensity());
		} else if (propertyName.equals("scopeFieldRotation")) {
			propertyNameLabel.setText("Field Rotation:");
			propertyValueLabel.setText(String.format("%.0f\u00ba", settings.getScopeFieldRotation()));
			minSeek = 0;
			maxSeek = 360;
			setSeekBarValue(settings.getScopeFieldRotation());
		} else if (propertyName.equals("horizonAltitude")) {
			// Stored in radians, but shown and edited in whole degrees from 0 to 45.
			double value = AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude());
			propertyNameLabel.setText("Horizon Altitude:");
			propertyValueLabel.setText(String.format("%.0f\u00ba", value));
			minSeek = 0;
			maxSeek = 45;
			setSeekBarValue((float)value);
		} else {
		    CharSequence text = "Did not recognize propertyName: " + propertyName;
		    Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG);
		    toast.show();
		}
        Utility.colorize(chartViewHolder.getRootView(), true, false);
    }
	
	/**
	 * Persists the Settings object that onCreate loaded, on every pause rather than only on exit.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		settings.saveToDefaults();
	}
	
	/**
	 * Releases chart textures once the activity is no longer visible, as onCreate also does before
	 * building the chart view.
	 */
	@Override
	public void onStop() {
		super.onStop();
		SkyChart.deleteAllTextures();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setSeekBarValue in onCreate also fires this callback with fromUser false; returning
		// early keeps that truncated position from being written back over the exact stored value.
		if (!fromUser) return;
		// A null name, already reported in onCreate, leaves the chart untouched and skips the
		// redraw.
		if (propertyName == null) return;
		if (propertyName.equals("starMagnitudeLimit")) {
			SkyChart.setStarMagnitudeLimit(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.1f", SkyChart.getStarMagnitudeLimit()));
		} else if (propertyName.equals("starNameDensity")) {
			SkyChart.setStarLabelDensity(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarLabelDensity()*100.0f));
		} else if (propertyName.equals("planetMagnitudeLimit")) {
			// At the top of the slider the limit becomes positive infinity, which onCreate later
			// shows as Unlimited.
			float value = getSeekBarValue();
			if (value >= kMaxPlanetMagnitude) {
				SkyChart.setSolarSystemMagnitudeLimit(value = Float.POSITIVE_INFINITY);
				propertyValueLabel.setText("Unlimited");
			} else {
				SkyChart.setSolarSystemMagnitudeLimit(value);
				propertyValueLabel.setText(String.format("%.1f", value));
			}
			// Unlike most branches, the planet magnitude limit and both magnifications also flag
			// SkyChart for recomputation before the redraw.
			SkyChart.setNeedsComputation(true);
		} else if (propertyName.equals("planetMagnification")) {
			// Inverse of the log scale used in onCreate: slider 30 gives 10^3 = 1000x.
			float value = (float)Math.pow(10.0, getSeekBarValue()/10.0);
			SkyChart.setPlanetMagnification(value);
			SkyChart.setNeedsComputation(true);
			propertyValueLabel.setText(String.format("%.0fx", value));
		} else if (propertyName.equals("moonMagnification")) {
			float value = (float)Math.pow(10.0, getSeekBarValue()/10.0);
			SkyChart.setMoonMagnification(value);
			SkyChart.setNeedsComputation(true);
			propertyValueLabel.setText(String.format("%.0fx", value));
		} else if (propertyName.equals("deepSkyMagnitudeLimit")) {
			SkyChart.setDeepSkyMagnitudeLimit(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.1f", SkyChart.getDeepSkyMagnitudeLimit()));
		} else if (propertyName.equals("deepSkyIntensity")) {
			SkyChart.setDeepSkyIntensity(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyIntensity()*100.0f));
		} else if (propertyName.equals("deepSkyNameDensity")) {
			SkyChart.setDeepSkyNameDensity(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyNameDensity()*100.0f));
		} else if (propertyName.equals("milkyWayIntensity")) {
			SkyChart.setMilkyWayIntensity(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getMilkyWayIntensity()*100.0f));
		} else if (propertyName.equals("constellationIntensity")) {
			SkyChart.setConstellationIntensity(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getConstellationIntensity()*100.0f));
		} else if (propertyName.equals("fieldWidth")) {
			// Converted from the slider's degrees to the radians SkyChart stores.
			SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(getSeekBarValue()));
			propertyValueLabel.setText(String.format("%.1f\u00ba", settings.getDisplayFOV()));
		} else if (propertyName.equals("starScale")) {
			SkyChart.setStarSymbolScale(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarSymbolScale()*100.0f));
		} else if (propertyName.equals("starColorIntensity")) {
			SkyChart.setStarColorIntensity(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarColorIntensity()*100.0f));
		} else if (propertyName.equals("scopeFieldRotation")) {
			settings.setScopeFieldRotation(getSeekBarValue());
			propertyValueLabel.setText(String.format("%.0f\u00ba", settings.getScopeFieldRotation()));
		} else if (propertyName.equals("horizonAltitude")) {
			SkyChart.setHorizonAltitude(AstroLib.DEG_TO_RAD(getSeekBarValue()));
			propertyValueLabel.setText(String.format("%.0f\u00ba", AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude())));
		}
		// Both recognised and unrecognised names end in a redraw request for the preview chart.
		chartView.setNeedsDisplay();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	private void setSeekBarValue(float value) {
		// Inverse of getSeekBarValue, truncated to a whole step: for fieldWidth, 45 degrees gives
		// (44.9 / 179.9) × 10000 = 2495.8, so progress 2495. It needs maxSeek set above minSeek
		// first, which every calling branch does.
		seekBar.setProgress((int)((value - minSeek)/(maxSeek - minSeek)*seekBar.getMax()));
	}
}
