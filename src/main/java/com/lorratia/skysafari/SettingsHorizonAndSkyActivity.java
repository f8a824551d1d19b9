/*
 * Edits the horizon and sky display: a master checkbox, four style radio buttons, three option
 * boxes, a horizon-altitude button and a radio group of panorama images, with clicks written
 * straight into SkyChart. onCreate lists standard panorama PNGs from the expansion zip and custom
 * files from the panoramas directory. onResume reloads Settings, sets the controls from SkyChart
 * and rebuilds the panorama buttons with the standard ones first; onClick depends on that order to
 * tell the two kinds apart by index. The altitude button temporarily changes SkyChart state and
 * opens LiveAdjustActivity, and restoreHorizon undoes those changes on the next onResume.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.util.ArrayList;

public class SettingsHorizonAndSkyActivity extends CustomTitleActivity implements Constants, View.OnClickListener {
    private Settings settings;

    private CheckBox showHorizonAndSkyCB;
    private RadioButton asTransparentLineRB;
    private RadioButton asTranslucentAreaRB;
    private RadioButton asOpaqueAreRB;
    private RadioButton asPanoramicImageRB;
    private CheckBox showCardinalPointsCB;
    private CheckBox showDaylightCB;
    private CheckBox showHorizonGlowCB;
    private Button setHorizonAltitudeBtn;

    private RadioGroup panoramaRadioGroup;
    /**
     * Base file names with the .png suffix, in zip-entry order; their count is the index where
     * custom buttons start in panoramaRadioGroup.
     */
    private String[] stdPanoramas;
    /**
     * Raw names from the panoramas directory; onResume adds a button only for those SkyChart
     * accepts as horizon textures.
     */
    private String[] customPanoramas;

    /**
     * Every horizon option, including the altitude button, is usable only while the master box is
     * checked; the panorama buttons are not affected.
     */
    private void enableButtons() {
        boolean enabled = showHorizonAndSkyCB.isChecked();
        asTransparentLineRB    .setEnabled(enabled);
        asTranslucentAreaRB    .setEnabled(enabled);
        asOpaqueAreRB          .setEnabled(enabled);
        asPanoramicImageRB     .setEnabled(enabled);
        showCardinalPointsCB   .setEnabled(enabled);
        showDaylightCB         .setEnabled(enabled);
        showHorizonGlowCB      .setEnabled(enabled);
        setHorizonAltitudeBtn  .setEnabled(enabled);
    }

    /**
     * Holds -1 when the coordinate setting was already 2 and needs no restoring; otherwise it
     * holds the value to put back.
     */
    private int oldDisplayCoordSystem;
    private boolean doingHorizonElevation;

    public void onClick(View view) {
        if (view == showHorizonAndSkyCB) {
            SkyChart.setDrawHorizon(showHorizonAndSkyCB.isChecked());
            enableButtons();
        }
        else if (view == asTransparentLineRB)   SkyChart.setHorizonStyle(1);
        else if (view == asTranslucentAreaRB)   SkyChart.setHorizonStyle(2);
        else if (view == asOpaqueAreRB)         SkyChart.setHorizonStyle(3);
        else if (view == asPanoramicImageRB)    SkyChart.setHorizonStyle(4);
        else if (view == showCardinalPointsCB)  SkyChart.setHorizonCardinalPoints(showCardinalPointsCB.isChecked());
        else if (view == showDaylightCB)        SkyChart.setDrawDaylight(showDaylightCB.isChecked());
        else if (view == showHorizonGlowCB)     SkyChart.setHorizonGlow(showHorizonGlowCB.isChecked());
        else if (view == setHorizonAltitudeBtn) {
            // The coordinate setting is forced to 2 while adjusting, and the previous value is
            // kept only if it actually changed. Starting from 0 restores 0 afterwards; starting
            // from 2 leaves -1, and nothing is restored.
            oldDisplayCoordSystem = -1;
            if (SkyChart.getCoordinates() != 2) {
                oldDisplayCoordSystem = SkyChart.getCoordinates();
                SkyChart.setCoordinates(2);
            }

            // With style 4 selected, the horizon line is turned on during adjustment;
            // restoreHorizon turns it off again afterwards.
            if (SkyChart.getHorizonStyle() == 4) {
                SkyChart.setDrawHorizonLine(true);
            }
            doingHorizonElevation = true;
            Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
            intent.putExtra("propertyName", "horizonAltitude");
            intent.putExtra("title", "Horizon Altitude");
            this.startActivity(intent);
        }
        else {
            // Any other view is a panorama button, and its position in the group decides whether
            // it is standard or custom. With three standard panoramas, a click at index 3 or
            // higher is custom and gets the ${Documents}/ prefix, matching the name onResume
            // compares against.
            int count = panoramaRadioGroup.getChildCount();
            for (int i = 0;  i < count;  i++) {
                View v = panoramaRadioGroup.getChildAt(i);
                if (v == view) {
                    RadioButton btn = (RadioButton) view;
                    // The button text is the file name without its extension, so .png is appended
                    // back to form the texture name.
                    String panoName = btn.getText() + ".png";
                    if (i >= stdPanoramas.length)
                        panoName = "${Documents}/" + panoName;
                    SkyChart.setHorizonTexture(panoName);
                    return;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_horizonandsky);

        showHorizonAndSkyCB          = (CheckBox)    findViewById(R.id.settingsHorizonAndSky_showHorizonAndSky);
        asTransparentLineRB          = (RadioButton) findViewById(R.id.settingsHorizonAndSky_asTransparentLine);
        asTranslucentAreaRB          = (RadioButton) findViewById(R.id.settingsHorizonAndSky_asTranslucentArea);
        asOpaqueAreRB                = (RadioButton) findViewById(R.id.settingsHorizonAndSky_asOpaqueArea);
        asPanoramicImageRB           = (RadioButton) findViewById(R.id.settingsHorizonAndSky_asPanoramicImage);
        showCardinalPointsCB         = (CheckBox)    findViewById(R.id.settingsHorizonAndSky_showCardinalPoints);
        showDaylightCB               = (CheckBox)    findViewById(R.id.settingsHorizonAndSky_showDaylight);
        showHorizonGlowCB            = (CheckBox)    findViewById(R.id.settingsHorizonAndSky_showHorizonGlow);
        setHorizonAltitudeBtn        = (Button)      findViewById(R.id.settingsHorizonAndSky_horizonAltitude);
        panoramaRadioGroup           = (RadioGroup)  findViewById(R.id.settingsHorizonAndSky_panoramaGroup);

        showHorizonAndSkyCB           .setOnClickListener(this);
        showHorizonAndSkyCB           .setOnClickListener(this);
        asTransparentLineRB           .setOnClickListener(this);
        asTranslucentAreaRB           .setOnClickListener(this);
        asOpaqueAreRB                 .setOnClickListener(this);
        asPanoramicImageRB            .setOnClickListener(this);
        showCardinalPointsCB          .setOnClickListener(this);
        showDaylightCB                .setOnClickListener(this);
        showHorizonGlowCB             .setOnClickListener(this);
        setHorizonAltitudeBtn         .setOnClickListener(this);

        // The altitude button is hidden when either the SKY_SAFARI_LITE or the SKY_PORTAL constant
        // is set, so its click branch can't be reached then.
        if (SKY_SAFARI_LITE || SKY_PORTAL)
            setHorizonAltitudeBtn.setVisibility(View.GONE);

        // Both lists stay empty unless the downloaded assets are present, which leaves the
        // panorama group with no buttons.
        if (AssetUpdater.assetsDownloaded(this)) {
            ZipResourceFile.ZipEntryRO[] entries =
                    Utility.expansionZipResourceFile.getEntriesAt("SkyImages/Horizons/");
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0;  i < entries.length;  i++) {
                String filename = entries[i].mFileName;
                // Entries carry a path, so only the part after the last slash is kept; names
                // starting with a dot and non-PNG files are skipped.
                int idx = filename.lastIndexOf("/");
                if (idx >= 0)
                    filename = filename.substring(idx+1);
                if (!filename.startsWith(".") && filename.endsWith(".png"))
                    list.add(filename);
            }

            stdPanoramas = list.toArray(new String[0]);
            File dir = Utility.panoramasDir();
            System.out.println("panoramasDir = " + dir);
            if (!dir.exists())
                dir.mkdirs();
            customPanoramas = dir.list();
            // list() gives null when the directory can't be read
            if (customPanoramas == null)
                customPanoramas = new String[0];
        }
        else {
            stdPanoramas = new String[0];
            customPanoramas = new String[0];
        }

        Utility.colorize(showHorizonAndSkyCB.getRootView(), true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        settings.saveToDefaults();
    }

    @Override
    public void onResume() {
        super.onResume();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        showHorizonAndSkyCB.setChecked(SkyChart.getDrawHorizon());
        showCardinalPointsCB.setChecked(SkyChart.getHorizonCardinalPoints());
        showDaylightCB.setChecked(SkyChart.getDrawDaylight());
        showHorizonGlowCB.setChecked(SkyChart.getHorizonGlow());
        // Style numbers 1 to 4 map to the four radio buttons in order, the same numbers onClick
        // sets.
        asTransparentLineRB.setChecked(SkyChart.getHorizonStyle() == 1);
        asTranslucentAreaRB.setChecked(SkyChart.getHorizonStyle() == 2);
        asOpaqueAreRB.setChecked(SkyChart.getHorizonStyle() == 3);
        asPanoramicImageRB.setChecked(SkyChart.getHorizonStyle() == 4);

        enableButtons();

        if (stdPanoramas != null) {
            // drop buttons added by an earlier resume
            this.panoramaRadioGroup.removeAllViews();

            for (int i = 0;  i < stdPanoramas.length;  i++) {
                RadioButton btn = new SSRadioButton(this);
                this.panoramaRadioGroup.addView(btn);
                String filename = stdPanoramas[i];
                // Dropping the last four characters removes .png, so Sunset.png becomes the button
                // text Sunset.
                String title = filename.substring(0, filename.length() - 4);
                btn.setText(title);
                btn.setChecked(SkyChart.getHorizonTexture().equals(filename));
                btn.setOnClickListener(this);
            }

            for (int i = 0;  i < customPanoramas.length;  i++) {
                String filename = customPanoramas[i];
                String full = Utility.panoramasDir() + File.separator + filename;
                // Custom files that SkyChart rejects get no button and take no index slot; every
                // standard file gets a button, which keeps their count equal to
                // stdPanoramas.length.
                if (SkyChart.isValidHorizonTexture(full)) {
                    RadioButton btn = new SSRadioButton(this);
                    this.panoramaRadioGroup.addView(btn);
                    String title = Utility.removeExtention(filename);
                    btn.setText(title);
                    filename = "${Documents}/" + filename;
                    // Custom textures are named with the ${Documents}/ prefix, so the check
                    // compares the prefixed name, the same form onClick sets.
                    btn.setChecked(SkyChart.getHorizonTexture().equals(filename));
                    btn.setOnClickListener(this);
                }
            }
        }

        // The colorize call in onCreate ran before these buttons existed, so the group is colored
        // again after each rebuild.
        Utility.colorize(this.panoramaRadioGroup, true, false);

        // The altitude is held in radians and shown in whole degrees; for example, 0.0873 rad
        // becomes 5º.
        setHorizonAltitudeBtn.setText(
                String.format("Horizon Altitude   (%.0fº)", AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude()))
        );

        restoreHorizon();
    }

    /**
     * Acts only once per launch of the altitude adjuster: it clears the flag, puts back any saved
     * coordinate setting, and turns the horizon line off again for style 4.
     */
    private void restoreHorizon() {
        if (doingHorizonElevation) {
            doingHorizonElevation = false;
            if (oldDisplayCoordSystem >= 0)
                SkyChart.setCoordinates(oldDisplayCoordSystem);

            if (SkyChart.getHorizonStyle() == 4)
                SkyChart.setDrawHorizonLine(false);
        }
    }
}
