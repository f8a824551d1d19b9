package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Settings screen for the telescope view: five field-of-view rows, overlay toggles, the coordinate
 * system and field rotation. Changes go straight into the settings object and are saved on pause.
 */
public class SettingsScopeDisplayActivity extends CustomTitleActivity implements Constants, View.OnClickListener {

    //////////////////
    // Attributes

    private Settings settings;


    // FOV cells
    private View      fov0Cell;
    private View      fov1Cell;
    private View      fov2Cell;
    private View      fov3Cell;
    private View      fov4Cell;

    private CheckBox  fov0CB;
    private CheckBox  fov1CB;
    private CheckBox  fov2CB;
    private CheckBox  fov3CB;
    private CheckBox  fov4CB;

    private TextView  fov0MainText;
    private TextView  fov1MainText;
    private TextView  fov2MainText;
    private TextView  fov3MainText;
    private TextView  fov4MainText;

    private TextView  fov0SubText;
    private TextView  fov1SubText;
    private TextView  fov2SubText;
    private TextView  fov3SubText;
    private TextView  fov4SubText;


    // CheckBox to enable drawing of Labels
    private CheckBox  drawLabelsOnCB;

    // CheckBox to enable drawing of crosshairs
    private CheckBox crosshairsOnCB;

    // CheckBox to enable drawing of cardinal directions
    private CheckBox cardinalDirectionsOnCB;

    // Button to set field rotation angle
    private Button    setFieldRotationBtn;

    // CheckBox to enable drawing of Telescope view when telescope is not connected
    private CheckBox  showWhenNotConnectedCB;

    // RadioButton to set view mode to horizon coordinates
    private RadioButton horizonCoordsRB;
     // RadioButton to set view mode to equatorial coordinates
    private RadioButton equatorialCoordsRB;

    // CheckBox to enable drawing of Telrad
    private CheckBox  telradOnCB;

    //////////////////
    // Overridden functions

