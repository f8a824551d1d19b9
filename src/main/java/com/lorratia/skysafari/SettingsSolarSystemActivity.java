/*
 * Shows the solar-system display options, writing each checkbox change straight into the static
 * SkyChart drawing state and opening LiveAdjustActivity for the numeric ones. onResume builds a
 * Settings object, reads the stored defaults and copies SkyChart's current values into the
 * controls, and onPause saves them back through that same object. A separate path refreshes
 * minor-body orbital data: updateOrbitalElements starts an ElementsDownloader and registers this
 * screen as its callback, and elementsDownloadDone later restores the button and the last-update
 * label. The static ElementsDownloader.updatingOrbitData flag is shared with the downloader so a
 * reopened screen shows a running download and cannot start a second one.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parse.ParseAnalytics;

public class SettingsSolarSystemActivity extends CustomTitleActivity
    implements View.OnClickListener, ElementsDownloaderCallback
{
    private CheckBox showPlanetsCB;
    private CheckBox withGridsCB;
    private CheckBox withAxesCB;
    private CheckBox withPhasesCB;
    private CheckBox withAtmospheresCB;
    private CheckBox withSurfacesCB;
    private CheckBox withSurfaceFeaturesCB;
    private CheckBox withPlanetOrbitsCB;
    private CheckBox withNamesCB;
    private CheckBox withMoonOrbitsCB;
    private CheckBox withPathIfSelectedCB;
    private CheckBox withOrbitIfSelectedCB;
    private CheckBox withMinorMoonsCB;
    private CheckBox showAsteroidsCB;
    private CheckBox showCometsCB;
    private CheckBox showSatellitesCB;
    private CheckBox withMinorBodyNamesCB;
    private CheckBox showShadowCirclesCB;
    private Button magLimitBtn;
    private Button planetScaleBtn;
    private Button moonScaleBtn;
    private Button updateOrbitalElementsBtn;
    private TextView lastUpdateTimeLabel;

    /**
     * Created fresh in every onResume and used by onPause to save, so it is null only before the
     * first resume.
     */
    private Settings settings;
    /**
     * Set only when this screen starts a download itself, and cleared in elementsDownloadDone;
     * onDestroy uses it to decide whether to detach the callback.
     */
    private ElementsDownloader elementsDownloader;
    /**
     * Button label saved by prepareBtnForUpdate before it is replaced with the progress text, so
     * elementsDownloadDone can put it back.
     */
    private CharSequence oldText;

    /**
     * Completion callback from the downloader registered in prepareBtnForUpdate; it restores the
     * button label, releases the downloader reference and re-reads the stored timestamp so the
     * label shows any new update time.
     */
    public void elementsDownloadDone()
    {
        updateOrbitalElementsBtn.setText(oldText);
        elementsDownloader = null;
        updateLastUpdateLabel();
    }

    /**
     * Greys out the options that depend on the planets switch. Asteroids, comets, satellites,
     * minor-body names, shadow circles and orbit-if-selected stay enabled whatever that switch
     * holds.
     */
    private void enableButtons()
    {
        boolean enabled = showPlanetsCB.isChecked();

        withGridsCB.setEnabled(enabled);
        withAxesCB.setEnabled(enabled);
        withPhasesCB.setEnabled(enabled);
        withAtmospheresCB.setEnabled(enabled);
        withSurfacesCB.setEnabled(enabled);
        withSurfaceFeaturesCB.setEnabled(enabled);
        withPlanetOrbitsCB.setEnabled(enabled);
        withNamesCB.setEnabled(enabled);
        withMoonOrbitsCB.setEnabled(enabled);
        withMinorMoonsCB.setEnabled(enabled);
        // The path option is also disabled while SkyChart reports orbit mode, even with planets
        // shown.
        withPathIfSelectedCB.setEnabled(enabled && !SkyChart.inOrbitMode());
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on view identity. A CheckBox has already toggled when its click listener
        // runs, so isChecked gives the new state, which each branch writes to SkyChart.
        if (v == showPlanetsCB)
        {
            SkyChart.setDrawPlanets(showPlanetsCB.isChecked());
            // Re-run so the dependent checkboxes follow the master switch immediately.
            enableButtons();
        }
        else if (v == withGridsCB)
            SkyChart.setDrawPlanetGrids(withGridsCB.isChecked());
        else if (v == withAxesCB)
            SkyChart.setDrawPlanetAxes(withAxesCB.isChecked());
        else if (v == withPhasesCB)
            SkyChart.setPlanetShading(withPhasesCB.isChecked() ? 1f : 0f);
        else if (v == withAtmospheresCB)
            SkyChart.setDrawPlanetAtmospheres(withAtmospheresCB.isChecked());
        else if (v == withSurfacesCB)
            SkyChart.setDrawPlanetTextures(withSurfacesCB.isChecked());
        else if (v == withSurfaceFeaturesCB)
            SkyChart.setDrawPlanetFeatures(withSurfaceFeaturesCB.isChecked());
        else if (v == withNamesCB)
            SkyChart.setDrawPlanetLabels(withNamesCB.isChecked());
        else if (v == withMinorMoonsCB)
            SkyChart.setDrawMinorMoons(withMinorMoonsCB.isChecked());
        else if (v == showAsteroidsCB)
            SkyChart.setDrawAsteroids(showAsteroidsCB.isChecked());
        else if (v == showCometsCB)
            SkyChart.setDrawComets(showCometsCB.isChecked());
        else if (v == showSatellitesCB)
            SkyChart.setDrawSatellites(showSatellitesCB.isChecked());
        else if (v == withMinorBodyNamesCB)
            SkyChart.setDrawMinorBodyLabels(withMinorBodyNamesCB.isChecked());
        else if (v == withPlanetOrbitsCB)
            SkyChart.setDrawPlanetOrbits(withPlanetOrbitsCB.isChecked());
        else if (v == withMoonOrbitsCB)
            SkyChart.setDrawMoonOrbits(withMoonOrbitsCB.isChecked());
        else if (v == withOrbitIfSelectedCB)
        {
            // Event names end in the new state, for example "DrawSelectedObjectOrbit_ON" after the
            // box is checked; nothing is sent when analytics is off.
            if (SkySafariActivity.hasAnalytics())
                ParseAnalytics.trackEventInBackground("DrawSelectedObjectOrbit_" + (withOrbitIfSelectedCB.isChecked() ? "ON" : "OFF"));

            SkyChart.setDrawSelectedObjectOrbit(withOrbitIfSelectedCB.isChecked());
        }
        else if (v == withPathIfSelectedCB)
        {
            if (SkySafariActivity.hasAnalytics())
                ParseAnalytics.trackEventInBackground("DrawSelectedObjectPath_" + (withPathIfSelectedCB.isChecked() ? "ON" : "OFF"));
            
            SkyChart.setDrawSelectedObjectPath(withPathIfSelectedCB.isChecked());
        }
        else if (v == showShadowCirclesCB)
            SkyChart.setDrawEarthMoonShadowCircles(showShadowCirclesCB.isChecked());
        else if (v == magLimitBtn)
        {
            // LiveAdjustActivity gets a property key and a title; the adjusted value appears on
            // this button through onResume when the user comes back.
            Intent i = new Intent(getBaseContext(), LiveAdjustActivity.class);
            i.putExtra("propertyName", "planetMagnitudeLimit");
            i.putExtra("title", "Planet Magnitude Limit");
            startActivity(i);
        }
        else if (v == planetScaleBtn)
        {
            Intent i = new Intent(getBaseContext(), LiveAdjustActivity.class);
            i.putExtra("propertyName", "planetMagnification");
            i.putExtra("title", "Planet Magnification");
            startActivity(i);
        }
        else if (v == moonScaleBtn)
        {
            Intent i = new Intent(getBaseContext(), LiveAdjustActivity.class);
            i.putExtra("propertyName", "moonMagnification");
            i.putExtra("title", "Moon Magnification");
            startActivity(i);
        }
        else if (v == updateOrbitalElementsBtn)
            updateOrbitalElements();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only builds and wires the views here; their values are filled in by onResume, which runs
        // after onCreate and on every return to the screen.
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_solarsystem);

        // These ids must exist in settings_solarsystem with matching widget types, or the casts
        // throw or the listener calls below fail on null.
        showPlanetsCB = (CheckBox)findViewById(R.id.settingsSolarSystem_showPlanets);
        withGridsCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withGrids);
        withAxesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withAxes);
        withPhasesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withPhases);
        withAtmospheresCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withAtmospheres);
        withSurfacesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withSurfaces);
        withSurfaceFeaturesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withSurfaceFeatures);
        withNamesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withNames);
        withMinorMoonsCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withMinorMoons);
        showAsteroidsCB = (CheckBox)findViewById(R.id.settingsSolarSystem_showAsteroids);
        showCometsCB = (CheckBox)findViewById(R.id.settingsSolarSystem_showComets);
        showSatellitesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_showSatellites);
        withMinorBodyNamesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withMinorBodyNames);
        withPlanetOrbitsCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withOrbits);
        withMoonOrbitsCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withMoonOrbits);
        withOrbitIfSelectedCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withOrbitIfSelected);
        withPathIfSelectedCB = (CheckBox)findViewById(R.id.settingsSolarSystem_withPathIfSelected);
        showShadowCirclesCB = (CheckBox)findViewById(R.id.settingsSolarSystem_showShadowCircles);
        magLimitBtn = (Button)findViewById(R.id.settingsSolarSystem_magnitudeLimit);
        planetScaleBtn = (Button)findViewById(R.id.settingsSolarSystem_planetMagnification);
        moonScaleBtn = (Button)findViewById(R.id.settingsSolarSystem_moonMagnification);
        updateOrbitalElementsBtn = (Button)findViewById(R.id.settingsSolarSystem_updateOrbitalElements);
        lastUpdateTimeLabel = (TextView)findViewById(R.id.settingsSolarSystem_lastUpdateTime);

        // One listener serves every control; onClick tells them apart by reference.
        showPlanetsCB.setOnClickListener(this);
        withGridsCB.setOnClickListener(this);
        withAxesCB.setOnClickListener(this);
        withPhasesCB.setOnClickListener(this);
        withAtmospheresCB.setOnClickListener(this);
        withSurfacesCB.setOnClickListener(this);
        withSurfaceFeaturesCB.setOnClickListener(this);
        withNamesCB.setOnClickListener(this);
        withMinorMoonsCB.setOnClickListener(this);
        showAsteroidsCB.setOnClickListener(this);
        showCometsCB.setOnClickListener(this);
        showSatellitesCB.setOnClickListener(this);
        withMinorBodyNamesCB.setOnClickListener(this);
        showShadowCirclesCB.setOnClickListener(this);
        withPlanetOrbitsCB.setOnClickListener(this);
        withMoonOrbitsCB.setOnClickListener(this);
        withOrbitIfSelectedCB.setOnClickListener(this);
        withPathIfSelectedCB.setOnClickListener(this);
        magLimitBtn.setOnClickListener(this);
        planetScaleBtn.setOnClickListener(this);
        moonScaleBtn.setOnClickListener(this);
        updateOrbitalElementsBtn.setOnClickListener(this);

        // A download may still be running from an earlier visit; showing the progress text and
        // re-registering as callback lets this screen receive its completion.
        if (ElementsDownloader.updatingOrbitData)
            prepareBtnForUpdate();

        // Edition flags hide unsupported features. Both editions in this branch lose orbits,
        // shadows and the brightness and size buttons, but only SKY_PORTAL keeps the orbital-data
        // update button and its label.
        if (SKY_SAFARI_LITE || SKY_PORTAL)
        {
            withAxesCB.setVisibility(View.GONE);
            withAtmospheresCB.setVisibility(View.GONE);
            withSurfaceFeaturesCB.setVisibility(View.GONE);
            withMinorMoonsCB.setVisibility(View.GONE);
            findViewById(R.id.settingsSolarSystem_orbitAndPathHeader).setVisibility(View.GONE);
            withPlanetOrbitsCB.setVisibility(View.GONE);
            withMoonOrbitsCB.setVisibility(View.GONE);
            withOrbitIfSelectedCB.setVisibility(View.GONE);
            withPathIfSelectedCB.setVisibility(View.GONE);
            showShadowCirclesCB.setVisibility(View.GONE);
            findViewById(R.id.settingsSolarSystem_brightnessAndSizeHeader).setVisibility(View.GONE);
            magLimitBtn.setVisibility(View.GONE);
            planetScaleBtn.setVisibility(View.GONE);
            moonScaleBtn.setVisibility(View.GONE);

            if (!SKY_PORTAL)
            {
                updateOrbitalElementsBtn.setVisibility(View.GONE);
                lastUpdateTimeLabel.setVisibility(View.GONE);
            }
        }
        else if (SKY_SAFARI_PLUS || STARRY_NIGHT_EDU || STAR_SEEK || STELLA_ACCESS)
            withMinorMoonsCB.setVisibility(View.GONE);

        // Filled once here; after a download, elementsDownloadDone refreshes it.
        updateLastUpdateLabel();

        Utility.colorize(showPlanetsCB.getRootView(), true, false);
    }

    @Override
    public void onDestroy()
    {
        // Detaches the static callback so a download that outlives this screen does not call back
        // into it; skipped when the running download was not started here.
        if (elementsDownloader != null)
            ElementsDownloader.setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Persists whatever this screen or LiveAdjustActivity changed in SkyChart; settings is
        // always set because onResume precedes onPause.
        settings.saveToDefaults();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new Settings object reads the stored defaults before the controls copy their state
        // from SkyChart.
        settings = new Settings(this, false);
        settings.readFromDefaults();

        // Reloaded on every resume, so values changed elsewhere while this screen was hidden are
        // shown.
        showPlanetsCB.setChecked(SkyChart.getDrawPlanets());
        withGridsCB.setChecked(SkyChart.getDrawPlanetGrids());
        withAxesCB.setChecked(SkyChart.getDrawPlanetAxes());
        // Shading is a float: any positive value shows as checked, while a click writes exactly 1
        // or 0.
        withPhasesCB.setChecked(SkyChart.getPlanetShading() > 0);
        withAtmospheresCB.setChecked(SkyChart.getDrawPlanetAtmospheres());
        withSurfacesCB.setChecked(SkyChart.getDrawPlanetTextures());
        withSurfaceFeaturesCB.setChecked(SkyChart.getDrawPlanetFeatures());
        withNamesCB.setChecked(SkyChart.getDrawPlanetLabels());
        withMinorMoonsCB.setChecked(SkyChart.getDrawMinorMoons());
        showAsteroidsCB.setChecked(SkyChart.getDrawAsteroids());
        showCometsCB.setChecked(SkyChart.getDrawComets());
        showSatellitesCB.setChecked(SkyChart.getDrawSatellites());
        withMinorBodyNamesCB.setChecked(SkyChart.getDrawMinorBodyLabels());
        withPlanetOrbitsCB.setChecked(SkyChart.getDrawPlanetOrbits());
        withMoonOrbitsCB.setChecked(SkyChart.getDrawMoonOrbits());
        withOrbitIfSelectedCB.setChecked(SkyChart.getDrawSelectedObjectOrbit());
        withPathIfSelectedCB.setChecked(SkyChart.getDrawSelectedObjectPath());
        showShadowCirclesCB.setChecked(SkyChart.getDrawEarthMoonShadowCircles());

        // Must follow the setChecked calls because it reads showPlanetsCB.
        enableButtons();

        float mag = SkyChart.getSolarSystemMagnitudeLimit();

        // Values at or above kMaxPlanetMagnitude display as "Unlimited"; otherwise one decimal, so
        // 6.5 shows "(6.5)". String.format uses the default locale, so the separator may be a
        // comma.
        if (mag >= kMaxPlanetMagnitude)
            magLimitBtn.setText("Set Magnitude Limit   (Unlimited)");
        else
            magLimitBtn.setText(String.format("Set Magnitude Limit   (%.1f)", mag));

        // Rounded to a whole number, for example 2.0 shows "(2x)".
        float scale = SkyChart.getPlanetMagnification();
        planetScaleBtn.setText(String.format("Set Planet Magnification   (%.0fx)", scale));

        scale = SkyChart.getMoonMagnification();
        moonScaleBtn.setText(String.format("Set Moon Magnification   (%.0fx)", scale));
    }

    /**
     * The current label must be saved before the progress text overwrites it, or oldText would
     * hold "Updating Data..." and the button would never get its label back.
     */
    private void prepareBtnForUpdate()
    {
        oldText = updateOrbitalElementsBtn.getText();
        updateOrbitalElementsBtn.setText("Updating Data...");
        ElementsDownloader.setCallback(this);
    }

    /**
     * The stored value is a numeric string parsed as a double and formatted by
     * SkyChart.formatLocalDateTime. The label is cleared first so it stays empty when the key is
     * missing; a non-numeric string would make parseDouble throw.
     */
    private void updateLastUpdateLabel()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lastOrbitUpdateTime = prefs.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, null);
        
        lastUpdateTimeLabel.setText("");
        
        if (lastOrbitUpdateTime != null)
        {
            double jd = Double.parseDouble(lastOrbitUpdateTime);
            String timeStr = SkyChart.formatLocalDateTime(jd);
            
            lastUpdateTimeLabel.setText("Last Updated: " + timeStr);
        }
    }
    
    /**
     * Does nothing while the static flag shows a download running. Outside SKY_PORTAL the extra
     * data files must be present first, otherwise an alert explains why nothing started.
     */
    private void updateOrbitalElements()
    {
        if (!ElementsDownloader.updatingOrbitData)
        {
            if (SKY_PORTAL || AssetUpdater.assetsDownloaded(this))
            {
                // Runs before execute so the label is saved and the callback registered before the
                // download can finish.
                prepareBtnForUpdate();
                elementsDownloader = new ElementsDownloader(true);
                elementsDownloader.execute();
            }
            else
            {
                String msg = "You must first download the additional data files at startup before the minor body data can be updated.";
                Utility.showAlert(this, "Update Results", msg, null);
            }
        }
    }
}
