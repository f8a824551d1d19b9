/*
 * Receives an ACTION_VIEW intent and copies the settings file or observing list it points to into
 * the app's own folders. onCreate passes the intent to handleIntent. handleIntent sends http and
 * https URIs through SettingsDownloader into the cache directory and everything else straight to
 * loadSettings. The downloader calls loadSettings again with a file URI for the downloaded copy.
 * loadSettings sniffs the content's opening text with getFileType, copies it under a chosen name
 * into the settings or observing-list folder, and reports the result in a dialog, alert or toast.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImportActivity extends Activity {

    /**
     * Classifies content by its first characters rather than by its name. It reads one block of up
     * to 100 chars as UTF-8, trims leading whitespace, and matches the two version-header
     * prefixes. It returns an empty string for unknown content, an empty stream or any
     * IOException.
     */
    private String getFileType(Uri uri) {

        String type = "";

        try {
            char buf[] = new char[100];
            InputStream in = getContentResolver().openInputStream(uri);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder s = new StringBuilder();
            // A single read may return fewer than 100 chars, but only the header prefix is needed.
            // n is -1 on an empty stream, which leaves s empty.
            int n = reader.read(buf);
            if (n > 0) {
                s.append(buf, 0, n);
            }
            String startOfFile = s.toString().trim();
            if (startOfFile.startsWith("SkySafariSettingsVersion")) {
                type = ".skyset";
            } else if (startOfFile.startsWith("SkySafariObservingListVersion")) {
                type = ".skylist";
            }
            reader.close();
            in.close();
        } catch (IOException e) {
        }

        return type;
    }

    /**
     * The same canonical-path check as in ImageViewActivity: the trailing separator keeps a
     * sibling such as cache2 from matching cache.
     */
    private boolean isInsideDir(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private void handleIntent(Intent intent) {

        String scheme = intent.getScheme();
        Uri uri = intent.getData();

        // Only http and https are downloaded. Content and file URIs are read in place by
        // loadSettings.
        if (scheme.equals("http") || scheme.equals("https")) {
            new SettingsDownloader(uri).execute();
        } else {
            loadSettings(uri);
        }
    }

    /**
     * Routes on the sniffed type, not the extension, and accepts only content and file schemes.
     * Other schemes with a known type do nothing at all.
     */
    private void loadSettings(Uri uri) {

        String scheme = uri.getScheme();
        String fileType = getFileType(uri);

        if (fileType.equals(".skyset")) {
            if (scheme != null && (scheme.equals("content") || scheme.equals("file"))) {
                try {
                    Date now = new Date();
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Content URIs keep this timestamped default name. File URIs, including a
                    // downloaded copy, use the file's own name without its last extension, so "My
                    // Stars.skyset" becomes "My Stars".
                    String settingsName = "Saved Settings [" + dateFormatter.format(now) + "]";
                    if (scheme.equals("file")) {
                        String path = uri.getPath();
                        File f = new File(path);
                        settingsName = f.getName();
                        int index = settingsName.lastIndexOf(".");
                        if (index >= 0) {
                            settingsName = settingsName.substring(0, index);
                        }
                    }
                    File savedSettingsDir = Utility.savedSettingsDir();
                    // The copy always gets the .skyset extension, and an existing file of the same
                    // name is overwritten by the FileOutputStream.
                    final String outPath = savedSettingsDir.getAbsolutePath() + File.separator + settingsName + ".skyset";
                    System.out.println("Saving settings to: " + outPath);
                    InputStream in = getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(outPath);
                    Utility.copy(in, out);
                    in.close();
                    out.close();
                    // Both buttons finish this activity. Only View first starts another activity
                    // on the saved copy's file URI with the ViewSettingsMode extra set.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                Intent intent = new Intent(getBaseContext(), SkySafariActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.fromFile(new File(outPath)));
                                intent.putExtra("ViewSettingsMode", true);
                                startActivity(intent);
                            }
                            finish();
                        }
                    };
                    String msg = String.format("The settings file \"%s\" has been succesfully imported.  You can find it under \"Save and Restore Settings\" in the Settings view.", settingsName);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Settings Imported");
                    builder.setMessage(msg);
                    builder.setPositiveButton("View", listener);
                    builder.setNegativeButton("OK", listener);
                    final AlertDialog alert = builder.create();
                    alert.show();
                    Utility.colorizeDialog(alert);
                } catch (IOException e) {
                    System.out.println("Unable to import Settings File");
                    Toast t = Toast.makeText(this, "Unable to import Settings File", Toast.LENGTH_LONG);
                    t.show();
                }
            }
        } else if (fileType.equals(".skylist")) {
            if (scheme != null && (scheme.equals("content") || scheme.equals("file"))) {
                // Observing lists are imported only when one of these four edition flags is set.
                // Other builds get a not-supported alert.
                if (CommonActivity.SKY_SAFARI_PLUS || CommonActivity.SKY_SAFARI_PRO || CommonActivity.STAR_SEEK || CommonActivity.STELLA_ACCESS) {
                    try {
                        Date now = new Date();
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String listName = "Imported List [" + dateFormatter.format(now) + "]";
                        if (scheme.equals("file")) {
                            String path = uri.getPath();
                            File f = new File(path);
                            listName = f.getName();
                            int index = listName.lastIndexOf(".");
                            if (index >= 0) {
                                listName = listName.substring(0, index);
                            }
                        }
                        File observingListsDir = Utility.observingListsDir();
                        // Uses the same naming rule as settings files, with the .skylist
                        // extension, into the observing-lists folder.
                        String outPath = observingListsDir.getAbsolutePath() + File.separator + listName + ".skylist";
                        System.out.println("Saving observing list to: " + outPath);
                        InputStream in = getContentResolver().openInputStream(uri);
                        OutputStream out = new FileOutputStream(outPath);
                        Utility.copy(in, out);
                        in.close();
                        out.close();
                        // The listener finishes the activity whenever the alert calls it.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        };
                        String msg = String.format("The observing list \"%s\" has been succesfully imported.  You can find it under \"Custom Observing Lists\" in the Search view.", listName);
                        Utility.showAlert(this, "Observing List Imported", msg, listener);
                    } catch (IOException e) {
                        System.out.println("Unable to import Observing List");
                        Toast t = Toast.makeText(this, "Unable to import Observing List", Toast.LENGTH_LONG);
                        t.show();
                    }
                } else {
                    Utility.showAlert(this, "Import Data", "Not supported in this version.", null);
                }
            }
        } else {
            // Reached when getFileType returned an empty string.
            Utility.showAlert(this, "Import Data", "Unrecognized file type.", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Only ACTION_VIEW intents are acted on. Any other launch leaves the activity open with no
        // content set.
        if (intent != null &&
            intent.getAction() != null &&
            intent.getAction().equals(Intent.ACTION_VIEW)) {

            handleIntent(intent);
        }
    }

    /**
     * Downloads a remote file into the cache directory, then hands the local copy to loadSettings
     * from onPostExecute on the UI thread.
     */
    private class SettingsDownloader extends AsyncTask<Void, Void, Boolean> {

        private Uri uri;
        private String destination;
        private ProgressDialog progressDialog;

        public SettingsDownloader(Uri u) {
            uri = u;
            // The cache file takes the URL's last path segment, which becomes the imported name
            // once loadSettings sees the file URI. A URL ending in Stars.skyset is imported as
            // Stars.
            destination = getCacheDir().getAbsolutePath() + File.separator + uri.getLastPathSegment();
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, unlike the image download dialog, so the user waits for the result.
            progressDialog = ProgressDialog.show(ImportActivity.this, null, "Downloading File...", true, false);
        }

        protected Boolean doInBackground(Void... params) {
            // A name that resolves outside the cache directory returns false, which leads to the
            // download-failure toast.
            if (!isInsideDir(new File(destination), getCacheDir())) {
                return false;
            }
            return Utility.downloadURL(uri.toString(), destination, null);
        }

        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                loadSettings(Uri.fromFile(new File(destination)));
            } else {
                Toast.makeText(ImportActivity.this, "Unable to download file", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
