/*
 * Refreshes orbital elements in the background. doInBackground picks the updates location for the
 * current app variant and passes it to SkyChart.updateSolarSystemData, along with a user-defined
 * satellites file and a data folder. It then reads the asteroid, comet and satellite counts back
 * through MutableInt holders. When the counts pass the variant's check, the current UTC time is
 * stored in default shared preferences. onPostExecute then optionally shows the counts in an alert
 * and notifies the single static callback.
 */
package com.lorratia.skysafari;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class ElementsDownloader extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set by the constructor; when false, onPostExecute skips the results alert but still notifies
     * the callback.
     */
    boolean shouldShowResults;
    /**
     * The counters are created fresh in doInBackground and passed into the update call, and
     * onPostExecute reads them afterwards.
     */
    MutableInt numSatellites;
    MutableInt numAsteroids;
    MutableInt numComets;
    
    /**
     * Static, so one callback is shared by every downloader instance, and setting a new one
     * replaces the previous one.
     */
    private static ElementsDownloaderCallback callback;
    /**
     * Static flag that is true from the start of doInBackground until just before it returns.
     */
    public static boolean updatingOrbitData;
    
    private static String USER_DEFINED_SATS_FILENAME = "User Defined Satellites.txt";
    
    public ElementsDownloader(boolean printResults) {
        super();
        shouldShowResults = printResults;
    }
    
    protected void onPreExecute() {
    }
    
    protected Boolean doInBackground(Void... args) {
        updatingOrbitData = true;
        
        numSatellites = new MutableInt();
        numAsteroids = new MutableInt();
        numComets = new MutableInt();
        
        File ssDir = new File(Environment.getExternalStorageDirectory(),
                SkySafariActivity.appExternalStorageName());
        File userDefinedSatFile = new File(ssDir, USER_DEFINED_SATS_FILENAME);
        
        File eDir = Utility.getExternalFilesDir();
        File dataDir = new File(eDir, "SkyData");
        // mkdirs creates the SkyData folder and any missing parents, so the update call always
        // gets an existing directory path.
        dataDir.mkdirs();
        
        // Satellite-only variants skip asteroids and comets, while satellites are requested in
        // every variant.
        boolean loadAsteroids = !SkySafariActivity.IS_SAT_APP;
        boolean loadComets = !SkySafariActivity.IS_SAT_APP;
        boolean loadSatellites = true;

        // Each app variant fetches its orbital elements from its own updates directory
        String updatesURL;
        if(SkySafariActivity.SATELLITE_SAFARI) {
            updatesURL = "http://www.orbit-updates.example/updates/satellite_safari/";
        }
        else if(SkySafariActivity.ELYSIUM)
            updatesURL = "http://partner-app.example/app/";
        else if(CommonActivity.SKY_SAFARI_PRO || CommonActivity.STARRY_NIGHT_EDU)
            updatesURL = "http://www.astro-updates.example/updates/skysafari4pro/";
        else if(CommonActivity.SKY_SAFARI_PLUS || CommonActivity.STAR_SEEK || CommonActivity.STELLA_ACCESS)
            updatesURL = "http://www.astro-updates.example/updates/skysafari4plus/";
        else
            updatesURL = "http://www.astro-updates.example/updates/skysafari4/";

        SkyChart.updateSolarSystemData(loadAsteroids, loadComets, loadSatellites,
                updatesURL, userDefinedSatFile.getAbsolutePath(), numAsteroids,
                numComets, numSatellites, dataDir.getAbsolutePath());

        System.out.println(String.format("updated %d asteroids, %d comets and %d satellites.",
                numAsteroids.value, numComets.value, numSatellites.value));
        
        // For full variants all three counts must be nonzero. For example, 500 asteroids, 0 comets
        // and 300 satellites counts as a failed fetch and leaves the stored update time unchanged.
        boolean successfulFetch;
        if (! SkySafariActivity.IS_SAT_APP)
            successfulFetch = (numAsteroids.value != 0 && numComets.value != 0 && numSatellites.value != 0);
        else
            successfulFetch = (numSatellites.value != 0);
        
        if (successfulFetch) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity).edit();
            double currentTime = AstroLib.AACurrentUTC();
            editor.putString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, String.valueOf(currentTime));
            // commit writes synchronously, and this code runs on the background thread.
            editor.commit();
        }
        updatingOrbitData = false;
        return true;
    }
    
    protected void onPostExecute(Boolean successfulDownload) {
        if (shouldShowResults) {
            String msg;
            
            if (SkySafariActivity.IS_SAT_APP)
                msg = String.format("%d satellites were updated.", numSatellites.value);
            else
                msg = String.format("%d asteroids, %d comets, and %d satellites were updated.", numAsteroids.value, numComets.value, numSatellites.value);
            
            Utility.showAlert(CommonActivity.currentActivity, "Update Results", msg, null);
        }
        // Runs after the alert, if any, and whether or not the fetch passed the count check.
        if (callback != null) callback.elementsDownloadDone();
    }

    public static ElementsDownloaderCallback getCallback() {
        return callback;
    }

    public static void setCallback(ElementsDownloaderCallback callback) {
        ElementsDownloader.callback = callback;
    }
}
