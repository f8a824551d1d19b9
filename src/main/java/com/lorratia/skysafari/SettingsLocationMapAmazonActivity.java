/*
 * Offers the same map picker as the Google version, built on Amazon's map API, with the map
 * obtained asynchronously. Until onMapReady runs initializeMap, map and settings are null and no
 * long-click listener is registered, so no pick can happen before then. A long press drops a
 * single marker and reverse-geocodes its title in the background. On pause the picked title and
 * position, with altitude and time zone from the nearest known location, go to Settings and
 * SkyChart before saving.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.OnMapReadyCallback;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SettingsLocationMapAmazonActivity extends CustomTitleActivity implements AmazonMap.OnMapLongClickListener {

    private AmazonMap map;

    private Marker pickedLocation;
    private Settings settings;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_location_map_amazon);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.settings_locationMap);

        // Map setup waits for the callback; onPause may run first, which is why it checks settings
        // for null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(AmazonMap map) {
                initializeMap(map);
            }
        });

    }

    private void initializeMap(AmazonMap aMap) {
        map = aMap;
        // Zoom controls are switched on in this version only.
        map.getUiSettings().setZoomControlsEnabled(true);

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
     * pickedLocation can only be non-null after initializeMap, since the long-click listener is
     * set there, so settings is non-null inside this branch.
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

            // Position comes from the marker; the time zone is converted from hours to days, e.g.
            // +2 becomes about 0.0833.
            SkyChart.setLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude),
                    AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), locations[0].altitude);
            SkyChart.setTimeZone(locations[0].timeZone/24.0);
        }

        // Null only when the activity pauses before the map is ready, in which case nothing is
        // saved.
        if (settings != null)
            settings.saveToDefaults();
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // Clearing also removes the current-location marker, so each long press leaves exactly one
        // picked marker.
        map.clear();

        MarkerOptions marker = new MarkerOptions();
        marker.position(point);
        marker.title("Choosen Location");
        pickedLocation = map.addMarker(marker);

        getAddressFromLocation(point, this);

    }

    // Reverse-geocodes in the background, then retitles the picked marker on the UI thread
    public void getAddressFromLocation(final LatLng point, final Context context) {
        // Geocoder.getFromLocation blocks on a lookup, so it runs on a new thread; marker changes
        // are posted back with runOnUiThread.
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
                    Log.e("AmazonMaps", "Impossible to connect to Geocoder", e);
                }
            }
        };

        thread.start();
    }
}
