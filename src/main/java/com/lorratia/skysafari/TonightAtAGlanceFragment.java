package com.lorratia.skysafari;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * The "Tonight at a Glance" panel that the main screen lays over its chart: tonight's date and
 * the observing site. It covers the chart until the back key pops it off the back stack.
 */
public class TonightAtAGlanceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be hosted by SkySafariActivity, or this cast throws.
        SkySafariActivity skySafari = (SkySafariActivity) getActivity();

        TextView view = new TextView(skySafari);
        // The date is fixed when the view is created, in the device's full date style; it does not
        // change at midnight.
        view.setText(String.format("Tonight at a Glance\n\n%s\n%s",
                DateFormat.getDateInstance(DateFormat.FULL).format(new Date()),
                skySafari.settings.getLocationName()));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(20);
        view.setBackgroundColor(Color.BLACK);
        // Fills the container so the panel hides the chart completely.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Touches stay on the panel instead of reaching the chart beneath it.
        view.setClickable(true);
        Utility.colorize(view, true, false);
        return view;
    }
}
