// Stand-in for com.google.android.gms.maps.MapFragment of the Google Maps Android API v2
// (play-services-maps), with the getMap() of its older releases: a fragment (placed by a layout
// <fragment> tag) whose view is a plain View; a long press on it reaches the map's
// OnMapLongClickListener with the point under the finger.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private float touchX;
    private float touchY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                return false;
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                map.longClickAt(touchX, touchY, v.getWidth(), v.getHeight());
                return true;
            }
        });
        return view;
    }

    /**
     * Never null here; the library's getMap() gives null before the fragment's view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
