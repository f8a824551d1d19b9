package com.lorratia.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lorratia.skysafari.scope.MountType;
import com.lorratia.skysafari.scope.ScopeType;
import com.lorratia.skysafari.scope.TelescopeConfig;
import com.lorratia.skysafari.scope.UserSettings;
import java.util.ArrayList;

public class Settings extends CSettings implements Constants
{
    static private String TAG = "Settings";
    
    static LocationListener locationListener;
    private LocationManager locationManager;
    static private Location lastLocation;
    static private long lastLocationTime;
    private Handler getLocationTimer;
    private Runnable getLocationTimerTask;
    private int getLocationAttemptCnt;
    
    private boolean connected;
    private String lastAnnouncement;
    
    private int     brightestStarsSort;                     // "sort by" setting for each object category
    private int     namedStarsSort;
    private int     nearestStarsSort;
    private int     doubleStarsSort;
    private int     asteroidsSort;
    private int     cometsSort;
    private int     satellitesSort;
    private boolean []satellitesShown;
    private int     constellationsSort;
    private int     asterismsSort;
    private int     messierSort;
    private int     caldwellSort;
    private int     deepSkySort;
    private int     meteorShowersSort;
    private int     planetsSort;
    private int     moonsSort;
    private ArrayList<EquipmentBinocular> binoculars; // list of available binoculars, eyepieces, cameras, and telescopes
    private ArrayList<EquipmentEyepiece> eyepieces;
    private ArrayList<EquipmentCamera> cameras;
    private ArrayList<EquipmentTelescope> scopes;
    private String  locationName;                   // name of location (e.g. "Vacaville")
    private int     colorStyle;                     // color style: day, red, or night vision
    private int     chartPerspective;               // perspective
    private boolean realTime;                       // are we in real time mode?
    private float   magneticDeclination;            // magnetic declination at the current location
    FOVInfo fovInfo[];                              // Information on the location and color of FOV telescope fields
    private boolean scopeLabelFOVs;                 // If true, label the telescope FOVs
    private String savedSettingsDescription;        // only used with settings saved in the Saved Settings list
    private String savedSettingsName;               // only used with settings saved in the Saved Settings list
    private PerspectiveData perspectiveData;        // only used with SkySat
    
    private int scopeType;                          // type of telescope currently defined
    private int scopeCoordSystem;                   // which celestial coordinate system (J2000, JNOW)
    private int scopeCommMethod;                    // method of communication -- none, direct, via server
    private String scopeSkyFiName;                  // SkyFi SSID
    private String scopeSkyQIPAddress;              // SkyQ static IP address
    private String scopeSkyQNetmask;                // SkyQ netmask
    private String scopeSkyQGateway;                // SkyQ gateway
    private String scopeCommIPAddress;              // IP address to connect over
    private int scopeCommPortNum;                   // IP port number to connect over
    private int scopeMountType;                     // telescope mount: Alt-az, German equatorial
    private int scopeReadoutRate;                   // telescope readout frequency in Hz
    private int scopeMotionRate;                    // telescope motion rate -- guide, center, etc.
    private int scopeRAEncoderTicksPerRev;          // for SkySafari internal telescope: RA axis encoder ticks per revolution
    private int scopeDecEncoderTicksPerRev;         // for SkySafari internal telescope: Dec axis encoder ticks per revolution
    private float scopeFieldRotation;               // starfield rotation
    private double scopeParkAzm;                    // sky coords of telescope home/park position
    private double scopeParkAlt;                    // sky coords of telescope home/park position
    
