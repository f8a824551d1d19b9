/*
 * Base activity for the app's screens that also holds process-wide static state. Its static
 * initializer loads the native chart library, then probes with Class.forName for a splash-screen
 * class in a fixed list of packages; the first one found sets the matching product flag, appID and
 * appName, and all later probes are skipped. The lifecycle overrides keep currentActivity and
 * lastCreatedActivity pointing at live screens, and the theme and tint getters use those
 * references to reach preferences and resources. onStart and onStop pair analytics sessions, and
 * onPause and onResume pair the delayed ambient-sound pause.
 */
package com.lorratia.skysafari;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

/**
 * Implementing Constants lets unqualified names such as kNightVisionAppTheme resolve in this
 * class.
 */
public class CommonActivity extends Activity implements Constants {
	
    // app type ids
    public static final int SKY_SAFARI_LITE_TYPE = 1;
    public static final int SKY_SAFARI_PLUS_TYPE = 2;
    public static final int SKY_SAFARI_PRO_TYPE = 3;
    public static final int SKY_WEEK_TYPE = 4;
    public static final int SKY_PORTAL_TYPE = 9;
    public static final int STARRY_NIGHT_COL_TYPE = 10;
    public static final int STARRY_NIGHT_HS_TYPE = 11;
    public static final int STARRY_NIGHT_MS_TYPE = 12;
    public static final int PLUTO_SAFARI_TYPE = 13;
    public static final int STAR_SEEK_TYPE = 14;
    public static final int STELLA_ACCESS_TYPE = 15;
    public static final int SATELLITE_SAFARI_TYPE = 6;
    public static final int ELYSIUM_TYPE = 7;

    public static final int AMAZON_APP_STORE = 1;
    public static final int GOOGLE_APP_STORE = 0;
    public static final int CHROME_APP_STORE = 2;
    public static final int kListTypeBuiltInList = 0;
    public static final int kListTypeObservingList = 1;
    // boolean flags to identify the app
    public static boolean SKY_SAFARI_LITE = false;
    public static boolean SKY_SAFARI_PLUS = false;
    public static boolean SKY_SAFARI_PRO = false;
    public static boolean SKY_PORTAL = false;
    public static boolean SKY_WEEK = false;
    public static boolean SATELLITE_SAFARI = false;
    public static boolean ELYSIUM = false;
    public static boolean STARRY_NIGHT_COL = false;
    public static boolean STARRY_NIGHT_HS = false;
    public static boolean STARRY_NIGHT_MS = false;
    public static boolean PLUTO_SAFARI = false;
    public static boolean STAR_SEEK = false;
    public static boolean STELLA_ACCESS = false;
    public static boolean STARRY_NIGHT_EDU = false;
    public static boolean IS_SAT_APP = false;
    public static int IS_TABLET = -1;
    public static boolean FOR_KINDLE = false;
    public static boolean FOR_CHROME = false;
    private static int appID = -1; // set in the static initializer based on which app is present
    private static String appName = "Unknown";
    /**
     * These sizes use constants declared further down; that works only because they are
     * compile-time constants, which Java inlines, so making them non-constant would leave these
     * arrays with length zero.
     */
    protected static int[] subSearchTopForBuiltInLists = new int[CommonActivity.MAX_BUILT_IN_LIST_POSITIONS];
    protected static int[] subSearchScrollPointsForBuiltInLists = new int[CommonActivity.MAX_BUILT_IN_LIST_POSITIONS];
    protected static int[] subSearchTopForObsLists = new int[CommonActivity.MAX_OBS_LIST_POSITIONS];
    protected static int[] subSearchScrollPointsForObsLists = new int[CommonActivity.MAX_OBS_LIST_POSITIONS];
    protected static int lastSearchTop;
    protected static int lastSearchVisiblePos;
    private static final int MAX_BUILT_IN_LIST_POSITIONS = 20;
    private static final int MAX_OBS_LIST_POSITIONS = 256;
    public static int onResumeAction;
    public static Activity lastCreatedActivity;
    public static String  popToActivity;
    public static Activity currentActivity;
    public static boolean keepScreenOn = false;
    public static boolean staticCompassOn = false;
    /**
     * Zero means not yet computed; every color assigned below has alpha 255, so once set it never
     * reads as zero again.
     */
    private static int tintColor;
    private static ColorStateList tintTextColor;
    /**
     * Cached theme; appThemeInited stops getAppTheme from re-reading preferences after the first
     * read or after setAppTheme.
     */
    private static int appTheme = 2;
    private static boolean appThemeInited;
    
