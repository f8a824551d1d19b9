package com.lorratia.skysafari;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the alert list in a settings file in the saved-settings directory; every change reads the
 * whole file, edits the list in memory and rewrites the whole file.
 */
public class AlertMgr
{
  //
  // Constants
  //

  private static final String ALERTS_SETTINGS_NAME = "Alerts.txt";

  private static final String ALERT_KEY = "Alert";
  private static final String ALERT_JD_KEY = "AlertJD";
  private static final String ALERT_WARN_KEY = "AlertWarn";
  private static final String ALERT_MESSAGE_KEY = "AlertMessage";

  //
  // Static Methods
  //

  /**
   * The request code of an alert's alarm, the same when it is set and when it is cancelled. The
   * date counts to the minute, so a date read back from the alerts file still gives the same code.
   */
  public static int alarmRequestCode(double jd, String message)
  {
    return (message + Math.round(jd * 24 * 60)).hashCode();
  }

  public static ArrayList<AlertInfo> addAlert(double jd, double warningTimeInMinutes, String message)
  {
    // Get the current list of alerts
    ArrayList<AlertInfo> alerts = readFromDefaults();

    // Add the new alert to the list
    alerts.add( new AlertInfo(jd, warningTimeInMinutes, message));

    // Sort the alerts
    Collections.sort(alerts);

    // Write them back to settings
    writeToDefaults(alerts);

    // Return the (new) list
    return alerts;
  }

  public static ArrayList<AlertInfo> deleteAlert(double jd, double warningTimeInMinutes, String message)
  {
    // Get the current list of alerts
    ArrayList<AlertInfo> alerts = readFromDefaults();

    // Remove any matching entries
    for ( int i = 0; i < alerts.size(); i++)
    {
      // Alerts match when jd and warning time each differ by less than this and the message is
      // equal. Every matching entry is removed, so duplicates all go.
      double EPSILON = 0.0000001;

      AlertInfo info = alerts.get(i);

      boolean jdEqual = Math.abs(info.jd - jd) < EPSILON;
      boolean warnEqual = Math.abs(info.warningTimeInMinutes - warningTimeInMinutes) < EPSILON;
      boolean messageEqual = info.message.equals( message);

      if ( jdEqual && warnEqual && messageEqual)
      {
        alerts.remove( i);
        // Step back so the element that moved into slot i after the removal is checked too.
        i--;
      }
    }

    // Write them back to settings
    writeToDefaults(alerts);

    // Return the (new) list
    return alerts;
  }

  /**
   * The index refers to the order of the list as read from the file, which addAlert keeps sorted.
   * An out-of-range index throws before anything is written.
   */
  public static ArrayList<AlertInfo> deleteAlert(int index)
  {
    // Get the current list of alerts
    ArrayList<AlertInfo> alerts = readFromDefaults();

    // Remove the requested item
    alerts.remove( index);

    // Write them back to settings
    writeToDefaults(alerts);

    // Return the (new) list
    return alerts;
  }

  public static void purgeAllAlerts()
  {
    // Get the current list of alerts
    ArrayList<AlertInfo> alerts = readFromDefaults();

    // Clear  it
    alerts.clear();

    // Write them back to settings
    writeToDefaults(alerts);
  }

  public static void purgeOldAlerts( )
  {
    // Get the current date
    double now = AstroLib.AACurrentUTC();

    // Get the current list of alerts
    ArrayList<AlertInfo> alerts = readFromDefaults();

    // Remove any items that are in the past
    int numAlerts = alerts.size();
    // Walking backwards lets entries be removed without shifting the ones still to be checked.
    for ( int i = numAlerts - 1; i >= 0; i--)
    {
      AlertInfo info = alerts.get(i);
      // An alert is dropped once its jd is earlier than the current UTC time. Its warning time
      // does not extend its life.
      if ( info.jd < now)
      {
        alerts.remove( i);
      }
    }

    // Write them back to settings
    writeToDefaults(alerts);
  }

  public static ArrayList<AlertInfo> readFromDefaults()
  {
    // Create an ArrayList to hold the results
    ArrayList<AlertInfo> alerts = new ArrayList<AlertInfo>();

    // Get a pointer to the file for the alert list
    File userDir = Utility.savedSettingsDir();
    File file = new File(userDir, ALERTS_SETTINGS_NAME);
    // Returns 0 when the file cannot be read, for example on first use before any alert has been
    // saved.
    long rootSettingsPtr = CSettings.readCSettingsFromPath(file.getAbsolutePath());

    // Ensure that it is valid
    if ( rootSettingsPtr == 0)
    {
      // An empty tree stands in for a missing file, so a missing file gives an empty list. It is
      // still freed at the end.
      rootSettingsPtr = CSettings.createCSettings("", "");
    }

    // Get the number of alerts
    int numAlerts = CSettings.countObjects( rootSettingsPtr, ALERT_KEY);

    // Loop through all of the alerts
    for ( int i = 0; i < numAlerts; i++)
    {
      // Get a pointer to this alert group
      long pAlertSettings = CSettings.getObject(rootSettingsPtr, ALERT_KEY, i);
      // Groups that cannot be fetched are skipped, so the list can be shorter than the count.
      if ( pAlertSettings != 0)
      {
        AlertInfo info = new AlertInfo();
        // Missing values default to 0.0 or an empty string instead of failing.
        info.jd = CSettings.getValue( pAlertSettings, ALERT_JD_KEY, 0, 0.0);
        info.warningTimeInMinutes = CSettings.getValue( pAlertSettings, ALERT_WARN_KEY, 0, 0.0);
        info.message = CSettings.getValue( pAlertSettings, ALERT_MESSAGE_KEY, 0, "");
        alerts.add(info);
      }
    }
    // The native tree must be freed here. Every AlertInfo value has already been copied into Java
    // fields.
    CSettings.destroyCSettings(rootSettingsPtr);

    // Return the result
    return alerts;
  }

  public static void resetAlerts( )
  {
  }

  public static void writeToDefaults( ArrayList<AlertInfo> alerts)
  {
    // Create a CSettings tree
    long rootSettingsPtr = CSettings.createCSettings("SkySafariSettingsVersion", "3.0");
    if ( rootSettingsPtr != 0)
    {
      // Add the alerts
      int n = alerts.size();
      for ( int i = 0; i < n; i++)
      {
        // Get this item
        AlertInfo info = alerts.get(i);

        // Create a new item for the alert group
        long pAlertSettings = CSettings.createCSettings(ALERT_KEY, ALERT_KEY);

        // Add the alert info
        CSettings.addValue( pAlertSettings, ALERT_JD_KEY, info.jd);
        CSettings.addValue(pAlertSettings, ALERT_WARN_KEY, info.warningTimeInMinutes);
        CSettings.addValue(pAlertSettings, ALERT_MESSAGE_KEY, info.message);

        // Add this item to the list
        CSettings.addObject(rootSettingsPtr, ALERT_KEY, pAlertSettings);
      }

      // Write these settings to the Alerts file
      File userDir = Utility.savedSettingsDir();
      File file = new File(userDir, ALERTS_SETTINGS_NAME);
      CSettings.writeCSettingsToPath(rootSettingsPtr, file.getAbsolutePath(), 0);

      // Clean up
      CSettings.destroyCSettings(rootSettingsPtr);
    }
  }
}
