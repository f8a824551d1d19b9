package com.lorratia.skysafari;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The observing sites of the location list, in groups. Group 0 holds the user-defined locations:
 * MAX_USER_LOCATIONS slots, some of which may be empty, kept in a file of the app's files folder.
 * Groups 1 and up hold the built-in sites of the data file Locations.csv, in the file's order.
 * Latitudes and longitudes are in degrees (north and east positive), altitudes in metres and time
 * zones in hours; only findNearestLocation takes its position in radians, as SkyChart keeps it.
 */
public class LocationData {

    private static final String USER_GROUP_NAME     = "User-Defined Locations";
    private static final String USER_LOCATIONS_FILE = "UserLocations.dat";
    private static final int    MAX_USER_LOCATIONS  = 128;

    private static ArrayList<UserLocation> locations;
    private static ArrayList<String>       groupNames;
    private static ArrayList<Integer>      groupStarts;

    private static UserLocation[] userLocations;
    private static File           userLocationsFile;

    /**
     * Reads the built-in sites once. A new group starts wherever the group column changes.
     */
    private static void loadLocations() {
        // The file is read only once. After a read error the lists keep what was read so far, and
        // no later call tries again.
        if (locations != null)
            return;

        locations = new ArrayList<UserLocation>();
        groupNames = new ArrayList<String>();
        groupStarts = new ArrayList<Integer>();
        // Group 0 always exists, even when the data file has no rows; its sites come from the user
        // slots, not from locations.
        groupNames.add(USER_GROUP_NAME);
        groupStarts.add(0);

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    LocationData.class.getResourceAsStream("Locations.csv"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped.
                if (line.length() == 0 || line.startsWith("#"))
                    continue;

                // Each line holds six fields: group, name, latitude, longitude, altitude and time
                // zone. A comma inside a name would shift every later field.
                String[] fields = line.split(",");
                UserLocation location = new UserLocation();
                location.group = fields[0];
                location.locationName = fields[1];
                location.latitude = Double.parseDouble(fields[2]);
                location.longitude = Double.parseDouble(fields[3]);
                location.altitude = Double.parseDouble(fields[4]);
                location.timeZone = Double.parseDouble(fields[5]);

                // A group is found only where the name changes from the row before, so each
                // group's rows must be contiguous. The first row is compared with the user group's
                // name.
                if (!location.group.equals(groupNames.get(groupNames.size() - 1))) {
                    groupNames.add(location.group);
                    // For example, rows A, A, B give the groups user, A and B with starts 0, 0 and
                    // 2.
                    groupStarts.add(locations.size());
                }
                locations.add(location);
            }
            reader.close();
        } catch (IOException e) {
            Log.e("LocationData", "Cannot read the built-in locations", e);
        }
    }

    /**
     * The user-defined slots, read from the files folder of the current app (again whenever that
     * folder is another one than the slots were read from).
     */
    private static UserLocation[] userLocations() {
        // Reading the files folder needs a context; when no activity is current, the last one
        // created stands in.
        Context context = CommonActivity.currentActivity != null ? CommonActivity.currentActivity : CommonActivity.lastCreatedActivity;
        File file = new File(context.getFilesDir(), USER_LOCATIONS_FILE);
        // The same folder returns the cached slots without reading the file again.
        if (file.equals(userLocationsFile))
            return userLocations;

        userLocationsFile = file;
        // The slots are cleared before reading, so a missing file means all slots are empty.
        userLocations = new UserLocation[MAX_USER_LOCATIONS];
        if (!file.exists())
            return userLocations;

        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            // The layout matches saveUserLocations: a count, then per location its slot, name,
            // latitude, longitude, altitude and time zone. Each slot must be below
            // MAX_USER_LOCATIONS.
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                int index = in.readInt();
                userLocations[index] = newUserLocation(in.readUTF(), in.readDouble(), in.readDouble(),
                        in.readDouble(), in.readDouble());
            }
            in.close();
        } catch (IOException e) {
            // After a read error, the slots read so far are kept and the rest stay empty.
            Log.e("LocationData", "Cannot read the user-defined locations", e);
        }
        return userLocations;
    }

    private static void saveUserLocations() {
        // This call first points userLocationsFile at the current app's folder.
        UserLocation[] slots = userLocations();
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(userLocationsFile));
            int n = 0;
            for (UserLocation location : slots)
                if (location != null)
                    n++;
            // The count is taken from the same slots that are written below, so it matches the
            // number of records.
            out.writeInt(n);
            for (int i = 0; i < MAX_USER_LOCATIONS; i++) {
                if (slots[i] != null) {
                    // The slot number is stored with each record, so empty slots between filled
                    // ones survive a reload.
                    out.writeInt(i);
                    out.writeUTF(slots[i].locationName);
                    out.writeDouble(slots[i].latitude);
                    out.writeDouble(slots[i].longitude);
                    out.writeDouble(slots[i].altitude);
                    out.writeDouble(slots[i].timeZone);
                }
            }
            out.close();
        } catch (IOException e) {
            Log.e("LocationData", "Cannot save the user-defined locations", e);
        }
    }

    private static UserLocation newUserLocation(String name, double lat, double lon, double alt, double tz) {
        UserLocation location = new UserLocation();
        location.locationName = name;
        location.group = USER_GROUP_NAME;
        location.latitude = lat;
        location.longitude = lon;
        location.altitude = alt;
        location.timeZone = tz;
        return location;
    }

    /**
     * Number of groups, the user-defined group included.
     */
    public static int countLocationGroups() {
        loadLocations();
        return groupNames.size();
    }

    public static String getLocationGroupName(int group) {
        loadLocations();
        return groupNames.get(group);
    }

    /**
     * Index (for getLocation) of the first built-in site of a group.
     */
    public static int getLocationGroupStart(int group) {
        loadLocations();
        return groupStarts.get(group);
    }

    /**
     * Number of sites in a group. For the user-defined group it is one past the last filled slot,
     * so every filled slot lies below it and the slot it names is free for a new location.
     */
    public static int getLocationGroupCount(int group) {
        loadLocations();
        if (group == 0) {
            UserLocation[] slots = userLocations();
            int n = MAX_USER_LOCATIONS;
            // For example, if only slots 0 and 2 are filled, this gives 3.
            while (n > 0 && slots[n - 1] == null)
                n--;
            return n;
        }
        // The last group runs to the end of the list.
        int end = group + 1 < groupStarts.size() ? groupStarts.get(group + 1) : locations.size();
        return end - groupStarts.get(group);
    }

    /**
     * A built-in site by its index over all groups.
     */
    public static UserLocation getLocation(int index) {
        loadLocations();
        return locations.get(index);
    }

    /**
     * A user-defined slot, or null when the slot is empty.
     */
    public static UserLocation getUserLocation(int index) {
        // index must be in 0..MAX_USER_LOCATIONS-1.
        return userLocations()[index];
    }

    public static void setUserLocation(int index, String name, double lat, double lon, double alt, double tz) {
        userLocations()[index] = newUserLocation(name, lat, lon, alt, tz);
        saveUserLocations();
    }

    /**
     * Stores a new user-defined location in the given slot, or in the first empty slot when that
     * one is taken or out of range. Nothing is stored when every slot is taken.
     */
    public static void addUserLocation(int index, String name, double lat, double lon, double alt, double tz) {
        UserLocation[] slots = userLocations();
        // A free slot that was asked for is used even when it lies past getLocationGroupCount.
        if (index < 0 || index >= MAX_USER_LOCATIONS || slots[index] != null) {
            index = 0;
            while (index < MAX_USER_LOCATIONS && slots[index] != null)
                index++;
            if (index == MAX_USER_LOCATIONS)
                return;
        }
        setUserLocation(index, name, lat, lon, alt, tz);
    }

    /**
     * Empties a user-defined slot. The later locations move down one slot, so the filled slots stay
     * together from slot 0 and a location's place in the list of user-defined ones is its slot.
     */
    public static void clearUserLocation(int index) {
        UserLocation[] slots = userLocations();
        // Clearing slot 5, for example, moves slots 6..127 to 5..126. index must be in range, or
        // the copy length turns negative.
        System.arraycopy(slots, index + 1, slots, index, MAX_USER_LOCATIONS - index - 1);
        slots[MAX_USER_LOCATIONS - 1] = null;
        saveUserLocations();
    }

    /**
     * Puts up to max locations whose names contain str (ignoring case) into found, user-defined
     * ones first, and returns how many it put there.
     */
    public static int findLocations(String str, UserLocation[] found, int max) {
        loadLocations();
        // Lowercasing with Locale.US keeps matching independent of the device language. An empty
        // str matches every name.
        String key = str.toLowerCase(Locale.US);
        ArrayList<UserLocation> all = new ArrayList<UserLocation>();
        for (UserLocation location : userLocations())
            if (location != null)
                all.add(location);
        all.addAll(locations);

        int n = 0;
        for (UserLocation location : all) {
            // found must have room for max entries; a max of 0 finds nothing.
            if (n == max)
                break;
            if (location.locationName.toLowerCase(Locale.US).contains(key))
                found[n++] = location;
        }
        return n;
    }

    /**
     * Puts into nearest[0] the location closest (along the sphere) to the given longitude and
     * latitude in radians: the closest built-in site when builtInOnly is set, otherwise the
     * closest of the built-in and user-defined locations.
     */
    public static void findNearestLocation(double lon, double lat, UserLocation[] nearest, boolean builtInOnly) {
        loadLocations();
        ArrayList<UserLocation> all = new ArrayList<UserLocation>(locations);
        if (!builtInOnly)
            for (UserLocation location : userLocations())
                if (location != null)
                    all.add(location);

        // The cosine of an angular distance lies in -1..1, and a larger value means closer.
        // Starting below -1 lets the first site win. When there are no locations, nearest[0] is
        // left as it was.
        double bestCos = -2.0;
        for (UserLocation location : all) {
            double lat2 = Math.toRadians(location.latitude);
            double lon2 = Math.toRadians(location.longitude);
            // This is the spherical law of cosines: the same point gives 1 and the opposite point
            // on the globe gives -1. The site's degrees are converted first.
            double cosDistance = Math.sin(lat) * Math.sin(lat2) + Math.cos(lat) * Math.cos(lat2) * Math.cos(lon - lon2);
            if (cosDistance > bestCos) {
                bestCos = cosDistance;
                nearest[0] = location;
            }
        }
    }
}
