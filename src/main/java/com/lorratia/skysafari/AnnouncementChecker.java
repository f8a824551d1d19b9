/*
 * Downloads a short text announcement on a background thread and, on the UI thread, shows it once
 * in a dialog unless it matches the last one stored in the default shared preferences.
 * doInBackground() fetches urlStr and splits the trimmed text into title, body and optional link
 * by newlines. onPostExecute() compares the text with the saved one, saves the new text, and
 * builds a dialog whose buttons depend on whether a link was found. A failed or empty download
 * makes the task return false and shows nothing.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Background task to download the current announcement
 */
class AnnouncementChecker extends AsyncTask<Void, Void, Boolean>
{
  private static final String LAST_ANNOUNCEMENT_KEY = "LastAnnouncement";

  private String announcementStr = null;
  private String announcementTitle = "";
  private String announcementBody = "";
  private String announcementURL = null;
  private Activity activity;
  /**
   * Must be set before execute(), because doInBackground() builds its request from it.
   */
  String urlStr;

  public AnnouncementChecker( Activity activity)
  {
    this.activity = activity;
  }

  @Override
  protected void onPreExecute()
  {
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    AndroidHttpClient httpclient = AndroidHttpClient.newInstance("SkySafari");
    try
    {
      HttpClientParams.setRedirecting(httpclient.getParams(), true);
      HttpGet httpget = new HttpGet(this.urlStr);
      ResponseHandler<String> responseHandler = new BasicResponseHandler();
      // BasicResponseHandler throws HttpResponseException for a status of 300 or more; that case
      // is caught and ignored, so announcementStr stays null and the task returns false.
      this.announcementStr = httpclient.execute(httpget, responseHandler);
      if ( this.announcementStr != null)
      {
        this.announcementStr = this.announcementStr.trim();
        if ( this.announcementStr.length() > 0)
        {
          try
          {
            // Runs of newlines count as one separator, so "Title\n\nBody\nhttp-link" gives three
            // tokens; text with only "Title\nBody" throws on the third call and leaves
            // announcementURL null.
            StringTokenizer tokenizer = new StringTokenizer( this.announcementStr);
            this.announcementTitle = tokenizer.nextToken("\n");
            this.announcementBody = tokenizer.nextToken("\n");
            this.announcementURL = tokenizer.nextToken("\n");
          }
          catch ( NoSuchElementException e)
          {
          }
        }
        else
        {
          // Whitespace-only text counts as no announcement, making the result false.
          this.announcementStr = null;
        }
      }
    }
    catch (HttpResponseException e)
    {
    }
    catch (ClientProtocolException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      httpclient.close();
    }
    // True only when some non-empty text arrived, even if it held fewer than three lines.
    return this.announcementStr != null;
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    // Was there an announcement?
    if ( result && this.announcementStr != null)
    {
      // Get the last announcement
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.activity);
      String lastAnnouncement = settings.getString(AnnouncementChecker.LAST_ANNOUNCEMENT_KEY, "");
      lastAnnouncement = lastAnnouncement.trim();

      // Make sure the announcement is not the same as the last one we displayed
      this.announcementStr = this.announcementStr.replace("\r\n", "\n");
      // The text is stored after newline normalization, so comparing normalized forms lets a
      // server change between "\r\n" and "\n" without the same announcement showing again.
      if ( !lastAnnouncement.equals( this.announcementStr))
      {
        // Remember this announcement
        SharedPreferences.Editor editor = settings.edit();
        // The text is saved before the title and body checks, so an announcement lacking either is
        // recorded and never shown.
        editor.putString(AnnouncementChecker.LAST_ANNOUNCEMENT_KEY, this.announcementStr);
        editor.commit();

        // Show the announcement
        if ( this.announcementTitle != null && this.announcementTitle.length() > 0 && this.announcementBody != null && this.announcementBody.length() > 0)
        {
          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              // Should we view the URL?
              if ( AnnouncementChecker.this.announcementURL != null && which == DialogInterface.BUTTON_POSITIVE)
              {
                // Reached only from the "View" button, which exists only when a link was parsed.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( AnnouncementChecker.this.announcementURL));
                AnnouncementChecker.this.activity.startActivity(browserIntent);
              }
            }
          };

          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(this.announcementTitle);
          builder.setMessage( this.announcementBody);

          // Was a URL supplied?
          if (this.announcementURL != null)
          {
            // With a link the dialog offers Cancel or View; otherwise the single OK button calls
            // the listener, which does nothing because announcementURL is null.
            builder.setNegativeButton("Cancel", listener);
            builder.setPositiveButton("View", listener);
          }

          // Just offer to close the alert
          else
          {
            builder.setPositiveButton("OK", listener);
          }
          AlertDialog alert = builder.create();
          alert.show();
          // Colorizing runs after show() because the dialog's views are created when it is shown.
          Utility.colorizeDialog( alert);
        }
      }
    }
  }
}