    // settings unique to Celestron scopes
    private int scopeCETelescopeModel;              // telescope model number
    private int scopeCETrackingRate;                // tracking rate
    private boolean scopeCETrackRAOnly;             // horizontal axis tracks only RA, not alt-az
    private int scopeCEAlignmentType;               // alignment type; 3 and 4 are StarSense alignments
    private boolean scopeCEWedgeAlignment;          // true = wedge alignment
    private boolean scopeCEHibernateEnabled;        // hibernation enabled?
    private int scopeCESlewLimitMin;                // minimum allowed elevation for slews
    private int scopeCESlewLimitMax;                // maximum allowed elevation for slews
    private boolean scopeCECordWrapEnabled;         // cord wrap enabled?
    private float scopeCEHomePositionRA;            // StarSense mount: RA value for home position
    private float scopeCEHomePositionDec;           // StarSense mount: Dec value for home position
    private int scopeCEXcen;                        // StarSense mount: X pixel coordinate of image center
    private int scopeCEYcen;                        // StarSense mount: Y pixel coordinate of image center
    private boolean scopeCEStarSenseCalRequired;    // StarSense mount: calibration flag
    private boolean scopeCEStarSenseWedgeEnabled;   // StarSense mount: wedge enabled flag

    private Activity activity;
    private SkySafariActivity skySafari;

	// Translate from Celestron AUX hardware configuration values to SkySafari settings
    public void adjustSettingsForCelestronAuxConfig(TelescopeConfig cfg, UserSettings userSettings)
    {
        // The mount type always follows the hand-controller's GEM flag. Only a change of telescope
        // model resets the Celestron-specific settings below.
        scopeMountType = cfg.telIsGemB ? MountType.GERMAN_EQUATORIAL_MOUNT : MountType.ALTAZ_GOTO_MOUNT;
        // A different model means the saved Celestron values belong to another scope, so all of
        // them return to defaults. The same model keeps the user's values.
        if (scopeCETelescopeModel != userSettings.telescopeModel) {
            scopeCETelescopeModel = userSettings.telescopeModel;
            scopeCETrackingRate = 1;
            scopeCETrackRAOnly = false;
            // The mount type is set to the alignment code here (2 for GEM, 0 otherwise), not to a
            // MountType constant. It replaces the value set above.
            scopeMountType = scopeCEAlignmentType = cfg.telIsGemB ? 2 : 0;
            scopeCEWedgeAlignment = false;
            scopeCEHibernateEnabled = false;
            scopeCESlewLimitMin = 10;
            // Default elevation slew limits in degrees are 10 to 90 for a GEM and 10 to 70
            // otherwise.
            scopeCESlewLimitMax = cfg.telIsGemB ? 90 : 70;
            // Cord wrap defaults on for every mount except one with the Cevo flag.
            scopeCECordWrapEnabled = !cfg.telIsCevoB;
            scopeCEHomePositionRA = (float) AstroLib.HALF_PI;
            scopeCEHomePositionDec = (float) AstroLib.HALF_PI;
            // The default StarSense image center is 640, 480.
            scopeCEXcen = 640;
            scopeCEYcen = 480;
            scopeCEStarSenseCalRequired = true;
            scopeCEStarSenseWedgeEnabled = false;
        }
        // Alignment types 3 and 4 are StarSense types. A StarSense-capable mount is forced into
        // one of them, and one without StarSense is forced out of them.
        if (cfg.telCanDoStarSenseB) {
            if (scopeCEAlignmentType != 3 && scopeCEAlignmentType != 4) {
                scopeCEAlignmentType = 3;
            }
        }
        else {
            if (scopeCEAlignmentType == 3 || scopeCEAlignmentType == 4) {
                // Leaving StarSense alignment also resets the mount type, to the same GEM/non-GEM
                // code as the alignment type.
                scopeMountType = scopeCEAlignmentType = cfg.telIsGemB ? 2 : 0;
            }
            else if (cfg.telIsGemB) {
                // A GEM always ends with alignment type 2 unless StarSense applies. A non-GEM
                // keeps its current non-StarSense type.
                scopeCEAlignmentType = 2;
            }
        }
    }
    
