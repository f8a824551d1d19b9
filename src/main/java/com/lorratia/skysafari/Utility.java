package com.lorratia.skysafari;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by every screen: theme colouring, alerts, sounds, the documents folders
 * on external storage, files, downloads and the expansion (OBB) zip.
 */
public class Utility {

	/** The opened expansion zip; null until initOBBAccess finds a complete download. */
	public static ZipResourceFile expansionZipResourceFile;
	/**
	 * Both are loaded by initializeColorStateLists and shared; colorize compares text colours
	 * against these exact instances.
	 */
	public static ColorStateList redText;
	public static ColorStateList whiteText;

	// Context for the helpers that take none, the same activity CommonActivity falls back on.
	private static Context context() {
		return CommonActivity.currentActivity != null ? CommonActivity.currentActivity : CommonActivity.lastCreatedActivity;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Colours

	public static void initializeColorStateLists(Context context) {
		redText = context.getResources().getColorStateList(R.color.btn_text_night);
		whiteText = context.getResources().getColorStateList(R.color.btn_text);
	}

	/**
	 * Colours a view and all its children for the current theme. With nightVision, in night vision
	 * text turns red and images, compound drawables and backgrounds are tinted red; in daylight
	 * only text left red by night vision is set back to white. With tint, images, compound
	 * drawables and backgrounds get the theme's tint colour in either mode.
	 */
	public static void colorize(View view, boolean nightVision, boolean tint) {
		// Recurses into every descendant, so one call on a root view colours a whole screen or
		// dialog.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				colorize(group.getChildAt(i), nightVision, tint);
		}
		boolean night = SkySafariActivity.isNightVision();
		if (nightVision && view instanceof TextView) {
			TextView tv = (TextView) view;
			if (night)
				tv.setTextColor(redText);
			else if (tv.getTextColors() == redText)
				tv.setTextColor(whiteText);
		}
		// MULTIPLY scales each pixel by the tint, so white artwork takes the tint colour and black
		// stays black.
		if (tint || (nightVision && night)) {
			int color = CommonActivity.getTintColor();
			if (view instanceof ImageView)
				((ImageView) view).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			if (view instanceof TextView)
				for (Drawable d : ((TextView) view).getCompoundDrawables())
					if (d != null)
						d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			if (view.getBackground() != null)
				view.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}

	/** Colours a dialog after show(), when its views exist. */
	public static void colorizeDialog(AlertDialog dialog) {
		// The decor view holds the title, message and buttons. Because tint is false, images keep
		// their colours in daylight.
		colorize(dialog.getWindow().getDecorView(), true, false);
	}

	public static void clearColorFilter(Drawable d) {
		d.clearColorFilter();
	}

	/** Sets the text colour of every TextView in the tree. */
	public static void setTextColor(View view, ColorStateList colors) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setTextColor(group.getChildAt(i), colors);
		}
		if (view instanceof TextView)
			((TextView) view).setTextColor(colors);
	}

	public static void removeOverscroll(ListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public static void setScrollBarsEnabled(HorizontalScrollView view, boolean enabled) {
		view.setHorizontalScrollBarEnabled(enabled);
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Alerts

	/** Shows a message with an OK button; listener (may be null) runs when OK is pressed. */
	public static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
		return showAlert(context, null, message, listener);
	}

	public static AlertDialog showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", listener);
		AlertDialog dialog = builder.create();
		// show() must come first: the dialog's views exist only after it, and colorizeDialog needs
		// them.
		dialog.show();
		colorizeDialog(dialog);
		return dialog;
	}

	/** Same text as NightSkyNetworkActivity's, which this returns. */
	public static String getCSSFileString() {
		return NightSkyNetworkActivity.getCSSFileString();
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sounds

	/** Plays a raw sound resource (0 = none) if sound effects are on in settings. */
	public static void playSound(Context context, int soundID, float volume, Settings settings) {
		playSound(context, soundID, volume, settings, false, 0);
	}

	/**
	 * With ignoreSetting the sound plays whatever settings say (settings may then be null);
	 * startMillis is where in the sound play begins.
	 */
	public static void playSound(Context context, int soundID, float volume, Settings settings, boolean ignoreSetting, int startMillis) {
		if (soundID == 0 || (!ignoreSetting && !settings.isSoundEffects()))
			return;
		// create returns null when the resource cannot be prepared, and then nothing plays.
		MediaPlayer player = MediaPlayer.create(context, soundID);
		if (player == null)
			return;
		player.setVolume(volume, volume);
		// No reference to the player is kept, so releasing it on completion is what frees it.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		// The seek happens before start so that play begins at startMillis rather than at zero.
		if (startMillis > 0)
			player.seekTo(startMillis);
		player.start();
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Folders

	/** The app's documents folder on external storage, e.g. /sdcard/Stella Access. */
	public static String getDocsDir() {
		return new File(Environment.getExternalStorageDirectory(), SkySafariActivity.appExternalStorageName()).getAbsolutePath();
	}

	public static File savedSettingsDir() {
		return new File(getDocsDir(), SkySafariActivity.SAVED_SETTINGS_DIR);
	}

	public static File observingListsDir() {
		return new File(getDocsDir(), ObservingListsMgr.OBSERVING_LISTS_DIR);
	}

	public static File panoramasDir() {
		return new File(getDocsDir(), SkySafariActivity.PANORAMAS_DIR);
	}

	/** The app-specific folder on external storage (Context.getExternalFilesDir(null)). */
	public static File getExternalFilesDir() {
		return context().getExternalFilesDir(null);
	}

	public static String getExternalFilesPath() {
		return getExternalFilesDir().getAbsolutePath();
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Files

	/** Replaces the characters that file systems refuse in a name. */
	public static String makeNameFileSystemSafe(String name) {
		// Backslash, slash, colon, * ? " < > | and control characters each become "_". For
		// example, "M31: Andromeda?" becomes "M31_ Andromeda_".
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	/** Returns fileName, or "name 2.ext", "name 3.ext"... if that is taken in dir. */
	public static String makePathUnique(File dir, String fileName) {
		String base = removeExtention(fileName);
		String ext = fileName.substring(base.length());
		String name = fileName;
		// Counting starts at 2 and stops at the first free name. For example, if "Tonight.skylist"
		// and "Tonight 2.skylist" are taken, the result is "Tonight 3.skylist".
		for (int i = 2; new File(dir, name).exists(); i++)
			name = base + " " + i + ext;
		return name;
	}

	public static String removeExtention(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A dot at index 0 is not an extension, so ".skylist" stays whole and becomes ".skylist 2"
		// in makePathUnique.
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/** Copies the rest of in to out; closes neither. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[65536];
		int n;
		// read returns -1 at end of stream. With a non-empty buffer it never returns 0.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(is, out);
		// The bytes are decoded only after all are read, so a multi-byte UTF-8 character split
		// across buffers is not broken.
		return out.toString("UTF-8");
	}

	public static String loadStringFromRawResource(Resources resources, int resID) {
		try {
			InputStream is = resources.openRawResource(resID);
			String s = convertStreamToString(is);
			is.close();
			return s;
		} catch (IOException e) {
			e.printStackTrace();
			// A failed read yields "" rather than null.
			return "";
		}
	}

	public static void removeDirectory(File dir) {
		// listFiles is null for a plain file, so a file is simply deleted. Children go first
		// because a folder must be empty before delete succeeds.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				removeDirectory(f);
		dir.delete();
	}

	/** Extracts a zip file into destDir, keeping its folders. */
	public static void unzip(String zipPath, String destDir) {
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File f = new File(destDir, entry.getName());
				// Entries whose names resolve outside destDir (such as "../x") are skipped. The
				// added separator stops a sibling like "out2" from passing as inside "out".
				if (!f.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator))
					continue;
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// A file entry may arrive without a directory entry for its folder, so its
					// parents are made here.
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					copy(zin, out);
					out.close();
				}
			}
			zin.close();
		} catch (IOException e) {
			// An error ends extraction, and entries already written stay on disk.
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Expansion (OBB) zip

	/** Opens the expansion zip once it is completely downloaded. */
	public static void initOBBAccess(Activity activity) {
		// The zip is opened once and then kept. A failed open leaves the field null, so the next
		// call tries again.
		if (expansionZipResourceFile != null || !AssetUpdater.assetsDownloaded(activity))
			return;
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
		try {
			expansionZipResourceFile = new ZipResourceFile(new File(obbDir, AssetUpdater.expansionName).getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** "file:///zip_asset/a/b.jpg" or "/zip_asset/a/b.jpg" -> "a/b.jpg"; other strings unchanged. */
	public static String stripZip_Asset(String url) {
		int i = url.indexOf("zip_asset/");
		return i < 0 ? url : url.substring(i + "zip_asset/".length());
	}

	public static AssetFileDescriptor getOBBFileDescriptor(String path) {
		// Returns null while the zip is not open.
		return expansionZipResourceFile == null ? null : expansionZipResourceFile.getAssetFileDescriptor(path);
	}

	public static boolean zipResourceExists(String path) {
		AssetFileDescriptor afd = getOBBFileDescriptor(path);
		if (afd == null)
			return false;
		try {
			// Only the lookup matters, so the descriptor is closed at once. A close error still
			// counts as found.
			afd.close();
		} catch (IOException e) {
		}
		return true;
	}

	public static InputStream inputStreamForZipResource(String path) {
		try {
			return expansionZipResourceFile == null ? null : expansionZipResourceFile.getInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Copies a zip entry to "temp<name>" in the documents folder (cleanUpTempFiles removes these)
	 * for readers that need a real file, and returns that file's path.
	 */
	public static String copyOBBFileToTempFile(String path) {
		// Entries with the same name in different folders share one temp file, so a later copy
		// overwrites an earlier one.
		File temp = new File(getDocsDir(), "temp" + new File(path).getName());
		try {
			InputStream in = inputStreamForZipResource(path);
			if (in == null)
				throw new IOException("Not in the expansion file: " + path);
			OutputStream out = new FileOutputStream(temp);
			copy(in, out);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
		}
		// The path is returned even when the copy failed and the file was deleted, so the file may
		// not exist.
		return temp.getAbsolutePath();
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Network

	/** With wifiOnly, true only when Wi-Fi is connected; otherwise any connected network counts. */
	public static boolean hasNetworkConnection(Context context, boolean wifiOnly) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null on a device without Wi-Fi, and the null check covers
		// that.
		NetworkInfo info = wifiOnly ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True if the server at url answers within timeoutMillis. */
	public static boolean ping(String url, int timeoutMillis) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeoutMillis);
			con.setReadTimeout(timeoutMillis);
			// Any HTTP status counts as an answer, even 404 or 500. A reply that is not valid HTTP
			// gives -1.
			boolean answered = con.getResponseCode() > 0;
			con.disconnect();
			return answered;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads url to destPath, showing progress (out of the dialog's max) if progressDialog is
	 * not null. Returns true if the whole file arrived; a failed download leaves no file.
	 */
	public static boolean downloadURL(String url, String destPath, ProgressDialog progressDialog) {
		File dest = new File(destPath);
		boolean ok = false;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// This is -1 when the server sends no length.
				long total = con.getContentLengthLong();
				long done = 0;
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(dest);
				byte[] buffer = new byte[65536];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					if (progressDialog != null && total > 0)
						progressDialog.setProgress((int) (done * progressDialog.getMax() / total));
				}
				in.close();
				out.close();
				// With no known length, any download that reached end of stream counts. Otherwise
				// a short body fails.
				ok = total < 0 || done == total;
			}
			con.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Removes a partial or empty file, including one left behind by an exception.
		if (!ok)
			dest.delete();
		return ok;
	}

	public static String urlEncode(String s) {
		try {
			// URLEncoder encodes spaces as "+" (form encoding), and they become "%20" here. A
			// literal "+" is already "%2B", so only spaces change.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Device, account and app

	public static String getAndroidID(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/** The e-mail the user registered with (storeUsernameAndPassword), or "". */
	public static String getEmail(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("Email", "");
	}

	public static void storeUsernameAndPassword(Context context, String email, String password) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
			.putString("Email", email).putString("Password", password).commit();
	}

	public static boolean userLoggedIn(Context context) {
		return getEmail(context).length() > 0;
	}

	public static boolean validEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** {latitude, longitude} in degrees of the newest last-known fix, or {"", ""} if there is none. */
	public static String[] getLastLocationLatLon(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked. The newest fix by time wins, whatever its accuracy.
		for (String provider : lm.getProviders(true)) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null && (best == null || loc.getTime() > best.getTime()))
				best = loc;
		}
		if (best == null)
			return new String[] { "", "" };
		return new String[] { Double.toString(best.getLatitude()), Double.toString(best.getLongitude()) };
	}

	/** Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE: the orientation at rotation 0. */
	public static int getDeviceNaturalOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The current orientation is flipped when the display is turned 90 or 270 degrees. For
		// example, a tablet held upright at rotation 90 reports portrait, so its natural
		// orientation is landscape.
		return landscape != turned ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isReleaseBuild(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}

	public static void rateApp(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	/** Sends the newest telescope log (SkySafariScopeLog-*.txt in the documents folder) by e-mail. */
	public static void emailLogFile(Activity activity) {
		File newest = null;
		File[] files = new File(getDocsDir()).listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith("SkySafariScopeLog-") && (newest == null || f.lastModified() > newest.lastModified()))
					newest = f;
		if (newest == null) {
			showAlert(activity, "Email Log File", "No telescope log file was found.", null);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, SkySafariActivity.appName() + " log file: " + newest.getName());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newest));
		activity.startActivity(Intent.createChooser(intent, "Send Log File..."));
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Misc

	public static double CLIP(double x, double min, double max) {
		// If min > max, the result is min.
		return Math.max(min, Math.min(max, x));
	}

	/** Seconds on the clock the UI timers run on. */
	public static double currentTimeInSeconds() {
		// uptimeMillis does not move when the wall clock is changed, and it pauses in deep sleep.
		return SystemClock.uptimeMillis() / 1000.0;
	}

	/** Replaces degree signs (° and º) by spaces, which the angle parser reads as separators. */
	public static String replaceDegreeSign(String s) {
		return s.replace('\u00B0', ' ').replace('\u00BA', ' ');
	}

	/** Runs r on the main thread after delayMillis; the Handler returned can cancel it. */
	public static Handler runAfterDelay(Runnable r, long delayMillis) {
		// Uses the main looper, so r may touch views whichever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(r, delayMillis);
		return handler;
	}

	public static void sleep(int millis) {
		try {
			// An interrupt just ends the sleep early.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
