/*
 * Displays one image full screen on a black background, taking it from the launching intent's data
 * URI. http and https URIs are fetched by DownloadImageTask into the cache directory and shown
 * once the download finishes. Any other URI's path is read as a zip resource and shown at once.
 * Before writing, the download task checks that its target file stays inside the cache directory.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageViewActivity extends Activity {

    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageView = new ImageView(this);
        setContentView(imageView);
        imageView.setBackgroundColor(Color.BLACK);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        String scheme = uri.getScheme();

        // A null scheme goes to the zip-resource branch.
        if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
            new DownloadImageTask(uri.toString()).execute();
        } else {
            String path = uri.getPath();
            // Only the path part of the URI names the zip resource.
            InputStream is = Utility.inputStreamForZipResource(path);
            BitmapDrawable d = new BitmapDrawable(is);
            imageView.setImageDrawable(d);
        }

        Utility.colorize(imageView.getRootView(), true, false);
    }

    /**
     * True only when file's canonical path lies below dir's. The trailing separator stops a
     * sibling with a shared prefix from matching: with dir /data/cache, /data/cache2/x fails while
     * /data/cache/x passes. An IOException counts as outside.
     */
    private boolean isInsideDir(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {

        private String url;
        private File localFile;
        private ProgressDialog progressDialog;
        private boolean canceled;

        public DownloadImageTask(String u) {
            url = u;
            Uri uri = Uri.parse(url);
            // The cache file is named after the URL's last path segment, so two URLs ending in the
            // same name share one file.
            localFile = new File(getCacheDir(), uri.getLastPathSegment());
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate and cancelable. Cancelling only sets a flag and does not stop the
            // background download.
            progressDialog = ProgressDialog.show(ImageViewActivity.this, null, "Downloading Image...", true, true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    canceled = true;
                }
            });
        }

        protected Boolean doInBackground(Void... params) {
            // Refuses to download when the segment-based name resolves outside the cache
            // directory, for example a segment of "..". The false result then leads to the failure
            // toast.
            if (!isInsideDir(localFile, getCacheDir())) {
                return false;
            }
            return Utility.downloadURL(url, localFile.getAbsolutePath(), null);
        }

        protected void onPostExecute(Boolean result) {
            // After a cancel the result is dropped and the activity closes, even if the file
            // arrived.
            if (canceled) {
                finish();
            } else {
                progressDialog.dismiss();
                if (result) {
                    imageView.setImageURI(Uri.fromFile(localFile));
                } else {
                    Toast.makeText(ImageViewActivity.this, "Unable to download image", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
}
