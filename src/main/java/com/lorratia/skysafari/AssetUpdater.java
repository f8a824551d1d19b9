/*
 * Makes sure the app's expansion data file is in external storage under Android/obb/<package>, and
 * downloads it when it is not. configStrings fills the static name, version, byte size and company
 * fields from the first edition flag that is set. It must run before the constructor,
 * assetsDownloaded or checkForAssetDownload, which all read expansionName and expansionSize.
 * checkForAssetDownload deletes a file whose length differs from the expected size, then asks the
 * user to download. DataDownloader clears other files in the folder, checks free space, fetches
 * dataURL behind a progress dialog and wake lock, and on success reloads assets and settings. Each
 * Exit button and the back key end the process with System.exit.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;

public class AssetUpdater {
    private static String TAG = "AssetUpdater";
	/**
	 * When true, both asset checks report the data present without touching the disk; nothing here
	 * ever sets it.
	 */
	private static boolean BY_PASS_ASSET_CHECK = false;
	/**
	 * Controls whether presence also needs the file length to equal expansionSize exactly, rather
	 * than the file merely existing.
	 */
	private static boolean CHECK_OBB_SIZE = true;
	
	private static final String EXPANSION_AMAZON_URL = "https://s3.amazonaws.com/SkySafari_Android_Data/";
	private static final String EXPANSION_ELYSIUM_URL = "http://app.example-orbital.example/app/";
	private static final String EXPANSION_CELESTRON_SKYPORTAL_URL = "http://software.example-optics.example/skyportal/";
    
    /**
     * File names looked up in the obb folder and appended to the download base URL; in each one
     * the middle number matches the paired EXPANSION_VERSION string.
     */
    private static final String EXPANSION_NAME_LITE = "main.500.com.simulationcurriculum.skysafari5.obb";
    private static final String EXPANSION_NAME_PLUS = "main.500.com.simulationcurriculum.skysafari5plus.obb";
    private static final String EXPANSION_NAME_PRO = "main.500.com.simulationcurriculum.skysafari5pro.obb";
    private static final String EXPANSION_NAME_COL = "main.120.com.simulationcurriculum.starrynightcol.obb";
    private static final String EXPANSION_NAME_HS = "main.120.com.simulationcurriculum.starrynighths.obb";
    private static final String EXPANSION_NAME_MS = "main.120.com.simulationcurriculum.starrynightms.obb";
    private static final String EXPANSION_NAME_PLUTO = "main.101.com.simulationcurriculum.plutosafari.obb";
    private static final String EXPANSION_NAME_SKY_PORTAL = "main.150.com.celestron.skyportal.obb";
    private static final String EXPANSION_NAME_ELYSIUM = "main.200.com.elysiumspace.elysium.obb";
    private static final String EXPANSION_NAME_SKY_WEEK = "main.130.com.skyandtelescope.skyweek12.obb";
    private static final String EXPANSION_NAME_STAR_SEEK = "main.444.com.oriontelescopes.starseek4.obb";
    private static final String EXPANSION_NAME_STELLA_ACCESS = "main.445.com.eldarix.stellaaccess.obb";
    private static final String EXPANSION_NAME_SAT = "main.180.com.lorratia.satellite_safari.obb";
    
    private static final String EXPANSION_VERSION_LITE = "500";
    private static final String EXPANSION_VERSION_PLUS = "500";
    private static final String EXPANSION_VERSION_PRO = "500";
    private static final String EXPANSION_VERSION_COL = "120";
    private static final String EXPANSION_VERSION_HS = "120";
    private static final String EXPANSION_VERSION_MS = "120";
    private static final String EXPANSION_VERSION_PLUTO = "101";
    private static final String EXPANSION_VERSION_SKY_PORTAL = "150";
    private static final String EXPANSION_VERSION_ELYSIUM = "200";
    private static final String EXPANSION_VERSION_SKY_WEEK = "130";
    private static final String EXPANSION_VERSION_STAR_SEEK = "444";
    private static final String EXPANSION_VERSION_STELLA_ACCESS = "445";
    private static final String EXPANSION_VERSION_SAT = "180";

    /**
     * Exact byte lengths a complete file must have; with CHECK_OBB_SIZE on, a file of any other
     * length counts as missing or corrupted.
     */
    private static final long EXPANSION_SIZE_COL = 328849981;
    private static final long EXPANSION_SIZE_HS = 314142202;
    private static final long EXPANSION_SIZE_MS = 314174447;
    private static final long EXPANSION_SIZE_PLUTO = 52291497;
    private static final long EXPANSION_SIZE_LITE = 68905298;
    private static final long EXPANSION_SIZE_PLUS = 317879358;
    private static final long EXPANSION_SIZE_PRO = 1528535467;
    private static final long EXPANSION_SIZE_ELYSIUM = 6696213;
    private static final long EXPANSION_SIZE_SKY_PORTAL = 146002574;
    private static final long EXPANSION_SIZE_SKY_WEEK = 6760949;
    private static final long EXPANSION_SIZE_STAR_SEEK = 296838248;
    private static final long EXPANSION_SIZE_STELLA_ACCESS = 318011008;
    private static final long EXPANSION_SIZE_SAT = 28913119;


    /**
     * Raised in onPreExecute and lowered in onPostExecute, so it is nonzero only while a
     * DataDownloader is running.
     */
    private static int downloadingCnt;   // Check to make sure the data update isn't already running.

    /**
     * Edition values written by configStrings; they stay null or zero until it runs.
     */
    public static String expansionVersion;
    public static String expansionName;
    public static long expansionSize;
    public static String companyName;
    public static int expansionVersionInt;

    /**
     * Full download location, including the file name; after a failed download it is replaced with
     * the EXPANSION_AMAZON_URL form.
     */
    public String dataURL;
    
    private File obbDir;
    private SkySafariActivity skySafari;
    private ProgressDialog progressDialog;
    
    /**
     * A non-null dataURL is used as given. A null one gets a base URL chosen by edition flag, with
     * expansionName appended, so configStrings must already have run or the literal text null is
     * appended. dataName and dataSize are not read.
     */
    public AssetUpdater(SkySafariActivity skySafari, String dataName, String dataURL, long dataSize) {
    	this.skySafari = skySafari;
    	this.dataURL = dataURL;
    
    	if (dataURL == null) {
    	
	    	if (CommonActivity.SKY_PORTAL) {
	    		System.out.println("If needed, we will download data from Example Optics rather than Google.");
	    		this.dataURL = EXPANSION_CELESTRON_SKYPORTAL_URL + expansionName;
	    	} else if (CommonActivity.ELYSIUM) {
	    		System.out.println("If needed, we will download data from Example Orbital rather than Google.");
	    		this.dataURL = EXPANSION_ELYSIUM_URL + expansionName;
	    	} else {
	    		System.out.println("If needed, we will download data from Amazon S3 rather than Google.");
	    		this.dataURL = EXPANSION_AMAZON_URL + expansionName;
	    	}
    	}
    	
    	// mkdirs creates the package folder if needed and its result is ignored, so a failure only
    	// surfaces later, when listing or downloading.
    	File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb");
    	obbDir = new File(dir, skySafari.getPackageName());
        obbDir.mkdirs();
        
        // Shared by every dialog here, so the back key ends the process instead of dismissing the
        // dialog; returning false leaves other keys to default handling.
        backListener = new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
			        System.exit(-1);
				}

				return false;
			}
		};
    }
        
    /** Final check to see if the expansion file has been downloaded.
     */
    public static boolean assetsDownloaded(Context context) {
    	if (BY_PASS_ASSET_CHECK) {
    		return true;
    	}
    	
    	boolean assetsDownloaded = false;
    	// If neither the current nor the last created activity is available,
    	// return false.
   	
		Activity activity;
    	
    	// Only the package name is needed, taken from the current activity or else the last
    	// created one; it names the obb folder the same way the constructor does.
    	if (CommonActivity.currentActivity != null) {
    		activity = CommonActivity.currentActivity;
    	} else {
    		activity = CommonActivity.lastCreatedActivity;
    	}

    	if (activity == null) {
    		return assetsDownloaded;
    	}
    	
    	String packageName = activity.getPackageName();
    	File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb");
    	File obbDir = new File(dir, packageName);
    	File obbFile = new File(obbDir, expansionName);
    	// With the size check on, a partial file fails: for the lite edition a 1000000-byte file
    	// is not 68905298 bytes, so the result is false.
    	if (CHECK_OBB_SIZE) {
    		if ( obbFile.exists() ) {
    			long fileLength = obbFile.length();
    			if (fileLength == expansionSize) {
    				assetsDownloaded = true;
    			}
    		}
    	} else {
    		assetsDownloaded = obbFile.exists();
    	}

    	return assetsDownloaded;
    }
    
    /**
     * Flags are tested in order and the first true one wins, so if two are set the earlier branch
     * applies. companyName starts from a default that only some branches replace.
     */
    public static void configStrings() {
    	companyName = "Example Software";
    	
        if (CommonActivity.SKY_SAFARI_LITE) {
    		expansionVersion = EXPANSION_VERSION_LITE;
    		expansionName = EXPANSION_NAME_LITE;
    		expansionSize = EXPANSION_SIZE_LITE;
    	} else if (CommonActivity.SKY_SAFARI_PLUS) {
    		expansionVersion = EXPANSION_VERSION_PLUS;
    		expansionName = EXPANSION_NAME_PLUS;
    		expansionSize = EXPANSION_SIZE_PLUS;
    	} else if (CommonActivity.SKY_SAFARI_PRO) {
    		expansionVersion = EXPANSION_VERSION_PRO;
    		expansionName = EXPANSION_NAME_PRO;
    		expansionSize = EXPANSION_SIZE_PRO;
    	} 
        else if (CommonActivity.SKY_PORTAL) {
    		expansionVersion = EXPANSION_VERSION_SKY_PORTAL;
    		expansionName = EXPANSION_NAME_SKY_PORTAL;
    		expansionSize = EXPANSION_SIZE_SKY_PORTAL;
        	companyName = "Example Optics";
    	} else if (SkySafariActivity.SATELLITE_SAFARI){
    		expansionVersion = EXPANSION_VERSION_SAT;
    		expansionName = EXPANSION_NAME_SAT;
    		expansionSize = EXPANSION_SIZE_SAT;
    		companyName = "Example Astronomy";
    	} else if (SkySafariActivity.ELYSIUM) {
    		expansionVersion = EXPANSION_VERSION_ELYSIUM;
    		expansionName = EXPANSION_NAME_ELYSIUM;
    		expansionSize = EXPANSION_SIZE_ELYSIUM;
        	companyName = "Example Orbital";
    	} else if (SkySafariActivity.STARRY_NIGHT_COL) {
    		expansionVersion = EXPANSION_VERSION_COL;
    		expansionName = EXPANSION_NAME_COL;
    		expansionSize = EXPANSION_SIZE_COL;
    	} else if (SkySafariActivity.STARRY_NIGHT_HS) {
    		expansionVersion = EXPANSION_VERSION_HS;
    		expansionName = EXPANSION_NAME_HS;
    		expansionSize = EXPANSION_SIZE_HS;
    	} else if (SkySafariActivity.STARRY_NIGHT_MS) {
    		expansionVersion = EXPANSION_VERSION_MS;
    		expansionName = EXPANSION_NAME_MS;
    		expansionSize = EXPANSION_SIZE_MS;
    	} else if (SkySafariActivity.SKY_WEEK) {
    		expansionVersion = EXPANSION_VERSION_SKY_WEEK;
    		expansionName = EXPANSION_NAME_SKY_WEEK;
    		expansionSize = EXPANSION_SIZE_SKY_WEEK;
    	} else if (SkySafariActivity.PLUTO_SAFARI){
    		expansionVersion = EXPANSION_VERSION_PLUTO;
    		expansionName = EXPANSION_NAME_PLUTO;
    		expansionSize = EXPANSION_SIZE_PLUTO;
    	} else if (SkySafariActivity.STAR_SEEK){
    		expansionVersion = EXPANSION_VERSION_STAR_SEEK;
    		expansionName = EXPANSION_NAME_STAR_SEEK;
    		expansionSize = EXPANSION_SIZE_STAR_SEEK;
    		companyName = "Example Scopes";
    	} else if (SkySafariActivity.STELLA_ACCESS) {
    		expansionVersion = EXPANSION_VERSION_STELLA_ACCESS;
    		expansionName = EXPANSION_NAME_STELLA_ACCESS;
    		expansionSize = EXPANSION_SIZE_STELLA_ACCESS;
    		companyName = "Example Instruments";
    	}
        
        // Turns the version text into a number, e.g. "500" to 500. If no branch matched and
        // expansionVersion was never assigned, parseInt gets null and throws
        // NumberFormatException.
        expansionVersionInt = Integer.parseInt(expansionVersion);
    }
    
    
    public static int downloadingCnt() {
    	return downloadingCnt;
    }
    
    /**
     * Returns false only when the file is missing and there is no connection, after showing an
     * exit-only dialog. Otherwise it returns true, even when the download prompt is showing and
     * the file does not yet exist, because the download starts later from the prompt's button.
     */
    public boolean checkForAssetDownload() {
    	if (BY_PASS_ASSET_CHECK) {
    		return true;
    	}
    	

    	String appName = SkySafariActivity.appName();
    	File obbFile = new File(obbDir, expansionName);
    	// A wrong-length file is deleted here so that the existence test below treats it as
    	// missing and offers a fresh download.
    	if ( obbFile.exists() ) {
    		if (CHECK_OBB_SIZE) {
    			long fileLength = obbFile.length();
    			if (fileLength != expansionSize) {
    				obbFile.delete();
    				String msg = String.format("A %s data file was found but it appears to be corrupted.  It will be deleted and not installed.", appName);
    				System.out.println(msg);
    			}
    		}
    	}
    	
    	if ( !obbFile.exists() ) {
			DialogInterface.OnClickListener wifiListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					System.exit(-1);
				}
			};
			
    		if (!Utility.hasNetworkConnection(skySafari, true)) {
    			String msg = String.format("%s requires a Wi-Fi connection for a one time download of additional files.", appName);
    			AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
    	    	builder.setTitle("Connection Problem");
    	    	builder.setMessage(msg);
    	    	builder.setNeutralButton("Exit", wifiListener);
    	    	AlertDialog dialog = builder.create();
    	    	dialog.setOnKeyListener(backListener);
    	    	dialog.show();
    	    	Utility.colorizeDialog(dialog);
    	    	return false;
    		}
    		

    		DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
    			 
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Download Now starts a task only if none is running. Pressing it while one
                	// runs, or pressing Exit, ends the process.
                	if (whichButton == DialogInterface.BUTTON_POSITIVE && downloadingCnt == 0) {
                		new DataDownloader().execute();
                	} else {
                		System.exit(-1);
                	}
                }
    		};

    		// Integer division rounds down: the lite size of 68905298 bytes shows as 65MB in the
    		// message.
    		long sizeInMB = expansionSize / (1024 * 1024);
    		
    		String msg = String.format("%s needs to download %dMB of additional data files.\n\nPlease keep %s active while downloading, to prevent interruption.", 
    				                    appName, sizeInMB, appName);
    		
	    	AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
	    	builder.setTitle("Download Needed");
	    	builder.setMessage(msg);
	    	builder.setPositiveButton("Download Now", downloadListener);
	    	builder.setNeutralButton("Exit"          , downloadListener);
	    	AlertDialog dialog = builder.create();
	    	dialog.setOnKeyListener(backListener);
	    	dialog.show();
	    	Utility.colorizeDialog(dialog);
    	}
		 
    	return true;
   	
    }

    /**
     * Removes every entry in the obb folder except the current expansionName, so files from older
     * versions are cleared. listFiles gives null when the folder is missing or unreadable, and the
     * guard skips that case.
     */
    private void deleteOldFiles() {
      // Delete all but the current files.
      File[] files = obbDir.listFiles();
      if (files != null) {
          for (int i = 0; i < files.length; i++) {
              String filename = files[i].getName();
              if (!filename.equals(expansionName)) {
                  files[i].delete();
              }
          }
      }
          
         }

    /**
     * Assigned in the constructor, before any dialog can use it.
     */
    DialogInterface.OnKeyListener backListener;    

    /**
     * Runs one download. onPreExecute, on the UI thread, deletes old files, checks space, raises
     * the counter and creates progressDialog. doInBackground then reads progressDialog and fetches
     * the file, and onPostExecute reports the result.
     */
    private class DataDownloader extends AsyncTask<Void, Void, Boolean> {
        
    	/**
    	 * Held only while a download runs: acquired in onPreExecute and released in onPostExecute.
    	 */
    	PowerManager.WakeLock wakeLock;

    	protected Boolean doInBackground(Void... nothing) {    	
	    	// The destination is the same obbDir/expansionName path that both checks test, so a
	    	// finished download is found by them.
	    	File destination = new File(obbDir, expansionName);
	    	boolean downloadWorked = Utility.downloadURL(dataURL, destination.getAbsolutePath(), progressDialog); 
	
	    	return downloadWorked ? Boolean.TRUE : Boolean.FALSE;
	    }

        protected void onPreExecute() {
            // Old files are deleted before free space is measured, so the space they held counts
            // toward the download.
            deleteOldFiles();
            
            System.out.println("Downloading data from: " + dataURL);
            
            // Check to make sure we have enough space for the download
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            @SuppressWarnings("deprecation")
            long availBlocks = stat.getAvailableBlocks();   // These two methods
            @SuppressWarnings("deprecation")
            long blockSize   = stat.getBlockSize();         // have been deprecated.
            // getAvailableBlocks and getBlockSize return ints, and storing them in longs first
            // keeps the product from overflowing. For example, 100000 free blocks of 4096 bytes
            // give 409600000 bytes, less than the pro size of 1528535467, so the dialog below
            // appears.
            long sdAvailSize = availBlocks * blockSize;
            if (expansionSize > sdAvailSize) {
            	long sizeInMB = expansionSize / (1024 * 1024);
            	String msg = String.format("There is not enough free space on the SD card to download the data files.\n\n" +
            			                   "You need at least %d MB of free space.", sizeInMB);    
    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    				 
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                   		System.exit(-1);
                    }
        		};
        		
                AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
            	builder.setTitle("Download Problem");
            	builder.setMessage(msg);
            	builder.setNegativeButton("Exit", listener);
            	AlertDialog alert = builder.create();
            	alert.setOnKeyListener(backListener);
            	alert.show();
            	Utility.colorize(alert.getButton(DialogInterface.BUTTON_NEGATIVE).getRootView(), true, false);
            	alert.setOnDismissListener(skySafari);
            	skySafari.currentDialog = alert;
            	// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so the
            	// counter is not lowered for a run that never raised it. The isCancelled test
            	// below then skips the setup.
            	cancel(false);
            }
            
            if (!this.isCancelled()) {
                // Warn if a download is already running.
                if (AssetUpdater.downloadingCnt != 0) {
                	Toast t = Toast.makeText(skySafari, "Asset downloadingCnt = " + downloadingCnt, Toast.LENGTH_LONG);
                	t.show();
                }
                
                // Counted before the wake lock and dialog are set up, so downloadListener refuses
                // a second start while this run is active.
                downloadingCnt++;   
	
		    	PowerManager pm = (PowerManager)skySafari.getSystemService(Context.POWER_SERVICE);    	
		    	// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, for the length of the
		    	// download.
		    	wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SkySafari Data Download");
		    	wakeLock.acquire();
		        
		    	progressDialog = new SSProgressDialog(skySafari);
		    	progressDialog.setIndeterminate(false);
		        // Not cancelable, so the user cannot dismiss the progress dialog while the file is
		        // being written.
		        progressDialog.setCancelable(false);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progressDialog.setTitle("Downloading files...");
		
		        // The progress range is 0 to 10000, and the empty number format below hides the
		        // count text.
		        progressDialog.setMax(10000);

		        progressDialog.setProgressNumberFormat("");
		
		        progressDialog.show();
            }
	    }
	
	    protected void onPostExecute(Boolean result) {
	    	// Lowered first, whatever the result, to match the increment in onPreExecute.
	    	downloadingCnt--;
	    	
	    	if (progressDialog != null) {
	    		progressDialog.dismiss();
	    		progressDialog = null;
	    	}
	    	
	    	// wakeLock is set whenever onPreExecute was not cancelled, and only that case reaches
	    	// onPostExecute.
	    	wakeLock.release();
	
	        if (result) {
	        	// On success the obb is opened and the chart assets are refreshed and marked for
	        	// recomputation before any settings are loaded.
	        	Utility.initOBBAccess(skySafari);
	        	
	        	SkyChart.refreshAssets(skySafari);
	        	SkyChart.setNeedsComputation(true);

	        	// Settings load only if not loaded yet. The PLUTO_SAFARI and SKY_WEEK editions
	        	// read a file passed in by intent and then delete it; the others read defaults and
	        	// then, except the satellite app, saved settings.
	        	if (!skySafari.settings.isSettingsLoaded() ) {
		        	if (CommonActivity.PLUTO_SAFARI || CommonActivity.SKY_WEEK) {
		        		// Load settings from this file and then
		        		// delete the file.
		        		if (skySafari.settingsFileFromIntent != null) {
		        			File file = new File(skySafari.settingsFileFromIntent);
				        	skySafari.settings.readFromFile(file);
				        	file.delete();
		        			// Cleared so that the deleted file is not read again.
		        			skySafari.settingsFileFromIntent = null;
		        		}
		        	} else {
		        		skySafari.settings.readFromDefaults();
		        		if (!CommonActivity.SKY_WEEK && !SkySafariActivity.IS_SAT_APP) {
		        			SavedSettingsMgr.loadSavedSettings(skySafari.settings);
		        		}
		        	}
	        	}
	        	if (CommonActivity.STARRY_NIGHT_EDU) {
	        		skySafari.skyGuideController.loadHome();
	        	}
	        	skySafari.chartView.setNeedsDisplay();
	        	
		    	String msg;
		    	
	        	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	 
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	if (CommonActivity.SKY_PORTAL) {
	        	        	skySafari.showCEQuickHelp();
	                	}
	        	        if(!CommonActivity.SKY_WEEK)
	        	        {
	        	            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(skySafari);
	        	            SharedPreferences.Editor edit = settings.edit();
        	            	// The stored last orbit update time is removed and committed
        	            	// synchronously before doOrbitalElementCheck, so the check runs with
        	            	// no recorded previous update.
        	            	edit.remove(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY);
        	            	edit.commit();
	        	        	skySafari.doOrbitalElementCheck();
	        	        }
	                }
	    		};
	    		
	    		if (SkySafariActivity.SATELLITE_SAFARI) {
	    			msg = "The additional data files have been installed successfully and are now in use. \n\nSatellite Safari will now update your satellite data from Celestrak.com.  This may take a few minutes.  New satellites will appear when the update succeeds.  Make sure your device is connected to the internet!";
	    		} else {
	    			msg = "The additional data files have been installed successfully and are now in use.";
	    		}
	    		
	    		AlertDialog dialog = Utility.showAlert(skySafari, msg, listener);
	        	dialog.setOnDismissListener(skySafari);
	        	skySafari.currentDialog = dialog;
	        } else {
	        	// Retry always uses the EXPANSION_AMAZON_URL base, whichever base the constructor
	        	// picked.
	        	dataURL = EXPANSION_AMAZON_URL + expansionName;
	                    	
        		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	 
	                  @Override
	                  public void onClick(DialogInterface dialog, int whichButton) {
	                      if (whichButton == DialogInterface.BUTTON_POSITIVE) {
	                           // Retry goes back through checkForAssetDownload, which rechecks the
	                           // file and network and shows the download prompt again rather than
	                           // starting the task directly.
	                           checkForAssetDownload();
	                      } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
	                    	  System.exit(-1);
	                      }
	                  } 
	        	};
	        
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
		    	 builder.setTitle("Download Failure");
		    	 builder.setMessage("There was an error downloading the additional data files.\n\nIf Retry continues to fail, you may have to manually download the data from the " + companyName + " website.");
		    	 builder.setNegativeButton("Exit", listener);
		    	 builder.setPositiveButton("Retry", listener);
		    	 AlertDialog alert = builder.create();
		    	 alert.setOnKeyListener(backListener);
		    	 alert.show();
		    	 Utility.colorizeDialog(alert);
		    	 alert.setOnDismissListener(skySafari);
		    	 skySafari.currentDialog = alert;
	        }
	    }
    }
}
