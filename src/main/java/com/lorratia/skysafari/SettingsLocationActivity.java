/*
 * Lets the user edit the observing site's name, latitude, longitude, elevation and standard time
 * zone, and writes each committed value straight into the shared SkyChart state. A value is
 * committed when its field loses focus, when a hemisphere radio button is clicked, or, for the
 * time zone only, on Enter. Each handler parses the field, updates SkyChart and calls
 * refreshFields, which reads SkyChart back and reformats every field through updateFields.
 * onResume builds a fresh Settings from defaults and starts a background reachability check that
 * gates the map button, and onPause commits the focused field before saving Settings.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.NumberFormat;
import java.text.ParseException;

public class SettingsLocationActivity extends CustomTitleActivity implements Constants, TextWatcher, View.OnFocusChangeListener, View.OnClickListener {

    private EditText            nameEditText;
    private EditText            latitudeEditText;
    private EditText            longitudeEditText;
    private EditText            elevationEditText;
    private EditText            timeZoneEditText;
    private RadioGroup          latitudeDirectionRadioGroup;
    private RadioGroup          longitudeDirectionRadioGroup;
    private RadioButton         latitudeNorthRadioButton;
    private RadioButton         latitudeSouthRadioButton;
    private RadioButton         longitudeEastRadioButton;
    private RadioButton         longitudeWestRadioButton;
    private Button              currentLocationButton;
    private Button              chooseLocationFromListButton;
    private Button              chooseLocationFromMapButton;
    private Button              saveUserDefinedLocationButton;

	/**
	 * Set only by NetworkChecker after a successful ping and reset to false on every resume, so
	 * the map button shows the no-connection alert until the check has finished.
	 */
	private boolean             googleAvailable;
	/**
	 * Raised by any text change, including the ones updateFields makes itself, and cleared in
	 * onPause once the focused field has been committed.
	 */
	private boolean             textHasChanged;
    
    /**
     * Recreated from defaults in each onResume and saved in each onPause; it holds the location
     * name, while the coordinates live in SkyChart.
     */
    private Settings	        settings;

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    public void afterTextChanged(Editable s) {
    	// Only records that something changed; the text itself is parsed later, on focus loss or
    	// in onPause.
    	textHasChanged = true;
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Handle changes to the latitude fields
     */
    private void handleLatitudeChange() {
    	// Parses the text, after Utility.replaceDegreeSign, as an angle in degrees; the field
    	// carries only the magnitude.
    	double lat = SkyChart.parseAngle(Utility.replaceDegreeSign(latitudeEditText.getText().toString()));
        // The hemisphere button supplies the sign, e.g. 33.9 with South checked becomes -33.9.
        if (latitudeSouthRadioButton.isChecked()) {
        	lat = -lat;
        }
        // Only latitude changes: longitude and elevation are read back from SkyChart, and the
        // angle goes in as radians, the unit SkyChart stores.
        SkyChart.setLocation(SkyChart.getLongitude(), AstroLib.DEG_TO_RAD(lat), SkyChart.getElevation());
        // Rewrites every field in the chart's own format, so the typed text is replaced by the
        // parsed value.
        refreshFields();
    }

    /**
     * Handle changes to the longitude fields
     */
    private void handleLongitudeChange() {
    	// Same path as latitude: magnitude from the text, sign from East/West, e.g. 118.2 with
    	// West checked gives -118.2.
    	double lon = SkyChart.parseAngle(Utility.replaceDegreeSign(longitudeEditText.getText().toString()));
        if (longitudeWestRadioButton.isChecked()) {
        	lon = -lon;
        }
        // Longitude is the first argument of setLocation; latitude and elevation stay as they
        // were.
        SkyChart.setLocation(AstroLib.DEG_TO_RAD(lon), SkyChart.getLatitude(), SkyChart.getElevation());
        refreshFields();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view) {
        // One listener serves every button and radio button, dispatched by view identity.
        if (view == currentLocationButton) {
        	// refreshFields runs right after this call returns, so the fields show whatever
        	// location SkyChart holds at that moment.
        	settings.getCurrentLocation(this, true);
            refreshFields();
        } else if (view == chooseLocationFromListButton) {
            Intent intent = new Intent(getBaseContext(), SettingsLocationGroupListActivity.class);
            startActivity(intent);
        } else if (view == chooseLocationFromMapButton) {
        	// googleAvailable comes from the NetworkChecker started in onResume; until it reports
        	// success the map is refused with an alert.
        	if (googleAvailable) {
        		// The FOR_KINDLE constant selects the Amazon map activity instead of the standard
        		// one.
        		if (FOR_KINDLE) {
        			Intent intent = new Intent(getBaseContext(), SettingsLocationMapAmazonActivity.class);
        			startActivity(intent);
        		} else {
        			Intent intent = new Intent(getBaseContext(), SettingsLocationMapActivity.class);
        			startActivity(intent);
        		}
        	} else {
        		Utility.showAlert(this, "No Internet Connection", "You must be connected to the Internet to use Maps.", null);
        	}
        } else if (view == saveUserDefinedLocationButton) {
        	saveUserLocation();
        } else if (view == latitudeNorthRadioButton || view == latitudeSouthRadioButton) {
            handleLatitudeChange();
        } else if (view == longitudeEastRadioButton || view == longitudeWestRadioButton) {
            handleLongitudeChange();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorratia.skysafari.CustomTitleActivity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_location);

        nameEditText = (EditText)findViewById(R.id.settingsLocation_name);
        latitudeEditText = (EditText)findViewById(R.id.settingsLocation_latitude);
        longitudeEditText = (EditText)findViewById(R.id.settingsLocation_longitude);
        elevationEditText = (EditText)findViewById(R.id.settingsLocation_elevation);
        timeZoneEditText = (EditText)findViewById(R.id.settingsLocation_standardTimeZone);
        latitudeDirectionRadioGroup = (RadioGroup)findViewById(R.id.settingsLocation_latitudeDirectionGroup);
        longitudeDirectionRadioGroup = (RadioGroup)findViewById(R.id.settingsLocation_longitudeDirectionGroup);
        latitudeNorthRadioButton = (RadioButton)findViewById(R.id.settingsLocation_latitudeDirectionNorth);
        latitudeSouthRadioButton = (RadioButton)findViewById(R.id.settingsLocation_latitudeDirectionSouth);
        longitudeEastRadioButton = (RadioButton)findViewById(R.id.settingsLocation_longitudeDirectionEast);
        longitudeWestRadioButton = (RadioButton)findViewById(R.id.settingsLocation_longitudeDirectionWest);
        currentLocationButton = (Button)findViewById(R.id.settingsLocation_currentLocation);
        chooseLocationFromListButton = (Button)findViewById(R.id.settingsLocation_chooseLocationFromList);
        chooseLocationFromMapButton = (Button)findViewById(R.id.settingsLocation_chooseLocationFromMap);
        saveUserDefinedLocationButton = (Button)findViewById(R.id.settingsLocation_saveUserDefinedLocation);
        
        Utility.colorize(nameEditText.getRootView(), true, false);

        currentLocationButton.setOnClickListener(this);
        chooseLocationFromListButton.setOnClickListener(this);
        chooseLocationFromMapButton.setOnClickListener(this);
        saveUserDefinedLocationButton.setOnClickListener(this);
        latitudeNorthRadioButton.setOnClickListener(this);
        latitudeSouthRadioButton.setOnClickListener(this);
        longitudeEastRadioButton.setOnClickListener(this);
        longitudeWestRadioButton.setOnClickListener(this);

        // Focus loss is the commit point for every text field; see onFocusChange.
        nameEditText.setOnFocusChangeListener(this);
        latitudeEditText.setOnFocusChangeListener(this);
        longitudeEditText.setOnFocusChangeListener(this);
        elevationEditText.setOnFocusChangeListener(this);
        timeZoneEditText.setOnFocusChangeListener(this);

        // watch for text changed events
        nameEditText.addTextChangedListener(this);
        latitudeEditText.addTextChangedListener(this);
        longitudeEditText.addTextChangedListener(this);
        elevationEditText.addTextChangedListener(this);
        timeZoneEditText.addTextChangedListener(this);

        // Enter commits the time zone at once instead of waiting for focus loss; hours are divided
        // by 24 because SkyChart keeps the zone as a fraction of a day, e.g. -5 becomes about
        // -0.2083.
        timeZoneEditText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    try {
                        NumberFormat nf = NumberFormat.getInstance();
                        // NumberFormat.getInstance() follows the default locale, so a comma
                        // decimal separator is accepted where that locale uses one.
                        SkyChart.setTimeZone(nf.parse(((EditText) v).getText().toString()).doubleValue() / 24.0);
                        refreshFields();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the key event go on to the field's normal handling.
                return false;
            }
        });

        // The save-as-user-location button stays visible only when at least one of these edition
        // flags is set.
        if (!SKY_SAFARI_PLUS && 
        	!SKY_SAFARI_PRO &&
        	!STAR_SEEK &&
        	!STELLA_ACCESS) {
        	
        	saveUserDefinedLocationButton.setVisibility(View.GONE);
        }
		
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
   }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    public void onFocusChange(View v, boolean hasFocus) {
    	// Each branch acts only on focus loss, so a value is committed when the user leaves the
    	// field.
    	if (v == nameEditText) {
    		if (!hasFocus) {
    			// The name goes to Settings rather than SkyChart and is persisted by
    			// saveToDefaults in onPause.
    			settings.setLocationName(nameEditText.getText().toString());
    		}
        } else if (v == latitudeEditText) {
        	if (!hasFocus) {
                handleLatitudeChange();
            }
        } else if (v == longitudeEditText) {
        	if (!hasFocus) {
        		handleLongitudeChange();
            }
        } else if (v == elevationEditText) {
        	if (!hasFocus) {
        		try {
        			NumberFormat nf = NumberFormat.getInstance();
        			// Elevation is a plain number in the locale's format; refreshFields then shows
        			// it rounded to a whole number.
        			double elevation = nf.parse(((EditText)v).getText().toString()).doubleValue();
    				SkyChart.setLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), elevation);
    				refreshFields();
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
        	}
        } else if (v == timeZoneEditText) {
        	if (!hasFocus) {
        		try {
        			NumberFormat nf = NumberFormat.getInstance();
    				// Same conversion as the Enter handler: hours divided by 24.
    				SkyChart.setTimeZone(nf.parse(((EditText)v).getText().toString()).doubleValue() / 24.0);
    				refreshFields();
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
        	}
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorratia.skysafari.CustomTitleActivity#onPause()
     */
    protected void onPause() {
    	super.onPause();
    	
		// A field that still has focus has not been committed yet, so a synthetic focus-loss call
		// runs its normal commit path before Settings are saved.
		if (textHasChanged) {
			if (nameEditText.hasFocus()) {
				onFocusChange(nameEditText, false);
			} else if (latitudeEditText.hasFocus()) {
				onFocusChange(latitudeEditText, false);
			} else if (longitudeEditText.hasFocus()) {
				onFocusChange(longitudeEditText, false);
			} else if (elevationEditText.hasFocus()) {
				onFocusChange(elevationEditText, false);
			} else if (timeZoneEditText.hasFocus()) {
				onFocusChange(timeZoneEditText, false);
			}
			textHasChanged = false;
		}
		
        settings.saveToDefaults();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    protected void onResume() {
        super.onResume();
        
        // A new Settings on each resume picks up what the list or map screens changed while this
        // one was paused.
        settings = new Settings(this, false);
        settings.readFromDefaults();
        
        // Cleared first so an earlier result cannot enable the map; the check starts only when
        // Utility reports a network connection.
        googleAvailable = false;
        boolean online = Utility.hasNetworkConnection(this, false);
        if (online) {
        	// start thread to check if google network is available
        	new NetworkChecker().execute();
        }

		refreshFields();
    }

    /**
     * Pings the public Google host with a limit of 2000 off the main thread; the outcome reaches
     * the activity only through googleAvailable.
     */
    private class NetworkChecker extends AsyncTask<Void, Void, Boolean> {

        protected void onPreExecute() {
        }

        protected Boolean doInBackground(Void ... params) {
        	googleAvailable = Utility.ping("http://www.google.com", 2000);
            return true;
        }

        protected void onPostExecute(Boolean result) {
        }

     }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Refresh the view from the location object
     */
    private void refreshFields() {
        // Converts SkyChart's radians to degrees and its day fraction to hours, e.g. 0.2083 of a
        // day becomes 5.0, the units the edit fields use.
        double latitude = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());
        double longitude = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
        double altitude = SkyChart.getElevation();
        double timeZone = SkyChart.getTimeZone() * 24.0;
        String locationName = settings.getLocationName();
        updateFields(locationName, latitude, longitude, altitude, timeZone);
    }

    private void saveUserLocation() {
		UserLocation userLoc = new UserLocation();

		userLoc.locationName = nameEditText.getText().toString();
		// A site still named exactly "Current Location" is not saved; the else branch asks the
		// user to rename it.
		if (!userLoc.locationName.equals("Current Location")) {
			// Latitude and longitude are stored in signed degrees and the time zone in hours; the
			// details list converts them back when the entry is chosen.
			userLoc.latitude = SkyChart.parseAngle(Utility.replaceDegreeSign(latitudeEditText.getText().toString()));
			if (latitudeSouthRadioButton.isChecked()) {
				userLoc.latitude = -userLoc.latitude;
			}
			userLoc.longitude = SkyChart.parseAngle(Utility.replaceDegreeSign(longitudeEditText.getText().toString()));
			if (longitudeWestRadioButton.isChecked()) {
				userLoc.longitude = -userLoc.longitude;
			}
			// If the elevation text fails to parse, the time zone line is skipped as well and both
			// keep whatever UserLocation started with.
			try {
				NumberFormat nf = NumberFormat.getInstance();
				userLoc.altitude = nf.parse(elevationEditText.getText().toString()).doubleValue();
				userLoc.timeZone = nf.parse(timeZoneEditText.getText().toString()).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// try to find a user defined location with this exact name to overwrite
			boolean replacedOne = false;
			// Scans the first n entries of group 0 for an exact, case-sensitive name match and
			// overwrites the first one in place.
			int n = LocationData.getLocationGroupCount(0);
			for (int i=0; i<n; i++) {
				UserLocation location = LocationData.getUserLocation(i);
				if (location != null) {
					if (location.locationName.equals(userLoc.locationName)) {
		    			LocationData.setUserLocation(i, userLoc.locationName, userLoc.latitude, userLoc.longitude, userLoc.altitude, userLoc.timeZone);
	    				replacedOne = true;
		    			break;
					}
				}
			}
			
			boolean addedOne = false;
			// With no match the location is appended at index n, just past the scanned range.
			if (!replacedOne) {
			    LocationData.addUserLocation(n, userLoc.locationName, userLoc.latitude, userLoc.longitude, userLoc.altitude, userLoc.timeZone);
			    addedOne = true;
			}
			// One of the two flags is set on every path through this branch, so the confirmation
			// alert always appears here.
			if (addedOne || replacedOne) {
				String msg = String.format("The location \"%s\" has been saved into the User-Defined Location group.  Choose this group from the Location List to retrieve it.", userLoc.locationName);
				Utility.showAlert(this, "Location Saved", msg, null);
			}
		} else {
			String msg = "Please rename your current location before saving it as a user-defined location.";
			Utility.showAlert(this, "Rename Current Location", msg, null);
		}
	}

    /**
     * Update the user interface fields.
     * @param locationName The name of the location (list item text or "Current Location")
     * @param latitude The latitude of the site in degrees
     * @param longitude The longitude of the site in degrees
     * @param altitude The altitude of the site
     * @param timeZone The standard time zone of the site in hours
     */
    private void updateFields(String locationName, double latitude, double longitude, double altitude, double timeZone) {

    	// clear format bits 0x4 and 0x8 for display in the edit fields
    	int lonFormat = SkyChart.getLongitudeFormat() & ~0xc;
    	// Both formats drop the same bits, e.g. a format value of 0xD becomes 0x1.
    	int latFormat = SkyChart.getLatitudeFormat() & ~0xc;

    	// Every setText or append here fires afterTextChanged, so a refresh alone sets
    	// textHasChanged.
    	nameEditText.setText("");
        nameEditText.append(locationName);

        // The radio group carries the sign and the field gets the absolute value, e.g. -33.9
        // checks South and shows 33.9.
        latitudeDirectionRadioGroup.check(latitude >= 0 ? R.id.settingsLocation_latitudeDirectionNorth : R.id.settingsLocation_latitudeDirectionSouth);
        if (latitude < 0) latitude = -latitude;
        latitudeEditText.setText("");
        // The degrees go back to radians because the SkyChart formatters take radians.
        latitudeEditText.append(SkyChart.formatLatitude(AstroLib.DEG_TO_RAD(latitude), latFormat) + "");

        longitudeDirectionRadioGroup.check(longitude >= 0 ? R.id.settingsLocation_longitudeDirectionEast : R.id.settingsLocation_longitudeDirectionWest);
        if (longitude < 0) longitude = -longitude;
        longitudeEditText.setText("");
        longitudeEditText.append(SkyChart.formatLongitude(AstroLib.DEG_TO_RAD(longitude), lonFormat) + "");

        // Elevation is rounded to a whole number, e.g. 1234.6 gives 1235, while the time zone
        // keeps one decimal, e.g. -3.5.
        elevationEditText.setText(String.format("%d", Math.round(altitude)));
        timeZoneEditText.setText(String.format("%.1f", timeZone));
    }
}
