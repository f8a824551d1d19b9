/*
 * Shows a splash layout for one second, then opens the sky chart activity and closes itself. A
 * touch-down skips the wait. Both routes go through showMainActivity, which first cancels the
 * pending timer task, so the chart is not started a second time when the delay expires after a
 * touch.
 */
package com.eldarix.stellaaccess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.lorratia.skysafari.SkySafariActivity;

public class SplashScreenActivity extends Activity {

    private Handler timer;
    private Runnable timerTask;
    
    private void showMainActivity() {
        // just create a new intent to show the next activity
        timer.removeCallbacks(timerTask);
        Intent intent = new Intent(getBaseContext(), SkySafariActivity.class);
        startActivity(intent);
        // finish() removes the splash from the back stack, so pressing Back from the chart does
        // not return here.
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        
        timer = new Handler();
        timerTask = new Runnable() {
            
            @Override
            public void run() {
                showMainActivity();
            }
        };        
        
        timer.postDelayed(timerTask, 1000);    // will call timerTask after 1 second
    }    
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            showMainActivity();
        return true;
        }

}