	private void animateToSun() {
		SkyObjectID earthID = new SkyObjectID();
		SkyObjectID sunID = new SkyObjectID();
		SkyObjectID.setEarthSkyObjectID(earthID);
		SkyObjectID.setSunSkyObjectID(sunID);
		SkyChart.setHomeObjectID(earthID);
		SkyChart.setSelectedObject(sunID);
		skySafari.orbitModeTapped();
	}

	/**
	 * Only the five fovInfo slots are applied, matched by identity, and only while connected. A
	 * field that is switched off is still sent, with zero size and no label, which clears that
	 * slot.
	 */
	public void applyFOV(FOVInfo f) {
		if (f != null) {
			int index;
			for (index = 0; index < 5; ++index)
				if (f == fovInfo[index]) break;
			
			if (index < 5 && connected) {
				float w = 0.0f, h = 0.0f, x = 0.0f, y = 0.0f;
				String label = null;
				
				if (f.isFovOn()) {
					TelescopeField field = f.getTelescopeField();
					// degrees to radians
					w = (float) (field.width * 0.017453292519943295);
					h = (float) (field.height * 0.017453292519943295);
					x = (float) (field.offsetX * 0.017453292519943295);
					y = (float) (field.offsetY * 0.017453292519943295);
					
					if (scopeLabelFOVs) {
						label = f.fovLabel();
						// A trailing degree sign in the label is replaced by '*'. For example,
						// "1.2º" becomes "1.2*".
						if (label.endsWith("º")) {
					    	label = label.substring(0, label.length() - 1);
							label = label + "*";
						}
					}
		    	}
				
				Telescope.setTelescopeField(index, w, h, x, y, label);
			}
		}
	}
	
	public void applyFOVs()
    {
        for (int i = 0; i < 5; ++i)
            applyFOV(fovInfo[i]);
	}

	public String generateDefaultDescription()
    {
        StringBuilder desc = new StringBuilder("This settings file shows the sky from ");
		
		// The literal "Current Location" gets a wording of its own. A null locationName would
		// throw here.
		if (locationName.equals("Current Location")) {
			desc.append("your current location,");
		}
		else {
			desc.append(locationName);
		}
		
		if (realTime) {
	    	desc.append(" at the current date and time, ");
		}
		else {
	    	String date = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat());
	    	String time = SkyChart.formatLocalDateTime(SkyChart.getLocalTimeFormat());
			desc.append(String.format(" on %s at %s, ", date, time));
		}
		