    public void onClick(View v) {

        //////
        // Toggle Checkbox set ///////////////////////////////////////////////////////////

        if (v == fov0CB)
            settings.getFOV(0).setFovOn(fov0CB.isChecked());
        else if (v == fov1CB)
            settings.getFOV(1).setFovOn(fov1CB.isChecked());
        else if (v == fov2CB)
            settings.getFOV(2).setFovOn(fov2CB.isChecked());
        else if (v == fov3CB)
            settings.getFOV(3).setFovOn(fov3CB.isChecked());
        else if (v == fov4CB)
            settings.getFOV(4).setFovOn(fov4CB.isChecked());

        //////
        // FOV set  //////////////////////////////////////////////////////////////////////

        if (v == fov0Cell) {
            // Tapping the row body, rather than its checkbox, opens the equipment picker for that
            // FOV slot. Clicks on the checkbox are handled by the toggle chain above, so they
            // never reach this chain.
            Intent intent = new Intent(getBaseContext(), EquipmentPickerActivity.class);
            intent.putExtra("FOVIndex", 0);
            startActivity(intent);
        }
        else if (v == fov1Cell) {
            Intent intent = new Intent(getBaseContext(), EquipmentPickerActivity.class);
            intent.putExtra("FOVIndex", 1);
            startActivity(intent);
        }
        else if (v == fov2Cell) {
            Intent intent = new Intent(getBaseContext(), EquipmentPickerActivity.class);
            intent.putExtra("FOVIndex", 2);
            startActivity(intent);
        }
        else if (v == fov3Cell) {
            Intent intent = new Intent(getBaseContext(), EquipmentPickerActivity.class);
            intent.putExtra("FOVIndex", 3);
            startActivity(intent);
        }
        else if (v == fov4Cell) {
            Intent intent = new Intent(getBaseContext(), EquipmentPickerActivity.class);
            intent.putExtra("FOVIndex", 4);
            startActivity(intent);
        }

        //////
        // Draw Labels  //////////////////////////////////////////////////////////////////

        else if (v == drawLabelsOnCB) {
            settings.setScopeLabelFOVs(drawLabelsOnCB.isChecked());
        }

        //////
        // Draw Crosshairs   /////////////////////////////////////////////////////////////

        else if (v == crosshairsOnCB) {
            settings.setScopeDrawCrosshairs(crosshairsOnCB.isChecked());
        }

        //////
        // Draw Cardinal Directions   ////////////////////////////////////////////////////

        else if (v == cardinalDirectionsOnCB) {
            settings.setScopeDrawCardinalDirections(cardinalDirectionsOnCB.isChecked());
        }

        //////
        // Draw telrad   /////////////////////////////////////////////////////////////////

        else if (v == telradOnCB) {
            settings.setScopeDrawTelrad(telradOnCB.isChecked());
        }

        //////
        // Show Scope View when not connected   //////////////////////////////////////////

        else if (v == showWhenNotConnectedCB) {
            settings.setScopeDrawWhenDisconnected(showWhenNotConnectedCB.isChecked());
            // Turning this option on or off changes whether the field rotation button may be used,
            // so its enabled state is refreshed right away.
            updateFieldRotationBtn();
        }

        //////
        // Set telescope field rotation angle  ///////////////////////////////////////////

        else if (v == setFieldRotationBtn) {
            Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
            // LiveAdjustActivity is told which settings property to edit by name, so this string
            // must match the property it reads and writes.
            intent.putExtra("propertyName", "scopeFieldRotation");
            intent.putExtra("title", "Field Rotation");
            startActivity(intent);
        }

        //////
        // Set horizon coordinate system radio button   //////////////////////////////////

        else if (v == horizonCoordsRB)
            settings.setScopeCoordSystem(kHorizon);

        //////
        // Set equatorial coordinate system radio button   ///////////////////////////////

        else if (v == equatorialCoordsRB)
            settings.setScopeCoordSystem(kEquatorial);
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //////
        // Set up a full screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //////
        // Set up the activity with the proper xml layout
        setContentView(R.layout.settings_scopedisplay);

        //////
        // Look up UI items

        // FOV Cells
        fov0Cell = findViewById(R.id.settingsScopeDisplay_fov0Cell);
        fov1Cell = findViewById(R.id.settingsScopeDisplay_fov1Cell);
        fov2Cell = findViewById(R.id.settingsScopeDisplay_fov2Cell);
        fov3Cell = findViewById(R.id.settingsScopeDisplay_fov3Cell);
        fov4Cell = findViewById(R.id.settingsScopeDisplay_fov4Cell);

        // FOV CheckBoxes
        fov0CB = (CheckBox) fov0Cell.findViewById(R.id.fovRow_checkBox);
        fov1CB = (CheckBox) fov1Cell.findViewById(R.id.fovRow_checkBox);
        fov2CB = (CheckBox) fov2Cell.findViewById(R.id.fovRow_checkBox);
        fov3CB = (CheckBox) fov3Cell.findViewById(R.id.fovRow_checkBox);
        fov4CB = (CheckBox) fov4Cell.findViewById(R.id.fovRow_checkBox);

        // FOV main text items
        fov0MainText = (TextView) fov0Cell.findViewById(R.id.fovRow_mainText);
        fov1MainText = (TextView) fov1Cell.findViewById(R.id.fovRow_mainText);
        fov2MainText = (TextView) fov2Cell.findViewById(R.id.fovRow_mainText);
        fov3MainText = (TextView) fov3Cell.findViewById(R.id.fovRow_mainText);
        fov4MainText = (TextView) fov4Cell.findViewById(R.id.fovRow_mainText);

        // FOV sub text items
        fov0SubText = (TextView) fov0Cell.findViewById(R.id.fovRow_subText);
        fov1SubText = (TextView) fov1Cell.findViewById(R.id.fovRow_subText);
        fov2SubText = (TextView) fov2Cell.findViewById(R.id.fovRow_subText);
        fov3SubText = (TextView) fov3Cell.findViewById(R.id.fovRow_subText);
        fov4SubText = (TextView) fov4Cell.findViewById(R.id.fovRow_subText);

        // Draw labels on checkbox
        drawLabelsOnCB = (CheckBox) findViewById(R.id.settingsScopeDisplay_drawLabelsOn);

        // Draw crosshairs checkbox
        crosshairsOnCB = (CheckBox) findViewById(R.id.settingsScopeDisplay_crosshairsOn);

        // Cardinal directions checkbox
        cardinalDirectionsOnCB = (CheckBox) findViewById(R.id.settingsScopeDisplay_cardinalDirectionsOn);

        // Telrad checkbox
        telradOnCB = (CheckBox) findViewById(R.id.settingsScopeDisplay_telradOn);

        // Show when not connected checkbox
        showWhenNotConnectedCB = (CheckBox) findViewById(R.id.settingsScopeDisplay_showWhenNotConnectedOn);

        // Field rotation button
        setFieldRotationBtn = (Button) findViewById(R.id.settingsScopeDisplay_fieldRotation);

        // Coordinates
        horizonCoordsRB = (RadioButton) findViewById(R.id.settingsScopeDisplay_horizonCoords);
        equatorialCoordsRB = (RadioButton) findViewById(R.id.settingsScopeDisplay_equatorialCoords);

        //////
        // Configure button click handlers

        // check boxes
        fov0CB.setOnClickListener(this);
        fov1CB.setOnClickListener(this);
        fov2CB.setOnClickListener(this);
        fov3CB.setOnClickListener(this);
        fov4CB.setOnClickListener(this);

        // fov cells
        fov0Cell.setOnClickListener(this);
        fov1Cell.setOnClickListener(this);
        fov2Cell.setOnClickListener(this);
        fov3Cell.setOnClickListener(this);
        fov4Cell.setOnClickListener(this);

        // Other configuration options
        crosshairsOnCB.setOnClickListener(this);
        drawLabelsOnCB.setOnClickListener(this);
        cardinalDirectionsOnCB.setOnClickListener(this);
        telradOnCB.setOnClickListener(this);
        showWhenNotConnectedCB.setOnClickListener(this);
        setFieldRotationBtn.setOnClickListener(this);

        // Horizon and equatorial coords
        horizonCoordsRB.setOnClickListener(this);
        equatorialCoordsRB.setOnClickListener(this);

        //////
        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //////
        // Set the colors
        Utility.colorize(fov0Cell.getRootView(), true, false);
    }

