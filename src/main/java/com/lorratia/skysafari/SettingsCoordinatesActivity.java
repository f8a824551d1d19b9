/*
 * Lets the user pick the chart's coordinate system, type the chart center, open the field width
 * adjuster and set horizontal and vertical flips. The coordinate system and the flips go straight
 * to SkyChart. The center is kept in degrees in a Settings object, which onResume creates and
 * reads and onPause saves. updateCenterCoords fills the two text fields in the notation of the
 * current system, and parseCenterCoords reads them back on Done, on focus loss or on pause. The
 * textHasChanged flag links the two, so only real user edits are parsed and written.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class SettingsCoordinatesActivity extends CustomTitleActivity
    implements Constants, View.OnClickListener, View.OnFocusChangeListener,
               TextWatcher, TextView.OnEditorActionListener {

    private Settings settings;

    private RadioButton horizonCoordsRB;
    private RadioButton equatorialCoordsRB;
    private RadioButton eclipticCoordsRB;
    private RadioButton galacticCoordsRB;
    private TextView azimuthLabel;
    private TextView altitudeLabel;
    private EditText azimuthTF;
    private EditText altitudeTF;
    private Button setFieldWidthBtn;
    private CheckBox flipHorizontallyCB;
    private CheckBox flipVerticallyCB;

    /**
     * Set by afterTextChanged on any edit, including the ones updateCenterCoords makes itself, so
     * that method clears the flag at its end; parseCenterCoords acts only while the flag is true.
     */
    private boolean textHasChanged;

    public void onClick(View v) {
        // System codes used throughout are 1 equatorial, 2 horizon, 3 ecliptic and 4 galactic;
        // switching the system reformats the same stored center in the new notation.
        if (v == horizonCoordsRB) {
            SkyChart.setCoordinates(2);
            updateCenterCoords();
        } else if (v == equatorialCoordsRB) {
            SkyChart.setCoordinates(1);
            updateCenterCoords();
        } else if (v == eclipticCoordsRB) {
            SkyChart.setCoordinates(3);
            updateCenterCoords();
        } else if (v == galacticCoordsRB) {
            SkyChart.setCoordinates(4);
            updateCenterCoords();
        } else if (v == setFieldWidthBtn) {
            Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
            intent.putExtra("propertyName", "fieldWidth");
            intent.putExtra("title", "Field Width");
            startActivity(intent);
        } else if (v == flipHorizontallyCB) {
            SkyChart.setHorizontalFlip(flipHorizontallyCB.isChecked());
        } else if (v == flipVerticallyCB) {
            SkyChart.setVerticalFlip(flipVerticallyCB.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (SKY_SAFARI_LITE || SKY_PORTAL)
            setTitle("Field of View Settings");

        setContentView(R.layout.settings_coordinates);

        horizonCoordsRB = (RadioButton) findViewById(R.id.settingsCoordinates_horizonCoords);
        equatorialCoordsRB = (RadioButton) findViewById(R.id.settingsCoordinates_equatorialCoords);
        eclipticCoordsRB = (RadioButton) findViewById(R.id.settingsCoordinates_eclipticCoords);
        galacticCoordsRB = (RadioButton) findViewById(R.id.settingsCoordinates_galacticCoords);
        azimuthLabel = (TextView) findViewById(R.id.settingsCoordinates_azimuthLabel);
        azimuthTF = (EditText) findViewById(R.id.settingsCoordinates_azimuthTF);
        altitudeLabel = (TextView) findViewById(R.id.settingsCoordinates_altitudeLabel);
        altitudeTF = (EditText) findViewById(R.id.settingsCoordinates_altitudeTF);
        setFieldWidthBtn = (Button) findViewById(R.id.settingsCoordinates_setFieldWidth);
        flipHorizontallyCB = (CheckBox) findViewById(R.id.settingsCoordinates_flipHorizontally);
        flipVerticallyCB = (CheckBox) findViewById(R.id.settingsCoordinates_flipVertically);

        if (SkyChart.inOrbitMode()) {
            // When in orbit mode, disable coordinate system choice
            horizonCoordsRB.setEnabled(false);
            equatorialCoordsRB.setEnabled(false);
            eclipticCoordsRB.setEnabled(false);
            galacticCoordsRB.setEnabled(false);
        }

        horizonCoordsRB.setOnClickListener(this);
        equatorialCoordsRB.setOnClickListener(this);
        eclipticCoordsRB.setOnClickListener(this);
        galacticCoordsRB.setOnClickListener(this);
        setFieldWidthBtn.setOnClickListener(this);
        flipHorizontallyCB.setOnClickListener(this);
        flipVerticallyCB.setOnClickListener(this);
        // Edits to the center fields are committed three ways, on focus loss, on the keyboard's
        // Done action and in onPause, and each path calls parseCenterCoords.
        azimuthTF.setOnFocusChangeListener(this);
        altitudeTF.setOnFocusChangeListener(this);
        azimuthTF.addTextChangedListener(this);
        altitudeTF.addTextChangedListener(this);
        azimuthTF.setOnEditorActionListener(this);
        altitudeTF.setOnEditorActionListener(this);

        // Lite builds hide the coordinate system choice, the center fields and both flips, while
        // several other builds only drop the galactic option.
        if (SKY_SAFARI_LITE) {
            findViewById(R.id.settingsCoordinates_coordTypeHeader).setVisibility(View.GONE);
            findViewById(R.id.settingsCoordinates_coordTypeGroup).setVisibility(View.GONE);
            findViewById(R.id.settingsCoordinates_centerCoordsHeader).setVisibility(View.GONE);
            findViewById(R.id.settingsCoordinates_centerCoordsAzimuthView).setVisibility(View.GONE);
            findViewById(R.id.settingsCoordinates_centerCoordsAltitudeView).setVisibility(View.GONE);
            flipHorizontallyCB.setVisibility(View.GONE);
            flipVerticallyCB.setVisibility(View.GONE);
        } else if (SKY_SAFARI_PLUS || STARRY_NIGHT_EDU || STAR_SEEK || STELLA_ACCESS) {
            galacticCoordsRB.setVisibility(View.GONE);
        }

        Utility.colorize(azimuthTF.getRootView(), true, false);

        // Keeps the soft keyboard closed when the screen opens, even though the center fields
        // accept input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false so the action is not consumed and the default Done handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE)
            parseCenterCoords();

        return false;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        // Focus moving between the two fields also triggers a parse; with no edit pending the call
        // does nothing.
        if (! hasFocus)
            parseCenterCoords();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Commits an edit that was typed but never confirmed with Done or a focus change, before
        // settings is saved, so it is not lost.
        if (textHasChanged)
            parseCenterCoords();
        settings.saveToDefaults();
    }

    @Override
    public void onResume() {
        super.onResume();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        // Exactly one radio button is checked for codes 1 to 4; any other code leaves all four
        // unchecked.
        int coordSystem = SkyChart.getCoordinates();
        horizonCoordsRB.setChecked(coordSystem == 2);
        equatorialCoordsRB.setChecked(coordSystem == 1);
        eclipticCoordsRB.setChecked(coordSystem == 3);
        galacticCoordsRB.setChecked(coordSystem == 4);

        flipHorizontallyCB.setChecked(settings.isDisplayFlippedHorizontally());
        flipVerticallyCB.setChecked(settings.isDisplayFlippedVertically());

        double widthFOV = settings.getDisplayFOV();
        // The width is printed with one decimal, so 45 shows as "Field Width Angle (45.0º)".
        setFieldWidthBtn.setText(String.format("Field Width Angle (%4.1f\u00ba)", widthFOV));

        // Also clears textHasChanged, because filling the fields fires afterTextChanged.
        updateCenterCoords();
    }

    public void afterTextChanged(Editable s) {
        textHasChanged = true;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Reads both fields and writes them as the new center in degrees. In equatorial mode the first
     * field holds right ascension in hours, so it is multiplied by 15, and a parsed value of 6
     * becomes a longitude of 90. The second field and the first field of the other systems are
     * used as parsed.
     */
    private void parseCenterCoords() {
        if (textHasChanged) {
            double lon = SkyChart.parseAngle(Utility.replaceDegreeSign(azimuthTF.getText().toString()));
            if (SkyChart.getCoordinates() == 1)
                lon *= 15;
            double lat = SkyChart.parseAngle(Utility.replaceDegreeSign(altitudeTF.getText().toString()));

            settings.setDisplayCenterLon((float) lon);
            settings.setDisplayCenterLat((float) lat);

            // Any typed center releases both the selected-object lock and the telescope lock.
            SkyChart.setSelectedObjectLocked(false);
            SkyChart.setTelescopeLocked(false);

            // Rewrites both fields from the stored values in the formatter's notation.
            updateCenterCoords();

            textHasChanged = false;
        }
    }

    private void updateCenterCoords() {
        int coordSystem = SkyChart.getCoordinates();
        // Settings hold the center in degrees, but the SkyChart formatters take radians.
        double lon = AstroLib.DEG_TO_RAD(settings.getDisplayCenterLon());
        double lat = AstroLib.DEG_TO_RAD(settings.getDisplayCenterLat());

        if (coordSystem == 2) {
            azimuthLabel.setText("Azimuth");
            altitudeLabel.setText("Altitude");
            String azStr = SkyChart.formatAzimuth(lon);
            String altStr = SkyChart.formatAltitude(lat);
            azimuthTF.setText(azStr);
            altitudeTF.setText(altStr);
        } else if (coordSystem == 1) {
            // The precession epoch is a Julian date, converted to a year for the labels, so J2000
            // gives "RA (2000.0)".
            double epoch = AstroLib.AAJDToJulianYear(SkyChart.getPrecessionEpoch());
            azimuthLabel.setText(String.format("RA (%.1f)", epoch));
            altitudeLabel.setText(String.format("Dec (%.1f)", epoch));
            String raStr = SkyChart.formatRightAscension(lon);
            String decStr = SkyChart.formatDeclination(lat);
            azimuthTF.setText(raStr);
            altitudeTF.setText(decStr);
        } else if (coordSystem == 3) {
            azimuthLabel.setText("Ecliptic Longitude");
            altitudeLabel.setText("Ecliptic Latitude");
            String raStr = SkyChart.formatEclipticLongitude(lon);
            String decStr = SkyChart.formatEclipticLatitude(lat);
            azimuthTF.setText(raStr);
            altitudeTF.setText(decStr);
        } else if (coordSystem == 4) {
            azimuthLabel.setText("Galactic Longitude");
            altitudeLabel.setText("Galactic Latitude");
            String raStr = SkyChart.formatGalacticLongitude(lon);
            String decStr = SkyChart.formatGalacticLatitude(lat);
            azimuthTF.setText(raStr);
            altitudeTF.setText(decStr);
        }

        // Needed because every setText above fired afterTextChanged, and without this the next
        // focus loss would reparse unedited text. It runs even for an unknown system code, when no
        // field was touched.
        textHasChanged = false;
    }
}