		SkyObjectID objID = SkyChart.getSelectedObjectID();
		if (SkyChart.getSelectedObjectLocked()) {
			if (objID.name != null && objID.name.length() > 0) {
				desc.append("centered on " + objID.name + ".");
			}
			else {
				desc.append("centered on " + SkyData.catalogNumberToString(objID.catnum, true) + ".");
			}
		}
		else {
			desc.append("looking ");
			// Coordinate system 2 is described as azimuth and altitude. Every other system is
			// described as R.A. and Dec.
			if (SkyChart.getCoordinates() == 2) {
				double azm = SkyChart.getCenterLongitude();
				double alt = SkyChart.getCenterLatitude();
				
				desc.append(String.format("%s toward azimuth %.1fº, ",  
						Utility.azimuthToCardinalDirection(azm, false),
						AstroLib.RAD_TO_DEG(azm)));
				if (alt >= 0)
					desc.append(String.format("altitude %.1fº above the horizon, ",  AstroLib.RAD_TO_DEG(alt)));
				else
					desc.append(String.format("altitude %.1fº below the horizon, ",  AstroLib.RAD_TO_DEG(-alt)));
			}
			else {
				double ra  = SkyChart.getCenterLongitude();
				double dec = SkyChart.getCenterLatitude();
				String raStr  = SkyChart.formatRightAscension(ra);
				String decStr = SkyChart.formatDeclination(dec);
				XYZ xyz = new XYZ();
				SkyChart.getChartCenter(xyz);
				String constellationName = SkyDatabase.getConstellationNameAt(xyz);
				if (constellationName != null)
					desc.append(String.format("toward %s at R.A. %s, ", constellationName, raStr));
				else
					desc.append(String.format("toward R.A. %s, ", raStr));
				desc.append(String.format("Dec. %s, ", decStr));
			}
			
			float widthFOV  = (float) AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle());
			float heightFOV = (float) AstroLib.RAD_TO_DEG(SkyChart.getHeightAngle());
			// Fields under 1° on both axes are given in arcminutes. For example, 0.5° by 0.3°
			// prints as 30.0' x 18.0'.
			if (widthFOV >= 1.0f || heightFOV >= 1.0f) {
				desc.append(String.format("with a %.1fº x %.1fº field of view.", widthFOV, heightFOV));
			}
			else {
				desc.append(String.format("with a %.1f' x %.1f' field of view.", widthFOV * 60.0, heightFOV * 60.0));
			}
		}
		Log.i(TAG, "Generated: " + desc.toString());
		return desc.toString();
	}
	
	// Generate a default settings name, based on the current date.
	// Add a number at the end if there is another settings with the same name.
	String generateDefaultName() 
	{
		String s;
		if (realTime) {
			s = "Current Settings";
		}
		else {
	    	String date = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat());
			s = date + " Settings";
		}
		
		int i = 1;
		String baseName = new String(s);
		while (SavedSettingsMgr.settingsNameStrInUse(s))
			s = baseName + " " + i++;
		
		return s;
	}
    
    public int      getAsterismsSort() 			{ return asterismsSort; }
    
    public int      getAsteroidsSort() 			{ return asteroidsSort; }
   
    public ArrayList<EquipmentBinocular> getBinoculars() { return binoculars; }
    
    public int      getBrightestStarsSort() 	{ return brightestStarsSort; }
   
    public int      getCaldwellSort() 			{ return caldwellSort; }
    
    public ArrayList<EquipmentCamera> getCameras() { return cameras; }
    
    public int      getChartPerspective()       { return chartPerspective; }

    public int      getColorStyle()             { return colorStyle; }

    public int      getCometsSort()             { return cometsSort; }

    public int      getConstellationsSort()  	{ return constellationsSort; }

    // Attempt to get the user's current location.  This is asynchronous; the result
    // is passed to useLocation().
    public void getCurrentLocation(Activity activity) { getCurrentLocation(activity, false); }
    
    public void getCurrentLocation(Activity activity, boolean forceUpdate) {
    	getLocationAttemptCnt = 0;
    	_getCurrentLocation(activity, forceUpdate);
    }
    
    private void _getCurrentLocation(final Activity activity, final boolean forceUpdate)
    {
    	// A fix less than ten minutes old (600,000 ms) is reused unless forceUpdate is set. The
    	// inner null check repeats the outer one, so it always passes.
    	if (!forceUpdate && lastLocation != null && System.currentTimeMillis() - lastLocationTime <= 10 * 60 * 1000) {
    		if (lastLocation != null)
    			useLocation(lastLocation);
    	}
    	else {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			getLocationTimer = new Handler();
			
			// If no fix has been acquired in time, retry once, then fall back to the chart's default location
			getLocationTimerTask = new Runnable() {
				public void run() {
					// The timer fired, so any pending updates are dropped before the retry.
					// Otherwise a late fix from the first request could reach useLocation after
					// the fallback.
					getLocationTimer.removeCallbacks(getLocationTimerTask);
					if (locationManager != null) {
						locationManager.removeUpdates(locationListener);
						locationManager = null;
					}
					// The counter is reset only by the public getCurrentLocation. This allows one
					// retry, so the user waits about eight seconds before the fallback alert.
					if (getLocationAttemptCnt < 1) {
						getLocationAttemptCnt++;
                        _getCurrentLocation(activity, forceUpdate);
                    }
					else {
						DialogInterface.OnClickListener cListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (skySafari != null)
									skySafari.locationChanged();								
							}
						};
						String msg = String.format("%s is unable to determine your current location.  Make sure your GPS and Internet connectivity are enabled.  \n\nUsing chart's default location.", SkySafariActivity.appName());
						Utility.showAlert(Settings.this.activity, msg, cListener);
						// A Location built with a null provider carries no real fix. It is what
						// useLocation receives when the chart's default location is to be used.
						Location loc = new Location((String)null);
						useLocation(loc);
					}
				}
			};
			// Four seconds is the timeout for each attempt. It is cancelled in onLocationChanged
			// when a fix arrives first.
			getLocationTimer.postDelayed(getLocationTimerTask, 4000);
		
			// Define a listener that responds to location updates
			locationListener = new LocationListener() {
			    // The first fix is cached for the ten-minute reuse window, then used. Updates are
			    // then removed, so this request delivers one fix at most.
			    public void onLocationChanged(Location location) {
			    	lastLocation = location;
	    			lastLocationTime = System.currentTimeMillis();
	    			
			    	useLocation(location);
					getLocationTimer.removeCallbacks(getLocationTimerTask);
					
					if (locationManager != null) {
						locationManager.removeUpdates(locationListener);
						locationManager = null;
					}
			    }
	
			    public void onStatusChanged(String provider, int status, Bundle extras) {}
	
			    public void onProviderEnabled(String provider) {}
			    
				public void onProviderDisabled(String provider) {}
			};
	    		
			Log.i(TAG, "Requesting location...");
	    	
			// getBestProvider with enabledOnly = true returns null when no provider is enabled. In
			// that case only the last known locations below, or the timeout fallback, can supply a
			// result.
			String provider = locationManager.getBestProvider(new Criteria(), true);
			if (provider != null) {
				Log.i(TAG, "Using provider: " + provider);
				// Updates are asked for at most every two minutes or every 10,000 metres. The
				// listener unregisters itself after the first one.
				locationManager.requestLocationUpdates(provider, 2 * 60 * 1000, 10000, locationListener);
			}
			
			/* Use the last known location from GPS; if there is none, fall back to the
			 * last known network location.
			 */
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				useLocation(location);
			}
			else {
			    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    		if (location != null)
	    			useLocation(location);
	    	}
    	}
    }
    
    public int      getDeepSkySort() 			{ return deepSkySort; }
    
    //***** The following getters read from perspectiveData when SkySat is in use.
    public double getDisplayCenterLat() {
    	// In SkySat the value comes from perspectiveData and passes through float, losing double
    	// precision. Otherwise it comes from the chart center, converted from radians to degrees.
    	return SkySafariActivity.IS_SAT_APP ? (float) perspectiveData.displayCenterLat :
    		AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude()); 
    		}
    
    public double getDisplayCenterLon() {
    	return SkySafariActivity.IS_SAT_APP ? (float) perspectiveData.displayCenterLon :
    		AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude()); 
    }

    public double getDisplayFOV() {
    	return SkySafariActivity.IS_SAT_APP ? (float) perspectiveData.displayFOV :
    		AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()); 
    }

    public int getDoubleStarsSort() {
    	return doubleStarsSort;
    }
    
	public ArrayList<EquipmentEyepiece> getEyepieces() {
	    return eyepieces;
	}
	
    /**
     * The index must be in the range 0 to 4, matching the five slots used in applyFOV.
     */
    public FOVInfo getFOV(int index) {
    	return fovInfo[index];
    }

    public double getHomeOffsetDistance() { 
    	return SkySafariActivity.IS_SAT_APP ? perspectiveData.homeOffsetDistance :
    		SkyChart.getHomeOffsetDistance(); 
    }

 	public SkyObjectID getHomeObjectID() {
 	    return SkyChart.getHomeObjectID();
 	}

    public double getHomeOffsetLatitude() { 
    	return SkySafariActivity.IS_SAT_APP ? perspectiveData.homeOffsetLatitude :
    		SkyChart.getHomeOffsetLatitude(); 
    		}

    public double getHomeOffsetLongitude() { 
    	return SkySafariActivity.IS_SAT_APP ? perspectiveData.homeOffsetLongitude :
    		SkyChart.getHomeOffsetLongitude(); 
    }
    
    public String   getLastAnnouncement()       { return lastAnnouncement; }
    
    public String   getLocationName()           { return locationName; }

    public float    getMagneticDeclination()    { return magneticDeclination; }

    public int      getMessierSort() 			{ return messierSort; }
    
    public int      getMeteorShowersSort()  	{ return meteorShowersSort; }
    
    public int      getMoonsSort()  			{ return moonsSort; }
    
    public int      getNamedStarsSort() 		{ return namedStarsSort; }
   
    public int      getNearestStarsSort() 		{ return nearestStarsSort; }
    
    public int      getPlanetsSort()  			{ return planetsSort; }

    public boolean[] getSatellitesShown()  		{ return satellitesShown; }

    public int      getSatellitesSort() 		{ return satellitesSort; }

    public String   getSavedSettingsDescription() { return savedSettingsDescription; }

    public String   getSavedSettingsName() 		{ return savedSettingsName; }
    
    public float    getScopeCEHomePositionDec() { return scopeCEHomePositionDec; }
    
    public float    getScopeCEHomePositionRA()  { return scopeCEHomePositionRA; }
    
    public int      getScopeCESlewLimitMax() 	{ return scopeCESlewLimitMax; }
    
    public int      getScopeCESlewLimitMin() 	{ return scopeCESlewLimitMin; }
    
    public int      getScopeCETelescopeModel()  { return scopeCETelescopeModel; }
    
    public int      getScopeCETrackingRate()    { return scopeCETrackingRate; }

	public int      getScopeCEAlignmentType()   { return scopeCEAlignmentType; }
    
    public boolean  getScopeCEWedgeAlignment()  { return scopeCEWedgeAlignment; }
    
    public int      getScopeCEXcen()            { return scopeCEXcen; }
    
    public int      getScopeCEYcen()            { return scopeCEYcen; }

    public String   getScopeCommIPAddress() 	{ return scopeCommIPAddress; }
    
	/**
	 * SkyPortal builds and Celestron AUX scopes always report comm method 2, whatever is stored.
	 */
	public int 	    getScopeCommMethod() 		{ return (CommonActivity.SKY_PORTAL || scopeType == ScopeType.CELESTRON_AUX) ? 2 : scopeCommMethod; }

    public int      getScopeCommPortNum() 		{ return scopeCommPortNum; }
    
    public int      getScopeCoordSystem() 		{ return scopeCoordSystem; }

    public int      getScopeDecEncoderTicksPerRev()   { return scopeDecEncoderTicksPerRev; }

    public float    getScopeFieldRotation() 	{ return scopeFieldRotation; }	

    public int      getScopeMotionRate()   	    { return scopeMotionRate; }     

    public int      getScopeMountType()			{ return scopeMountType; }

    public double   getScopeParkAlt()           { return scopeParkAlt; }

    public double   getScopeParkAzm()           { return scopeParkAzm; }

    public int      getScopeRAEncoderTicksPerRev()    { return scopeRAEncoderTicksPerRev; }

    public int      getScopeReadoutRate()       { return scopeReadoutRate; }
    
    public ArrayList<EquipmentTelescope> getScopes() { return scopes; }

    public String   getScopeSkyFiName() 		{ return scopeSkyFiName; }
    
    public String   getScopeSkyQGateway() 		{ return scopeSkyQGateway; }
        
    public String   getScopeSkyQIPAddress() 	{ return scopeSkyQIPAddress; }
    
    public String   getScopeSkyQNetmask() 		{ return scopeSkyQNetmask; }
}