    static {
   		System.out.println("loading skychart shared library.");
    	// Loaded before the probing so that native methods declared by other classes can link when
    	// they are first called.
    	System.loadLibrary("skychart");
    	boolean found = false;
    	
		// Only the first matching class counts: each later probe runs only while found is false,
		// so the order of these blocks is the priority order.
		try {
			Class.forName("com.lorratia.skysafari_lite.SplashScreenActivity");
			SKY_SAFARI_LITE = true;
			appName = "SkySafari";
			appID = SKY_SAFARI_LITE_TYPE;
			found = true;
		} catch (ClassNotFoundException e) {
		}
		
       	if (! found) {
			try {
				Class.forName("com.lorratia.skysafari_plus.SplashScreenActivity");
				SKY_SAFARI_PLUS = true;
				appName = "SkySafari Plus";
				appID = SKY_SAFARI_PLUS_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}

       	if (! found) {
			try {
				Class.forName("com.lorratia.skysafari_pro.SplashScreenActivity");
				SKY_SAFARI_PRO = true;
				appName = "SkySafari Pro";
				appID = SKY_SAFARI_PRO_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}

       	if (! found) {
			try {
				Class.forName("com.lorratia.skyweek.SplashScreenActivity");
				SKY_WEEK = true;
				appName = "SkyWeek";
				appID = SKY_WEEK_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}
       	
       	if (! found) {
			try {
				Class.forName("com.lorratia.satellite_safari.SplashScreenActivity");
				SATELLITE_SAFARI = true;
				// This block and the next are the only two that set IS_SAT_APP.
				IS_SAT_APP = true;
				appName = "Satellite Safari";
				appID = SATELLITE_SAFARI_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}
       	
       	if (! found) {
			try {
				Class.forName("com.lorratia.elysium.SplashScreenActivity");
				ELYSIUM = true;
				IS_SAT_APP = true;
				appName = "Elysium";
				appID = ELYSIUM_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}
       	
       	if (! found) {
			try {
				Class.forName("com.celestron.skyportal.SplashScreenActivity");
				SKY_PORTAL = true;
				appName = "Celestron SkyPortal";
				appID = SKY_PORTAL_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}
       	
       	if (! found) {
			try {
				Class.forName("com.lorratia.starrynightcol.SplashScreenActivity");
				STARRY_NIGHT_COL = true;
				// The three education builds also set STARRY_NIGHT_EDU, which onCreate uses to
				// lock landscape orientation.
				STARRY_NIGHT_EDU = true;
				appName = "Starry Night College";
				appID = STARRY_NIGHT_COL_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}
       	
       	if (! found) {
			try {
				Class.forName("com.lorratia.starrynighths.SplashScreenActivity");
				STARRY_NIGHT_HS = true;
				STARRY_NIGHT_EDU = true;
				appName = "Starry Night High School";
				appID = STARRY_NIGHT_HS_TYPE;
				found = true;
			} catch (ClassNotFoundException e) {
			}
       	}
       	
       	if (! found) {
    		try {
    			Class.forName("com.lorratia.starrynightms.SplashScreenActivity");
    			STARRY_NIGHT_MS = true;
    			STARRY_NIGHT_EDU = true;
    			appName = "Starry Night Middle School";
    			appID = STARRY_NIGHT_MS_TYPE;
    			found = true;
    		} catch (ClassNotFoundException e) {
    		}
       	}
           	
       	if (! found) {
    		try {
    			Class.forName("com.simulationcurriculum.plutosafari.SplashScreenActivity");
    			PLUTO_SAFARI = true;
    			appName = "Pluto Safari";
    			appID = PLUTO_SAFARI_TYPE;
    			found = true;
    		} catch (ClassNotFoundException e) {
    		}
       	}

      	if (! found) {
    		try {
    			Class.forName("com.oriontelescopes.starseek.SplashScreenActivity");
    			STAR_SEEK = true;
    			appName = "StarSeek 4";
    			appID = STAR_SEEK_TYPE;
    			found = true;
    		} catch (ClassNotFoundException e) {
    		}
       	}


       	if (! found) {
    		try {
    			Class.forName("com.eldarix.stellaaccess.SplashScreenActivity");
    			STELLA_ACCESS = true;
    			appName = "Stella Access";
    			appID = STELLA_ACCESS_TYPE;
    			found = true;
    		} catch (ClassNotFoundException e) {
    		}
       	}

       // test for Kindle
    	FOR_KINDLE = android.os.Build.MANUFACTURER.equals("Amazon");
    	// equals is case-sensitive, so only an exact manufacturer string sets either flag.
    	FOR_CHROME = android.os.Build.MANUFACTURER.equals("chromium");
  	    
    	// Runs last, after the product flags and appName have their final values.
    	AssetUpdater.configStrings();
    }

	public static int appID() {
		return appID;
	}

	public static String appName() {
		return appName;
	}

	public static int getAppTheme() {
		// Prefers the started activity and falls back to the most recently created one.
		Activity currAct = null;
		
		if (currentActivity != null) {
			currAct = currentActivity;
		} else {
			currAct = lastCreatedActivity;
		}
		
		if (currAct != null) {
			if (!appThemeInited) {
				// Read once, then cached; a missing key yields 2.
				appTheme = PreferenceManager.getDefaultSharedPreferences(currAct).getInt("AppTheme", 2);
				appThemeInited = true;
			}
			return appTheme;
		}

		// With no activity yet, 2 is returned without setting appThemeInited, so the preference is
		// still read once an activity exists.
		return 2;
	}
	
	public static int getLastSubSearchTop(int Pos, int listType) {
		if (listType == kListTypeBuiltInList) {
			// Example: Pos 19 for a built-in list returns the stored value while Pos 20 returns 0;
			// a listType other than the two known ones also returns 0.
			if (Pos < MAX_BUILT_IN_LIST_POSITIONS) {
				return subSearchTopForBuiltInLists[Pos];
			}
		} else if (listType == kListTypeObservingList) {
			if (Pos < MAX_OBS_LIST_POSITIONS) {
				return subSearchTopForObsLists[Pos];
			}
		}
		return 0;
	}
	
	public static int getLastSubSearchVisiblePos(int Pos, int listType) {
		// Same bounds and fallbacks as getLastSubSearchTop, applied to the visible-position
		// arrays.
		if (listType == kListTypeBuiltInList) {
			if (Pos < MAX_BUILT_IN_LIST_POSITIONS) {
				return subSearchScrollPointsForBuiltInLists[Pos];
			}
		} else if (listType == kListTypeObservingList) {
			if (Pos < MAX_OBS_LIST_POSITIONS) {
				return subSearchScrollPointsForObsLists[Pos];
			}
		}
		return 0;
	}
	
	public static int getTintColor() {
		// Computes the color lazily; if no activity is known yet it stays 0 and is retried on the
		// next call.
		if (tintColor == 0) {
			setWindowTintColor();
		}
		return tintColor;
	}
	
	public static ColorStateList getTintTextColor() {
		// Stays null if no activity existed when setWindowTintColor ran, so callers can receive
		// null.
		if (tintTextColor == null) {
			setWindowTintColor();
		}
		return tintTextColor;
	}
	
	public static void setAppTheme(int appTheme) {
		CommonActivity.appTheme = appTheme;
		// Marks the cache as filled so getAppTheme stops reading preferences; the preference
		// itself is not written here.
		appThemeInited = true;
	}

	public static void setLastSubSearchTop(int Pos, int top, int listType) {
		if (listType == kListTypeBuiltInList) {
			// Writes at or beyond the cap are dropped silently, which matches the getters'
			// fallback of 0.
			if (Pos < MAX_BUILT_IN_LIST_POSITIONS) {
				subSearchTopForBuiltInLists[Pos] = top;
			}
		} else if (listType == kListTypeObservingList) {
			if (Pos < MAX_OBS_LIST_POSITIONS) {
				subSearchTopForObsLists[Pos] = top;
			}
		}
	}
	
	public static void setLastSubSearchVisiblePos(int Pos, int visiblePos, int listType) {
		if (listType == kListTypeBuiltInList) {
			if (Pos < MAX_BUILT_IN_LIST_POSITIONS) {
				subSearchScrollPointsForBuiltInLists[Pos] = visiblePos;
			}
		} else if (listType == kListTypeObservingList) {
			if (Pos < MAX_OBS_LIST_POSITIONS) {
				subSearchScrollPointsForObsLists[Pos] = visiblePos;
			}
		}
	}
	
    public static void setOnResumeAction(int action) {
        onResumeAction = action;
    }

    public static void setPopToActivity(String activity) {
        popToActivity = activity;
    }
    
    public static void setWindowTintColor() {
		// Reads the saved color style from Settings, then applies it through the overload below.
		int colorStyle = Settings.readCurrentColorStyle();
		setWindowTintColor(colorStyle);
    }

    public static void setWindowTintColor(int colorStyle) {
		Activity act = null;
		
		if (currentActivity != null) {
			act = currentActivity;
		} else {
			act = lastCreatedActivity;
		}
		
    	if (act != null) {
    		// The night-vision theme overrides colorStyle; otherwise styles 1 and 2 select white
    		// and every other style selects blue (0, 165, 255). Nothing changes when no activity
    		// is known.
    		if (getAppTheme() == kNightVisionAppTheme) {
    			tintColor 		= Color.argb(255, 255, 0, 0);
    			tintTextColor 	= act.getResources().getColorStateList(R.color.btn_text_night);
    		} else if (colorStyle != 2 && colorStyle != 1) {
    			tintColor 		= Color.argb(255, 0, 165, 255);
    			tintTextColor 	= act.getResources().getColorStateList(R.color.btn_text_blue);
    		} else {
    			tintColor 		= Color.argb(255, 255, 255, 255);
    			tintTextColor 	= act.getResources().getColorStateList(R.color.btn_text);
    		}
    	}
    }

    @SuppressLint("NewApi")
    public void adjustNavButtonsForTheme() {
    	// setSystemUiVisibility exists only from API 11, hence the version check; outside night
    	// vision the flags are reset to 0.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		View v = getWindow().getDecorView();
    		if (v != null) {
    			v.setSystemUiVisibility(SkySafariActivity.isNightVision() ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
    		}
    	}
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Reapplies low-profile mode each time the window regains focus in night vision; nothing
		// is cleared here otherwise, since onResume's adjustNavButtonsForTheme handles that.
		if (hasFocus) {
			if (SkySafariActivity.isNightVision()) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate: " + getClass().getName());
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (STARRY_NIGHT_EDU) {
        	// Education builds are locked to landscape for every screen.
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Recorded before the helpers below run, because they receive this activity as their
        // context.
        lastCreatedActivity = this;
		if (Utility.redText == null) {
			Utility.initializeColorStateLists(this);
		}
		Utility.initOBBAccess(lastCreatedActivity);
		// A zero native pointer means no chart exists yet, so only the first activity created in
		// the process builds it.
		if (SkyChart.getCSkyChartPtr() == 0) {
			System.out.println("Calling createSkyChart from CommonActivity");
			SkyChart.createSkyChart(this);
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// The pause is deferred and onResume cancels it, so when one activity pauses and the next
		// resumes soon after, the sound need not be interrupted.
		if (AmbientSoundMgr.hasAmbientSound()) {
			AmbientSoundMgr.delayedPauseAmbientSound();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AmbientSoundMgr.hasAmbientSound()) {
			AmbientSoundMgr.cancelDelayedPauseAmbientSound();
		}
		adjustNavButtonsForTheme();
	}

	@Override
   	protected void onStart() {
        System.out.println("onStart: " + getClass().getName());
       	super.onStart();
       	// Set on every start so the getters and the native side use the visible activity;
       	// lastCreatedActivity is only the fallback before any start.
       	currentActivity = this;
   		String key = SkySafariActivity.flurryApplicationKey();
   		// An empty key disables analytics; onStop makes the same check, so sessions start and end
   		// in pairs.
   		if (key.length() > 0) {
   			FlurryAgent.onStartSession(this, key);
   		}
   		Window win = getWindow();
   		if (SkySafariActivity.keepScreenOn) {
   			win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
   					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		} else {
   			// setFlags(0, mask) clears only the keep-screen-on flag and leaves the other window
   			// flags unchanged.
   			win.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		}
   		SkySafariActivity.dimHardware(this);
   		// Gives the native chart the started activity as its Java context.
   		SkyChart.setCurrentJavaContext(currentActivity);
	}

	@Override
	protected void onStop() {
		super.onStop();
        System.out.println("onStop: " + getClass().getName());
		String key = SkySafariActivity.flurryApplicationKey();
    	if (key.length() > 0) {
    		FlurryAgent.onEndSession(this);
    	}
	}
}
