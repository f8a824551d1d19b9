/*
 * Shows a Google map centred on SkyChart's current location, with that location's name on a
 * marker. A long press replaces all markers with a single picked marker, and a background
 * reverse-geocode retitles it with an address. On pause, the picked marker's title and position,
 * plus the altitude and time zone of the nearest known location, go to Settings and SkyChart.
 * Settings are then saved whether or not a point was picked.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SettingsLocationMapActivity extends CustomTitleActivity implements GoogleMap.OnMapLongClickListener {

    private GoogleMap map;

    private Marker pickedLocation;
    private Settings settings;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_location_map);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.settings_locationMap);
        // The map is fetched synchronously here, so map and settings are set before any long press
        // can arrive.
        map = mapFragment.getMap();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        map.setOnMapLongClickListener(this);

        // SkyChart keeps radians while LatLng takes degrees; zoom level 10 frames the area around
        // the current site.
        LatLng latLng = new LatLng(AstroLib.RAD_TO_DEG(SkyChart.getLatitude()), AstroLib.RAD_TO_DEG(SkyChart.getLongitude()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));

        MarkerOptions marker = new MarkerOptions();
        marker.position(latLng);
        marker.title(settings.getLocationName());
        Marker currentLoc = map.addMarker(marker);
        currentLoc.showInfoWindow();
    }

    /**
     * pickedLocation stays null unless the user long-pressed, so a plain visit only re-saves the
     * settings read in onCreate.
     */
    protected void onPause() {

        super.onPause();

        if (pickedLocation != null) {
            // The name is whatever title the marker has now: the placeholder if geocoding has not
            // finished or failed.
            settings.setLocationName(pickedLocation.getTitle());

            // Take altitude and time zone from the nearest known location
            UserLocation[] locations = new UserLocation[1];
            LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude),
                    AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), locations, true);

            // Position comes from the marker itself; the time zone is converted from hours to
            // days, e.g. +2 becomes about 0.0833.
            SkyChart.setLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude),
                    AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), locations[0].altitude);
            SkyChart.setTimeZone(locations[0].timeZone/24.0);
        }

        settings.saveToDefaults();

    }

    @Override
    public void onMapLongClick(LatLng point) {
        // Clearing also removes the current-location marker, so at most one picked marker is on
        // the map and each long press replaces the last.
        map.clear();

        MarkerOptions marker = new MarkerOptions();
        marker.position(point);
        marker.title("Choosen Location");
        pickedLocation = map.addMarker(marker);

        // The marker shows the placeholder title until the lookup returns.
        getAddressFromLocation(point, this);

    }

    // Reverse-geocodes in the background, then retitles the picked marker on the UI thread
    public void getAddressFromLocation(final LatLng point, final Context context) {
        // Geocoder.getFromLocation blocks on a lookup, so it runs on a new thread; the marker may
        // only be touched on the UI thread, hence runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Asks for at most one result; an empty or null list leaves the title
                    // unchanged.
                    List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);

                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Street is included only when present and different from
                                // featureName; for example "12", "Main St", "Springfield", "Ohio"
                                // yields "12 Main St, Springfield, Ohio", and with neither
                                // locality nor adminArea the text stays empty.
                                String text = "";
                                String featureName = address.getFeatureName();
                                String thoroughfare = address.getThoroughfare();
                                String locality = address.getLocality();
                                String adminArea = address.getAdminArea();

                                if (thoroughfare != null && !thoroughfare.equals(featureName)) {
                                    if (locality != null && adminArea != null) {
                                        text = String.format("%s %s, %s, %s", featureName, thoroughfare, locality, adminArea);
                                    } else if (locality != null) {
                                        text = String.format("%s %s, %s", featureName, thoroughfare, locality);
                                    } else if (adminArea != null) {
                                        text = String.format("%s %s, %s", featureName, thoroughfare, adminArea);
                                    }
                                } else {
                                    if (locality != null && adminArea != null) {
                                        text = String.format("%s, %s, %s", featureName, locality, adminArea);
                                    } else if (locality != null) {
                                        text = String.format("%s, %s", featureName, locality);
                                    } else if (adminArea != null) {
                                        text = String.format("%s, %s", featureName, adminArea);
                                    }
                                }

                                pickedLocation.setTitle(text);
                                pickedLocation.showInfoWindow();
                            }

                        };
                        runOnUiThread(runnable);
                    }
                } catch (IOException e) {
                    // A failed lookup is only logged and the marker keeps its placeholder title.
                    Log.e("LocationMapActivity", "Impossible to connect to Geocoder", e);
                }
            }
        };

        thread.start();
    }
}
