package com.lorratia.skysafari;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import java.util.TimeZone;

public class Settings extends CSettings implements Constants
{
	private static String TAG = "Settings";
	
	// properties of Settings object
	private String locationName;
    private float magneticDeclination;

    private int chartPerspective;
	
	private boolean soundEffects;
	private boolean useCompass;
	private boolean useShake;
	private boolean toolbarInLandscape;
	private boolean showFPS;
	private boolean showHUDAlways;
	private String sortListBy;
	private int tonightsBestSort;
	private int warningTime;
	
	private boolean showPlanetAtmospheresGround;
	private boolean showPlanetAtmospheresOrbit;
	private boolean showPlanetAtmospheresSat;
	private boolean showPlanetSurfaceFeaturesGround;
	private boolean showPlanetSurfaceFeaturesOrbit;
	private boolean showPlanetSurfaceFeaturesSat;
	private boolean showPlanetPhasesGround;
	private boolean showPlanetPhasesOrbit;
	private boolean showPlanetPhasesSat;
	private boolean showSatelliteNamesGround;
	private boolean showSatelliteNamesOrbit;
	private boolean showSelectedOnlyGround;
    private boolean showSelectedOnlyOrbit;
    private boolean showSelectedOnlySat;
    private boolean showSelectedOnlySky;
	private boolean showVisiblePassesOnly;
	
	private double ssSaveDisplayCenterLat;
	private double ssSaveDisplayCenterLon;
	private double ssSaveDisplayFOV;
	private int ssSaveDisplayCoordSystem;
	private float ssSavePlanetMagnitudeLimit;
	private boolean ssSaveShowConstellationNames;
	private boolean ssSaveShowConstellations;
	private boolean ssSaveShowDeepSkyImages;
	private boolean ssSaveShowDeepSkyObjects;
	private boolean ssSaveShowMeridian;
	private boolean ssSaveShowMoonOrbits;
	private boolean ssSaveShowPlanetOrbits;
	private boolean ssSaveShowSelectedObjectPath;
	private boolean ssSaveShowStarNames;
	private boolean ssSaveShowZenith;
	private boolean starSafariFirstLaunch;

	private boolean timeFlowVisible;
	private boolean realTime;
	private int timeFlowIndex;
	/**
	 * A nonzero value starts time flow on load, and its sign is copied to the activity.
	 */
	private int timeFlowSignStartup; // 0 => stopped
	private float timeFlowMultiplier;
	private double timeFlowLoopAtJD;
	private double timeFlowLoopToJD;
    private int variableStarsSort;
	
	private SkySafariActivity skySafari;
	private Handler getLocationTimer;
	private Runnable getLocationTimerTask;
	
	/**
	 * Holds a display centre, field of view and home offset for one perspective.
	 */
	private class PerspectiveData {
        double displayCenterLat;
        double displayCenterLon;
        double displayFOV;
        double homeOffsetLatitude;
        double homeOffsetLongitude;
        double homeOffsetDistance;
	}

	public void setShowFPS(boolean showFPS) {
		this.showFPS = showFPS;
	}

	/**
	 * The HUD indicator is updated at once only when an activity is attached. Otherwise only the
	 * stored value changes.
	 */
	public void setShowHUDAlways(boolean showHUDAlways) {
		this.showHUDAlways = showHUDAlways;
		if(skySafari != null)
			skySafari.showHUDIndicator(showHUDAlways);
	}

	public void setShowPlanetAtmospheresGround(boolean showPlanetAtmospheresGround) {
		this.showPlanetAtmospheresGround = showPlanetAtmospheresGround;
	}

	public void setShowPlanetAtmospheresOrbit(boolean showPlanetAtmospheresOrbit) {
		this.showPlanetAtmospheresOrbit = showPlanetAtmospheresOrbit;
	}

	public void setShowPlanetAtmospheresSat(boolean showPlanetAtmospheresSat) {
		this.showPlanetAtmospheresSat = showPlanetAtmospheresSat;
	}

	public void setShowPlanetPhasesGround(boolean showPlanetPhasesGround) {
		this.showPlanetPhasesGround = showPlanetPhasesGround;
	}

	public void setShowPlanetPhasesOrbit(boolean showPlanetPhasesOrbit) {
		this.showPlanetPhasesOrbit = showPlanetPhasesOrbit;
	}

	public void setShowPlanetPhasesSat(boolean showPlanetPhasesSat) {
		this.showPlanetPhasesSat = showPlanetPhasesSat;
	}