    public void onPause() {
        super.onPause();

        //////
        // Save the scope configuration

        settings.saveToDefaults();
    }

    public void onResume() {
        super.onResume();

        //////
        // Reload the settings object
        settings = new Settings(SettingsScopeDisplayActivity.this, false);
        // The settings object is rebuilt on every resume, so edits made in EquipmentPickerActivity
        // or LiveAdjustActivity show up here when the user returns. Every click handler writes
        // into this object, and onPause saves it, so it must exist before any click arrives.
        settings.readFromDefaults();

        //////
        // Set checkboxes
        FOVInfo info;

        // Each of the five rows is filled from the FOV with the same index, and the picker
        // launched from a cell gets that same index as "FOVIndex". Keep cell N, checkbox N and
        // getFOV(N) in step when adding or reordering rows.
        info = settings.getFOV(0);
        fov0CB.setChecked(info.isFovOn());
        fov0MainText.setText(info.getDescriptionStr());
        fov0SubText.setText(info.getDetailStr());

        info = settings.getFOV(1);
        fov1CB.setChecked(info.isFovOn());
        fov1MainText.setText(info.getDescriptionStr());
        fov1SubText.setText(info.getDetailStr());

        info = settings.getFOV(2);
        fov2CB.setChecked(info.isFovOn());
        fov2MainText.setText(info.getDescriptionStr());
        fov2SubText.setText(info.getDetailStr());

        info = settings.getFOV(3);
        fov3CB.setChecked(info.isFovOn());
        fov3MainText.setText(info.getDescriptionStr());
        fov3SubText.setText(info.getDetailStr());

        info = settings.getFOV(4);
        fov4CB.setChecked(info.isFovOn());
        fov4MainText.setText(info.getDescriptionStr());
        fov4SubText.setText(info.getDetailStr());

        //////
        // Set the Draw labels checkbox
        drawLabelsOnCB.setChecked(settings.isScopeLabelFOVs());

        //////
        // Set the Draw crosshairs checkbox
        crosshairsOnCB.setChecked(settings.isScopeDrawCrosshairs());

        //////
        // Set the Draw Cardinal Directions checkbox
        cardinalDirectionsOnCB.setChecked(settings.isScopeDrawCardinalDirections());

        //////
        // Set the Draw Telrad checkbox
        telradOnCB.setChecked(settings.isScopeDrawTelrad());

        //////
        // Show when not connected checkbox
        showWhenNotConnectedCB.setChecked(settings.isScopeDrawWhenDisconnected());

        //////
        // Coordinate system radio buttons
        horizonCoordsRB.setChecked(settings.getScopeCoordSystem() ==  kHorizon);
        // The coordinate system is stored as an int: 2 checks the horizon button and 1 checks the
        // equatorial button. Any other stored value leaves both buttons unchecked.
        equatorialCoordsRB.setChecked(settings.getScopeCoordSystem() == kEquatorial);

        //////
        // Field rotation angle
        setFieldRotationBtn.setText(String.format("Field Rotation Angle --  %.0fº",  settings.getScopeFieldRotation()));

        //////
        // Enable or disable the field rotation button
        updateFieldRotationBtn();
    }

    ///////////////////////////
    // update the state of this btn based on the showWhenNotConnected CB and the telescope connection

    private void updateFieldRotationBtn() {
        // Enabled when the scope view is set to draw while disconnected, or when a telescope is
        // open. The button's state is refreshed only on resume and when the disconnected checkbox
        // is clicked, so a connection change while this screen stays open is not picked up until
        // the next resume.
        setFieldRotationBtn.setEnabled(settings.isScopeDrawWhenDisconnected() || Telescope.isTelescopeOpen());
    }
}
