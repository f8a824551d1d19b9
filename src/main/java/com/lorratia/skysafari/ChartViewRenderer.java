/*
 * Renders the sky chart on the GL thread by calling the native chart's resize, shader and draw
 * entry points. onSurfaceChanged must run before frames draw, since it sizes the native chart and
 * sets readyToDraw. Each frame also measures FPS, drains tasks queued by addRunnable onto the
 * view's UI-thread queue, and re-posts the compass update; the drawing state and the task queue
 * are guarded by this object's lock.
 */
package com.lorratia.skysafari;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ChartViewRenderer implements GLSurfaceView.Renderer {

	/**
	 * Start of the current FPS sample window; it is set at construction, so the first reported
	 * rate also counts the time before the first frame.
	 */
	private long lastTime = System.currentTimeMillis();
	private long thisTime;
	private int drawCnt;
	private ChartView chartView;
	private FPSUpdater fpsUpdater;
	private Runnable compassUpdater;
	public int shadersID;
	public boolean readyToDraw;
	private SkySafariActivity skySafari;
	private ArrayList<Runnable> runnables = new ArrayList<Runnable>();
	
    private class FPSUpdater implements Runnable {
    	private float lastFPS;
    	
		@Override
		public void run() {
			if (skySafari != null) {
				skySafari.updateFPS(lastFPS);
			}
		}
		
		public void updateFPS(float f) {
			lastFPS = f;
			if (skySafari != null) {
				// Marshals the rate to the UI thread, since onDrawFrame calls this from the GL
				// thread.
				skySafari.runOnUiThread(this);
			}
		}
	}
    
	public ChartViewRenderer(SkySafariActivity activity, ChartView skyChartView) {
		skySafari = activity;
		chartView = skyChartView;
		fpsUpdater = new FPSUpdater();
		compassUpdater = new Runnable() {
			public void run() {
				skySafari.updateForCompass();
			}
		};
	}

	public synchronized void addRunnable(Runnable r) {
		runnables.add(r);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			// Nothing draws until onSurfaceChanged has set readyToDraw, and while an activity is
			// attached drawing also waits for a valid location.
			if (readyToDraw && chartView != null && 
					(skySafari == null || skySafari.validLocation)) {
				if (skySafari != null && skySafari.settings.isShowFPS()) {
					drawCnt++;
					thisTime = System.currentTimeMillis();
					// Example: 130 frames over 2.1 s reports about 61.9 FPS; a report is sent only
					// once more than 2 s have passed, after which the counter and window restart.
					float diff = (float)(thisTime - lastTime) / 1000.0f;
					if (diff > 2.0f) {
						fpsUpdater.updateFPS(drawCnt / diff);
						drawCnt = 0;
						lastTime = thisTime;
					}
				}
				// Zero means the shaders are not built yet; building them here runs on the GL
				// thread, which holds the current context.
				if (shadersID == 0) {
					shadersID = SkyChart.initShaders();
				}
				SkyChart.setChartBounds(0, 0, chartView.getWidth(), chartView.getHeight());
				SkyChart.drawSkyChart();
				// haveDrawnChart makes the HUD update run only once, after the first completed
				// draw.
				if (skySafari != null && ! skySafari.haveDrawnChart) {
					skySafari.updateHUDAfterDraw();
					skySafari.haveDrawnChart = true;
				}
			}
		}
		// The queue is read and cleared under the lock because addRunnable can add to it from
		// another thread.
		synchronized (this) {
			int count = runnables.size();
			for (int i = 0; i < count; i++) {
				// post hands each queued task to the view's UI-thread queue, so the tasks run
				// after this frame rather than on the GL thread.
				chartView.post(runnables.get(i));
			}
			runnables.clear();
		}
		if (skySafari != null && skySafari.compassOn) {
			// Posted again after every frame while the compass is on, so compass updates keep pace
			// with drawing.
			chartView.postDelayed(compassUpdater, 1);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i("", "onSurfaceChanged");
		SkyChart.nativeResize(width, height);
		if (skySafari != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			skySafari.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			SkyChart.setScale(metrics.scaledDensity);
		}
		readyToDraw = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i("", "onSurfaceCreated");
		SkyChart.setReloadTextures(false);
	}
	
}