	public void setShowPlanetSurfaceFeaturesGround(
			boolean showPlanetSurfaceFeaturesGround) {
		this.showPlanetSurfaceFeaturesGround = showPlanetSurfaceFeaturesGround;
	}

	public void setShowPlanetSurfaceFeaturesOrbit(
			boolean showPlanetSurfaceFeaturesOrbit) {
		this.showPlanetSurfaceFeaturesOrbit = showPlanetSurfaceFeaturesOrbit;
	}

	public void setShowPlanetSurfaceFeaturesSat(boolean showPlanetSurfaceFeaturesSat) {
		this.showPlanetSurfaceFeaturesSat = showPlanetSurfaceFeaturesSat;
	}

	public void setShowSatelliteNamesGround(boolean showSatelliteNamesGround) {
		this.showSatelliteNamesGround = showSatelliteNamesGround;
	}
	
	public void setShowSatelliteNamesOrbit(boolean showSatelliteNamesOrbit) {
		this.showSatelliteNamesOrbit = showSatelliteNamesOrbit;
	}
	
	/**
	 * In the ELYSIUM build this is always stored as false, whatever the caller passes. The same
	 * rule holds for the orbit, satellite and sky variants.
	 */
	public void setShowSelectedOnlyGround(boolean showSelectedOnlyGround) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlyGround = false;
		this.showSelectedOnlyGround = showSelectedOnlyGround;
	}
	
	public void setShowSelectedOnlyOrbit(boolean showSelectedOnlyOrbit) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlyOrbit = false;
		this.showSelectedOnlyOrbit = showSelectedOnlyOrbit;
	}

	public void setShowSelectedOnlySat(boolean showSelectedOnlySat) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlySat = false;
		this.showSelectedOnlySat = showSelectedOnlySat;
	}

	public void setShowSelectedOnlySky(boolean showSelectedOnlySky) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlySky = false;
		this.showSelectedOnlySky = showSelectedOnlySky;
	}

	public void setShowVisiblePassesOnly(boolean showVisiblePassesOnly) {
		this.showVisiblePassesOnly = showVisiblePassesOnly;
	}

	public void setSortListBy(String sortListBy) {
		this.sortListBy = sortListBy;
	}

	public void setSoundEffects(boolean value) {
		soundEffects = value;
	}

	public void setSsSaveDisplayCenterLat(double ssSaveDisplayCenterLat) {
		this.ssSaveDisplayCenterLat = ssSaveDisplayCenterLat;
	}

	public void setSsSaveDisplayCenterLon(double ssSaveDisplayCenterLon) {
		this.ssSaveDisplayCenterLon = ssSaveDisplayCenterLon;
	}

	public void setSsSaveDisplayCoordSystem(int ssSaveDisplayCoordSystem) {
		this.ssSaveDisplayCoordSystem = ssSaveDisplayCoordSystem;
	}

	public void setSsSaveDisplayFOV(double ssSaveDisplayFOV) {
		this.ssSaveDisplayFOV = ssSaveDisplayFOV;
	}

	public void setSsSavePlanetMagnitudeLimit(float ssSavePlanetMagnitudeLimit) {
		this.ssSavePlanetMagnitudeLimit = ssSavePlanetMagnitudeLimit;
	}

	public void setSsSaveShowConstellationNames(boolean ssSaveShowConstellationNames) {
		this.ssSaveShowConstellationNames = ssSaveShowConstellationNames;
	}

	public void setSsSaveShowConstellations(boolean ssSaveShowConstellations) {
		this.ssSaveShowConstellations = ssSaveShowConstellations;
	}

	public void setSsSaveShowDeepSkyImages(boolean ssSaveShowDeepSkyImages) {
		this.ssSaveShowDeepSkyImages = ssSaveShowDeepSkyImages;
	}

	public void setSsSaveShowDeepSkyObjects(boolean ssSaveShowDeepSkyObjects) {
		this.ssSaveShowDeepSkyObjects = ssSaveShowDeepSkyObjects;
	}

	public void setSsSaveShowMeridian(boolean ssSaveShowMeridian) {
		this.ssSaveShowMeridian = ssSaveShowMeridian;
	}

	public void setSsSaveShowMoonOrbits(boolean ssSaveShowMoonOrbits) {
		this.ssSaveShowMoonOrbits = ssSaveShowMoonOrbits;
	}

	public void setSsSaveShowPlanetOrbits(boolean ssSaveShowPlanetOrbits) {
		this.ssSaveShowPlanetOrbits = ssSaveShowPlanetOrbits;
	}

	public void setSsSaveShowSelectedObjectPath(
			boolean ssSaveShowSelectedObjectPath) {
		this.ssSaveShowSelectedObjectPath = ssSaveShowSelectedObjectPath;
	}

	public void setSsSaveShowStarNames(boolean ssSaveShowStarNames) {
		this.ssSaveShowStarNames = ssSaveShowStarNames;
	}

	public void setSsSaveShowZenith(boolean ssSaveShowZenith) {
		this.ssSaveShowZenith = ssSaveShowZenith;
	}
	
	public void setTiltForCompass(boolean tiltForCompass) {
		this.useShake = tiltForCompass;
	}
	
	public void setTimeFlowIndex(int timeFlowIndex) {
		this.timeFlowIndex = timeFlowIndex;
	}
	
	public void setTimeFlowLoopAtJD(double timeFlowLoopAtJD) {
		this.timeFlowLoopAtJD = timeFlowLoopAtJD;
	}
	
	public void setTimeFlowLoopToJD(double timeFlowLoopToJD) {
		this.timeFlowLoopToJD = timeFlowLoopToJD;
	}
	
	public void setTimeFlowMultiplier(float timeFlowMultiplier) {
		this.timeFlowMultiplier = timeFlowMultiplier;
	}

	public void setTimeFlowSignStartup(int timeFlowSignStartup) {
		this.timeFlowSignStartup = timeFlowSignStartup;
	}

	public void setTimeFlowVisible(boolean timeFlowVisible) {
		this.timeFlowVisible = timeFlowVisible;
	}

	public void setTonightsBestSort(int tonightsBestSort) {
		this.tonightsBestSort = tonightsBestSort;
	}

	public void setToolbarInLandscape(boolean toolbarInLandscape) {
		this.toolbarInLandscape = toolbarInLandscape;
	}

	public void setUseCompass(boolean useCompass) {
		this.useCompass = useCompass;
	}

	public void setVariableStarsSort(int variableStarsSort) {
		this.variableStarsSort = variableStarsSort;
	}

	public void setWarningTime(int warningTime) {
		this.warningTime = warningTime;
	}

	/**
	 * Exchanges each saved value with the live SkyChart value, so calling this twice restores both
	 * sides. The chart keeps the field of view in radians while the saved copy is in degrees, and
	 * the FOV and magnitude limit pass through float, so a round trip can lose precision.
	 */
	public void swapSSSettings() {
        // Exchange the value stored in SkyChart with the corresponding value in our Settings object.
        int intVal;
        double doubleVal;
        boolean boolVal;
        
        intVal = (int)(SkyChart.getCoordinates());
        SkyChart.setCoordinates(getSsSaveDisplayCoordSystem());
        setSsSaveDisplayCoordSystem(intVal);
        
        // The degree value is narrowed to float before being widened back to double, so the saved
        // FOV keeps only float precision.
        doubleVal = (float) AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle());
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(getSsSaveDisplayFOV()));
        setSsSaveDisplayFOV(doubleVal);
        
        boolVal = (boolean)(SkyChart.getDrawPlanetOrbits());
        SkyChart.setDrawPlanetOrbits(isSsSaveShowPlanetOrbits());
        setSsSaveShowPlanetOrbits(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawSelectedObjectPath());
        SkyChart.setDrawSelectedObjectPath(isSsSaveShowSelectedObjectPath());
        setSsSaveShowSelectedObjectPath(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawMoonOrbits());
        SkyChart.setDrawMoonOrbits(isSsSaveShowMoonOrbits());
        setSsSaveShowMoonOrbits(boolVal);
        
        // The chart value is read as a double but stored back as a float.
        doubleVal = SkyChart.getSolarSystemMagnitudeLimit();
        SkyChart.setSolarSystemMagnitudeLimit(getSsSavePlanetMagnitudeLimit());
        setSsSavePlanetMagnitudeLimit((float)doubleVal);
        
        boolVal = (boolean)(SkyChart.getDrawStarLabels());
        SkyChart.setDrawStarLabels(isSsSaveShowStarNames());
        setSsSaveShowStarNames(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawConstellations());
        SkyChart.setDrawConstellations(isSsSaveShowConstellations());
        setSsSaveShowConstellations(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawConstellationLabels());
        SkyChart.setDrawConstellationLabels(isSsSaveShowConstellationNames());
        setSsSaveShowConstellationNames(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawDeepSkyObjects());
        SkyChart.setDrawDeepSkyObjects(isSsSaveShowDeepSkyObjects());
        setSsSaveShowDeepSkyObjects(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawDeepSkyImages());
        SkyChart.setDrawDeepSkyImages(isSsSaveShowDeepSkyImages());
        setSsSaveShowDeepSkyImages(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawZenithNadir());
        SkyChart.setDrawZenithNadir(isSsSaveShowZenith());
        setSsSaveShowZenith(boolVal);
        
        boolVal = (boolean)(SkyChart.getDrawMeridianLine());
        SkyChart.setDrawMeridianLine(isSsSaveShowMeridian());
        setSsSaveShowMeridian(boolVal);
	}

	/**
	 * Applies freshly read settings to the activity and chart. Nothing happens while skySafari is
	 * null. The satellite app and the main app take different paths for location, perspective and
	 * orbit mode, then share the time flow and panel setup.
	 */
	public void updateUIAfterReadingSettings(boolean wantLocation) {
		if(skySafari != null) {
			// Time flow is stopped first so that the location and date updates below are not
			// applied while the clock is running.
			skySafari.timeFlowStop();
			
			if (!SkySafariActivity.IS_SAT_APP) {
				// Only the literal "Current Location" triggers a new fix. Any other stored name
				// keeps the saved site and just notifies the activity.
				if(wantLocation && locationName.equals("Current Location"))
					getCurrentLocation(skySafari);
				else
					skySafari.locationChanged();
			} else {
				if(wantLocation && locationName.equals("Current Location"))
					getCurrentLocation(skySafari);
				
				// The satellite app restores the saved perspective before the chart is recentred
				// below.
				skySafari.setChartPerspective(chartPerspective);	
			}
			if (!SkySafariActivity.IS_SAT_APP) {
    			skySafari.timeDateChanged();
    
    			skySafari.fpsLabel.setVisibility(isShowFPS() ? View.VISIBLE: View.GONE);
    			skySafari.showHUDIndicator(isShowHUDAlways() || skySafari.compassOn);
    
    			skySafari.updateHUD();
    
    			// The animation to the Sun is scheduled only when the settings were saved in orbit
    			// mode and this is the first launch. It runs 1000 ms later, after setup has
    			// finished.
    			if (isSavedInOrbitMode()) {
    				// On first launch, animate to the Sun after a one second delay.
    				if (starSafariFirstLaunch) {
    					Runnable r = new Runnable() { 
            	         	public void run() { 
            	         		animateToSun(); 
            	         	}
            	         };
            	         
    					Utility.runAfterDelay(r, 1000);
    				}
    			}
    			else {
    				// Saved settings that are not in orbit mode force the chart out of orbit mode.
    				skySafari.orbitMode(null, false, 0, 0, 0);
    			}
			}
			else {
				skySafari.timeDateChanged();
				skySafari.locationChanged();
				skySafari.chartView.setNeedsDisplay();

				// When an object is locked in orbit mode, the view follows that object rather than
				// the saved display centre.
				if(SkyChart.inOrbitMode() && SkyChart.getSelectedObjectLocked()) {
					if (chartPerspective != 3) {
						SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
						skySafari.centerObject(selectedObjID, false);
					}
				} else
					SkyChart.setChartCenter(SkyChart.getCoordinates(),
							AstroLib.DEG_TO_RAD(getDisplayCenterLon()),
							AstroLib.DEG_TO_RAD(getDisplayCenterLat()));
			}
			
			// Older time flow units are converted to index 2 with an equivalent multiplier.
			if (timeFlowIndex == 6) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 0.99726957;
			} else if (timeFlowIndex == 7) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 27.321661;
			} else if (timeFlowIndex == 8) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 29.531;
			} else if (timeFlowIndex == 9) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 354.37199999999996;
			} else if (timeFlowIndex == 10) {
	            timeFlowIndex = 2;
	            timeFlowMultiplier *= 365.25;
	        } else if (timeFlowIndex == 11) {
                timeFlowIndex = 2;
                timeFlowMultiplier *= 365.256363004;
            } else if (timeFlowIndex == 12) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 6585.322;
			}

			// A loop is treated as set only when both ends are nonzero. In that case the clock
			// jumps to the loop's return date.
			if ((timeFlowLoopAtJD != 0.0) && (timeFlowLoopToJD != 0.0)) {
				skySafari.setJulianDate(timeFlowLoopToJD);
			}
			
			skySafari.timeFlowSign = timeFlowSignStartup;
			skySafari.adjustTimeFlowUnits();
			skySafari.adjustTimeFlowBtns();
			// A startup sign of 0 leaves time stopped. Any other sign runs time flow, which turns
			// real time off.
			if (timeFlowSignStartup == 0)
				skySafari.timeFlowStop();
			else {
				realTime = false;
				skySafari.timeFlowStart();
			}

			// Now get the time flow view on screen
			if (isTimeFlowVisible()) {
				if (skySafari.timeFlowView.getVisibility() == View.INVISIBLE)
					skySafari.toggleTimeFlow(false);
			} else if (isScopeControlVisible()) {
				if (skySafari.scopeControlView.getVisibility() == View.INVISIBLE)
					skySafari.toggleScopeControl(false);
			} else if (skySafari.timeFlowView.getVisibility() != View.INVISIBLE) {
				skySafari.toggleTimeFlow(false);
			} else if (skySafari.scopeControlView.getVisibility() != View.INVISIBLE) {
				skySafari.toggleScopeControl(false);
			}

			// The animation step is taken from the index after any conversion above, so it matches
			// the units just adjusted.
			double timeStep = skySafari.timeFlowAmt(getTimeFlowIndex());
			SkyChart.setAnimationTimeStep(timeStep);

			// This is called after the earlier HUD call and overrides it, using only the saved
			// setting.
			skySafari.showHUDIndicator(isShowHUDAlways());
			skySafari.adjustButtonVisibility();
			SkyChart.measureFromSelectedObject(false);
			// The chart is marked for recomputation last, after all location, time and view
			// changes are in place.
			SkyChart.setNeedsComputation(true);
		}
	}

    /**
     * A null fix is logged and ignored, so the location and time zone stay unchanged and any
     * pending location timer keeps running.
     */
    private void useLocation(Location newLocation) {
    	if(newLocation != null) {
    		Log.i(TAG,"Using location" + newLocation.toString());
    		
    		 // A usable fix has arrived, so the pending location timeout is cancelled and cannot
    		 // fire after this point.
    		 if(getLocationTimer != null)
    	     	getLocationTimer.removeCallbacks(getLocationTimerTask);
 	         
    		 TimeZone timezone=TimeZone.getDefault();
    		 // getRawOffset ignores daylight saving time. The offset is turned from milliseconds
    		 // into days, so -5 h = -18000000 ms becomes tz = -0.208333.
    		 int offset = timezone.getRawOffset();
    	     double tz = offset/86400000.0;
    	     
    	     // This step must run before SkyChart.setTimeZone below, because it reads the old
    	     // zone. For example, old zone 0 and new zone -0.25 move the Julian date forward by
    	     // 0.25 day.
    	     if((CommonActivity.SKY_WEEK || (skySafari != null && skySafari.skyWeekMode)) &&
    	         SkyChart.getCoordinates() == 2 &&
    	         tz != SkyChart.getTimeZone())
    	     {
    	         // If we're in sky week and we have a new time zone and sidereal coordinates
    	         // then we need to set correct sky week time.
    	         //
    	         SkyChart.setJulianDate(SkyChart.getJulianDate() + SkyChart.getTimeZone() - tz);
    	     }
    			
			SkyChart.setLocation(AstroLib.DEG_TO_RAD(newLocation.getLongitude()), 
					AstroLib.DEG_TO_RAD(newLocation.getLatitude()), 
					newLocation.getAltitude());

			// Declination is computed for this position at the present system time, not at the
			// chart's date.
			GeomagneticField geo = new GeomagneticField((float)newLocation.getLatitude(), (float)newLocation.getLongitude(),
					(float)newLocation.getAltitude(), System.currentTimeMillis());
			magneticDeclination = geo.getDeclination();
			// This name is what updateUIAfterReadingSettings compares against to decide whether to
			// request a fresh fix.
			setLocationName("Current Location");
        	SkyChart.setTimeZone(tz);
        	SkyChart.setNeedsComputation(true);
        	
        	 if(skySafari != null)
        		 skySafari.locationChanged();
         } else
         	Log.i(TAG,"Ignoring null location");
	}

}
