/*
 * Lets the user set the sky chart's date and time in several ways: jump buttons (now, Sun and Moon
 * rise and set, dusk end, dawn start), plus/minus steppers that auto-repeat while held, editable
 * date and time fields with AM/PM and AD/BC toggles, and a Julian date field. Each path works out
 * a Julian date and passes it to setJulianDate, which updates both SkyChart and Telescope.
 * updateTimeLabels then redraws every label and field from SkyChart. A real-time mode reposts a
 * Handler task every 500 ms to follow the current UTC, and manual changes switch it off. onResume
 * must create settings before any start or stop call uses it, and onPause saves it.
 */
package com.lorratia.skysafari;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.NumberFormat;
import java.text.ParseException;

public class SettingsTimeDateActivity extends CustomTitleActivity
									  implements Constants, OnClickListener, OnTouchListener, OnFocusChangeListener,
									  			 TextWatcher, OnEditorActionListener {

	private ToggleButton adBCBtn;
	private CheckBox autoDSTCheckBox;
	private TextView autoDSTLabel;
	private ToggleButton amPMBtn;
	private Button dayMinusBtn;
	private Button dayPlusBtn;
	private EditText dayTF;
	private Button hourMinusBtn;
	private Button hourPlusBtn;
	private EditText hourTF;
	private View julianDateView;
	private EditText julianDateTF;
	private Button minuteMinusBtn;
	private Button minutePlusBtn;
	private EditText minuteTF;
	private Button monthMinusBtn;
	private Button monthPlusBtn;
	private EditText monthTF;
	private TextView lstLabel;
	private TextView utcLabel;
	private Button secondMinusBtn;
	private Button secondPlusBtn;
	private EditText secondTF;
	private Button timeNowButton;
	private Button timeSunsetButton;
	private Button timeSunriseButton;
	private Button timeMoonsetButton;
	private Button timeMoonriseButton;
	private Button timeDuskEndButton;
	private Button timeDawnStartButton;
	private TextView timeLabel;
	private CheckBox useActualTimeCheckBox;
	private Button yearMinusBtn;
	private Button yearPlusBtn;
	private EditText yearTF;
	private Settings settings;
	
	/**
	 * Delay in milliseconds before the next auto-repeat step. onTouch sets it to 500 for the first
	 * repeat, and handleButtonRepeat lowers it to 250 for the later ones.
	 */
	private int repeatDelay;
	private Handler repeatHandler;
	private Runnable repeatTask;
	/**
	 * Stepper button currently held down, or null when no repeat should run. handleButtonRepeat
	 * does nothing while it is null.
	 */
	private Button repeatingButton;
	
	/**
	 * True while updateAdvancedFields writes into the text fields, so that onTextChanged does not
	 * mistake those writes for user typing.
	 */
	private boolean updatingFields;
	/**
	 * Set by user typing and cleared once the edit is committed, so onPause can commit an edit
	 * whose field never lost focus.
	 */
	private boolean textChanged;
	
	// nPlanet: 0 = Sun, 301 = Moon
	// rtsType = 1: time of setting
	// rtsType = -1: time of rising
	// altitude is in arcminutes
	private double getRiseSetTime(int nPlanet, short rtsType, double altitude) {
		// Returns a Julian date, or infinity when the body does not reach the target altitude,
		// which onClick reports as an event that does not occur. The dusk and dawn buttons pass
		// -18 * 60 = -1080 arcminutes, that is 18 degrees below the horizon.
		Planet p = SkyDatabase.getPlanet(nPlanet, SkyChart.getCSkyChartPtr());
		
		// Adjust the altitude for refraction and planet position
		double h = altitude * AstroLib.RAD_PER_ARCMIN; // radians per arcminute
		// Lowering the target altitude by the angular radius, and by refraction (pressure 1010,
		// temperature 10) when that is enabled, times the event for the body's upper limb rather
		// than its centre.
		double angularRadius = p.getAngularDiameter(p.cSkyObjectPtr) / 2.;
		if (SkyChart.getRefraction())	
			h -= AstroLib.AARefractionAngle(h, 1010.0, 10.0, false);
		h -= angularRadius;
		
		return SkyChart.computeObjectRiseSetTime(p.cSkyObjectPtr, rtsType, h);
	}
	
	private void handleButtonRepeat() {
        // Runs the first step straight from onTouch and then each step from repeatHandler. A press
        // therefore changes the value at once, then after 500 ms, then every 250 ms.
        if (repeatingButton != null) {
        	// stopRealTime unchecks the checkbox, and that checkbox's listener calls stopRealTime
        	// again. By the next line the box is already unchecked, so that branch normally does
        	// nothing.
        	stopRealTime();
    		if (useActualTimeCheckBox.isChecked()) {
    			useActualTimeCheckBox.setChecked(false);
    			toggleRealTime(false);
    		}
    		
    		// parseIntFrom falls back to 1 for empty or non-numeric text, so a blank day field is
    		// read as day 1.
    		long y = parseIntFrom(yearTF);
    		short m = (short)parseIntFrom(monthTF);
    		double d = parseIntFrom(dayTF);
    		short hh = (short)parseIntFrom(hourTF);
    		short mm = (short)parseIntFrom(minuteTF);
    		double ss = parseIntFrom(secondTF);
    		
            // Converts the 12-hour display to 24 hours: 12 AM becomes 0, 3 PM becomes 15, and 12
            // PM stays 12.
            boolean am = !amPMBtn.isChecked(); 
            if (am && hh == 12)
            	hh -= 12;
            else if (!am && hh != 12)
            	hh += 12;
            
            // Converts BC years to astronomical numbering, so 1 BC becomes 0 and 2 BC becomes -1.
            // updateAdvancedFields reverses this.
            if (!adBCBtn.isChecked()){
            	y = -y + 1;
            }
            
            // Only the held button's unit is stepped. A value such as month 13 or hour -1 goes
            // straight to AADateTimeToJD.
            if (repeatingButton == yearPlusBtn) {
            	y++;
            } else if (repeatingButton == yearMinusBtn) {
            	y--;
            } else if (repeatingButton == monthPlusBtn) {
            	m++;
            } else if (repeatingButton == monthMinusBtn) {
            	m--;
            } else if (repeatingButton == dayPlusBtn) {
            	d += 1;
            } else if (repeatingButton == dayMinusBtn) {
            	d -= 1;
            } else if (repeatingButton == hourPlusBtn) {
            	hh++;
            } else if (repeatingButton == hourMinusBtn) {
            	hh--;
            } else if (repeatingButton == minutePlusBtn) {
            	mm++;
            } else if (repeatingButton == minuteMinusBtn) {
            	mm--;
            } else if (repeatingButton == secondPlusBtn) {
            	ss += 1;
            } else if (repeatingButton == secondMinusBtn) {
            	ss -= 1;
            }
            
        	boolean dst = SkyChart.isDaylightTime();
            double tz = SkyChart.getTimeZone();
            // Adds 1/24 to the zone offset while daylight time is in effect. The DST state is
            // taken from the chart's current date, not from the newly entered one.
            tz += dst ? 1 / 24. : 0;
            double jd = AstroLib.AADateTimeToJD(y, m, d, hh, mm, ss, tz);
            setJulianDate(jd);
        	updateTimeLabels();
            
            // repeatDelay is read here, before it is lowered, so the first repeat after a press
            // waits the 500 ms set in onTouch.
            repeatHandler.postDelayed(repeatTask, repeatDelay);
            repeatDelay = 250; // autorepeat
        }
	}
	
	public void onClick(View v) {
		// Flipping AD/BC or AM/PM changes the meaning of the numbers already in the fields, so the
		// time is recomputed from those fields.
		if (v == adBCBtn || v == amPMBtn) {
			timeChangedViaAdvancedFields();
        } else if (v == timeNowButton) {
        	// Each jump button first leaves real-time mode, or the timer would overwrite the
        	// chosen time within 500 ms.
        	stopRealTime();
        	double jd = AstroLib.AACurrentUTC();
        	setJulianDate(jd);
        	updateTimeLabels();
        } else if (v == timeSunsetButton) {
        	stopRealTime();
        	double jd = getRiseSetTime(SkyData.SUN, kSet, 0.0);
        	// When the event does not occur, the chart time is left unchanged and only the labels
        	// are refreshed.
        	if (Double.isInfinite(jd))
        		Toast.makeText(getBaseContext(), "Event does not occur", Toast.LENGTH_LONG).show();
        	else
        		setJulianDate(jd);
        	updateTimeLabels();
        } else if (v == timeSunriseButton) {
        	stopRealTime();
        	double jd = getRiseSetTime(SkyData.SUN, kRise, 0.0);
        	if (Double.isInfinite(jd))
        		Toast.makeText(getBaseContext(), "Event does not occur", Toast.LENGTH_LONG).show();
        	else
        		setJulianDate(jd);
        	updateTimeLabels();
        } else if (v == timeMoonsetButton) {
        	stopRealTime();
        	double jd = getRiseSetTime(SkyData.MOON, kSet, 0.0);
        	if (Double.isInfinite(jd))
        		Toast.makeText(getBaseContext(), "Event does not occur", Toast.LENGTH_LONG).show();
        	else
        		setJulianDate(jd);
        	updateTimeLabels();
        } else if (v == timeMoonriseButton) {
        	stopRealTime();
        	double jd = getRiseSetTime(SkyData.MOON, kRise, 0.0);
        	if (Double.isInfinite(jd))
        		Toast.makeText(getBaseContext(), "Event does not occur", Toast.LENGTH_LONG).show();
        	else
        		setJulianDate(jd);
        	updateTimeLabels();
        } else if (v == timeDuskEndButton) {
        	stopRealTime();
        	double jd = getRiseSetTime(SkyData.SUN, kSet, -18 * 60);
        	if (Double.isInfinite(jd))
        		Toast.makeText(getBaseContext(), "Event does not occur", Toast.LENGTH_LONG).show();
        	else
        		setJulianDate(jd);
        	updateTimeLabels();
        } else if (v == timeDawnStartButton) {
        	stopRealTime();
        	double jd = getRiseSetTime(SkyData.SUN, kRise, -18 * 60);
        	if (Double.isInfinite(jd))
        		Toast.makeText(getBaseContext(), "Event does not occur", Toast.LENGTH_LONG).show();
        	else
        		setJulianDate(jd);
        	updateTimeLabels();
        } else if (v == yearTF || v == monthTF || v == dayTF || v == hourTF || v == minuteTF || v == secondTF) {
        	EditText et = (EditText)v;
        	et.selectAll();
        }
	}
	
	/**
	 * The plus and minus buttons share the ids advancedTime_PlusBtn and advancedTime_MinusBtn, so
	 * each pair is looked up inside its own container view.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings_timedate);
		
		// The real-time task reposts itself after each run, so the chain goes on until
		// stopRealTime or onPause removes its callbacks.
		realTimeTimer = new Handler();
		realTimeTimerTask = new Runnable() {
			public void run() {
            	double jd = AstroLib.AACurrentUTC();
            	setJulianDate(jd);
    			updateTimeLabels();
    			realTimeTimer.postDelayed(this, REAL_TIME_TIMER_DELAY);
			}
		};
		
		timeLabel = (TextView)findViewById(R.id.settingsTimeDate_timeLabel);
		autoDSTLabel = (TextView)findViewById(R.id.settingsTimeDate_autoDSTLabel);
		julianDateView = findViewById(R.id.settingsTimeDate_julianDateView);
		timeNowButton = (Button)findViewById(R.id.settingsTimeDate_timeNow);
		timeSunsetButton = (Button)findViewById(R.id.settingsTimeDate_timeSunset);
		timeSunriseButton = (Button)findViewById(R.id.settingsTimeDate_timeSunrise);
		timeMoonsetButton = (Button)findViewById(R.id.settingsTimeDate_timeMoonset);
		timeMoonriseButton = (Button)findViewById(R.id.settingsTimeDate_timeMoonrise);
		timeDuskEndButton = (Button)findViewById(R.id.settingsTimeDate_timeDuskEnd);
		timeDawnStartButton = (Button)findViewById(R.id.settingsTimeDate_timeDawnStart);
		yearTF = (EditText)findViewById(R.id.settingsTimeDate_advancedTimeYearTF);
		monthTF = (EditText)findViewById(R.id.settingsTimeDate_advancedTimeMonthTF);
		dayTF = (EditText)findViewById(R.id.settingsTimeDate_advancedTimeDayTF);
		hourTF = (EditText)findViewById(R.id.settingsTimeDate_advancedTimeHourTF);
		minuteTF = (EditText)findViewById(R.id.settingsTimeDate_advancedTimeMinuteTF);
		secondTF = (EditText)findViewById(R.id.settingsTimeDate_advancedTimeSecondTF);
		amPMBtn = (ToggleButton)findViewById(R.id.settingsTimeDate_advancedTimeAMPMBtn);
		adBCBtn = (ToggleButton)findViewById(R.id.settingsTimeDate_advancedTimeADBCBtn);
		julianDateTF = (EditText)findViewById(R.id.settingsTimeDate_julianDateTF);
		utcLabel = (TextView)findViewById(R.id.settingsTimeDate_UTC);

		View pv = findViewById(R.id.settingsTimeDate_YearBtns);
		yearPlusBtn = (Button)pv.findViewById(R.id.advancedTime_PlusBtn);
		yearMinusBtn = (Button)pv.findViewById(R.id.advancedTime_MinusBtn);
		pv = findViewById(R.id.settingsTimeDate_MonthBtns);
		monthPlusBtn = (Button)pv.findViewById(R.id.advancedTime_PlusBtn);
		monthMinusBtn = (Button)pv.findViewById(R.id.advancedTime_MinusBtn);
		pv = findViewById(R.id.settingsTimeDate_DayBtns);
		dayPlusBtn = (Button)pv.findViewById(R.id.advancedTime_PlusBtn);
		dayMinusBtn = (Button)pv.findViewById(R.id.advancedTime_MinusBtn);
		pv = findViewById(R.id.settingsTimeDate_HourBtns);
		hourPlusBtn = (Button)pv.findViewById(R.id.advancedTime_PlusBtn);
		hourMinusBtn = (Button)pv.findViewById(R.id.advancedTime_MinusBtn);
		pv = findViewById(R.id.settingsTimeDate_MinuteBtns);
		minutePlusBtn = (Button)pv.findViewById(R.id.advancedTime_PlusBtn);
		minuteMinusBtn = (Button)pv.findViewById(R.id.advancedTime_MinusBtn);
		pv = findViewById(R.id.settingsTimeDate_SecondBtns);
		secondPlusBtn = (Button)pv.findViewById(R.id.advancedTime_PlusBtn);
		secondMinusBtn = (Button)pv.findViewById(R.id.advancedTime_MinusBtn);
		
		useActualTimeCheckBox = (CheckBox)findViewById(R.id.settingsTimeDate_useActualTime);
		autoDSTCheckBox = (CheckBox)findViewById(R.id.settingsTimeDate_autoDST);

		lstLabel = (TextView)findViewById(R.id.settingsTimeDate_localSiderealTime);
		// Builds flagged as lite, portal or edu hide the sidereal time, UTC and Julian date
		// displays. Those views are still created and updated.
		if (SKY_SAFARI_LITE || SKY_PORTAL || STARRY_NIGHT_EDU) {
			lstLabel.setVisibility(View.GONE);
			utcLabel.setVisibility(View.GONE);
			julianDateView.setVisibility(View.GONE);
		}
		
		timeNowButton.setOnClickListener(this);
		timeSunsetButton.setOnClickListener(this);
		timeSunriseButton.setOnClickListener(this);
		timeMoonsetButton.setOnClickListener(this);
		timeMoonriseButton.setOnClickListener(this);
		timeDuskEndButton.setOnClickListener(this);
		timeDawnStartButton.setOnClickListener(this);
		amPMBtn.setOnClickListener(this);
		adBCBtn.setOnClickListener(this);
		// Steppers use touch listeners instead of click listeners so that holding them down can
		// drive the repeat timer.
		yearPlusBtn.setOnTouchListener(this);
		yearMinusBtn.setOnTouchListener(this);
		monthPlusBtn.setOnTouchListener(this);
		monthMinusBtn.setOnTouchListener(this);
		dayPlusBtn.setOnTouchListener(this);
		dayMinusBtn.setOnTouchListener(this);
		hourPlusBtn.setOnTouchListener(this);
		hourMinusBtn.setOnTouchListener(this);
		minutePlusBtn.setOnTouchListener(this);
		minuteMinusBtn.setOnTouchListener(this);
		secondPlusBtn.setOnTouchListener(this);
		secondMinusBtn.setOnTouchListener(this);
		yearTF.setOnFocusChangeListener(this);
		monthTF.setOnFocusChangeListener(this);
		dayTF.setOnFocusChangeListener(this);
		hourTF.setOnFocusChangeListener(this);
		minuteTF.setOnFocusChangeListener(this);
		secondTF.setOnFocusChangeListener(this);
		julianDateTF.setOnFocusChangeListener(this);
		yearTF.addTextChangedListener(this);
		monthTF.addTextChangedListener(this);
		dayTF.addTextChangedListener(this);
		hourTF.addTextChangedListener(this);
		minuteTF.addTextChangedListener(this);
		secondTF.addTextChangedListener(this);
		julianDateTF.addTextChangedListener(this);
		julianDateTF.setOnEditorActionListener(this);
		
		// Checking the box calls startRealTime, which also checks it. A listener fires only when
		// the state actually changes, so this re-entry goes at most one level deep.
		useActualTimeCheckBox.setOnCheckedChangeListener(
				new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						toggleRealTime(isChecked);
					}
				});
		
		autoDSTCheckBox.setOnCheckedChangeListener(
				new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The DST label depends on the auto-DST setting, and the local time
						// display depends on the DST offset, so both are redrawn.
						SkyChart.doAutoDaylightTime(isChecked);
						updateDSTLabel();
						updateTimeLabels();
					}
				});
		
		repeatHandler = new Handler();
		repeatTask = new Runnable() {
			public void run() {
				handleButtonRepeat();
			}
		};
		
		Utility.colorize(timeLabel.getRootView(), true, false);
		
	    // Keeps the keyboard closed when the screen opens. It appears only when the user taps a
	    // field.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Interval in milliseconds between real-time updates.
	 */
	static final int REAL_TIME_TIMER_DELAY = 500;
    private Handler realTimeTimer;
    private Runnable realTimeTimerTask;
    
	@Override
	public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
		// Commits the Julian date field when the keyboard's Done action is used. This writes to
		// SkyChart directly and does not go through setJulianDate.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Parses with the device locale's NumberFormat, matching the locale-formatted text
			// that updateAdvancedFields writes. Unparseable text is ignored and the chart keeps
			// its time.
			NumberFormat nf = NumberFormat.getInstance();
			try {
				double jd = nf.parse(julianDateTF.getText().toString()).doubleValue();
				SkyChart.setJulianDate(jd);
		    	updateTimeLabels();
		    	textChanged = false;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Returning false leaves the default handling of the Done action in place.
		return false;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving a field commits its edit. The Julian date field is parsed directly, and every
		// other field goes through the full date and time conversion.
		if (!hasFocus) { // we lost focus, update time
			if (v == julianDateTF) {
				NumberFormat nf = NumberFormat.getInstance();
				try {
					double jd = nf.parse(julianDateTF.getText().toString()).doubleValue();
					SkyChart.setJulianDate(jd);
			    	updateTimeLabels();
			    	textChanged = false;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else this.timeChangedViaAdvancedFields();
		} else { // gained focus: stop real-time updates while editing
			// Stopping real time on focus prevents the 500 ms timer from rewriting the field while
			// the user types.
			stopRealTime();
		}
	}

    @Override
	protected void onPause() {
    	super.onPause();
    	// Commits any pending edit before the settings are saved.
    	if (this.textChanged) this.timeChangedViaAdvancedFields(); // just in case we never lost focus
    	// Only the timer callbacks are removed here. The real-time flag in settings is left as it
    	// is, so onResume can restore the mode.
    	realTimeTimer.removeCallbacks(realTimeTimerTask);	
    	settings.saveToDefaults();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// settings is created on every resume and used by startRealTime and stopRealTime, so those
		// must not run before this line.
		settings = new Settings(this, true);
		settings.readFromDefaults();
		if (settings.isRealTime())
			startRealTime();
		else
			stopRealTime();
		updateTimeLabels();
		autoDSTCheckBox.setChecked(SkyChart.doAutoDaylightTime());
		if (autoDSTCheckBox.isChecked())
			autoDSTLabel.setText(SkyChart.isDaylightTime() ?
								 "(Currently Daylight Saving Time)" : "(Currently Standard Time)");
		else
			autoDSTLabel.setText("");
	}
    
    public boolean onTouch(View v, MotionEvent e) { 
		// Returning false below lets the button's own touch handling, such as its pressed state,
		// still run.
		super.onTouchEvent(e); 
		
		int action = e.getAction(); 
		if (action == MotionEvent.ACTION_DOWN) {
			v.invalidate();
            // Removing any pending step before starting a new chain ensures only one repeat chain
            // runs at a time.
            repeatHandler.removeCallbacks(repeatTask);
            repeatingButton = (Button)v;
            repeatDelay = 500; // initial delay
            // Runs the first step at once. That step schedules the next one after the 500 ms set
            // on the line above.
            repeatTask.run();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			repeatHandler.removeCallbacks(repeatTask);
			repeatingButton = null;
		} else if (action == MotionEvent.ACTION_MOVE) {
			int px = (int)e.getX();
			int py = (int)e.getY();
			// Dragging a finger off the button stops the repeat, just as lifting it does.
			if (px < 0 || py < 0 || px > v.getWidth() || py > v.getHeight()) {
				repeatHandler.removeCallbacks(repeatTask);
				repeatingButton = null;
			}
		} 

		return false; 
    }

    private int parseIntFrom(EditText tf) {
		// Defaults to 1 when the text is empty or not an integer.
		int n = 1;
		try {n = Integer.parseInt(tf.getText().toString());}
		catch (NumberFormatException nfe) {}
		return n;
	}
    
    /**
     * Keeps the chart and the telescope on the same Julian date.
     */
    private void setJulianDate(double jd) {
    	SkyChart.setJulianDate(jd);
    	Telescope.setJulianDate(jd);
    }
    
    private void startRealTime() {
    	useActualTimeCheckBox.setChecked(true);
    	settings.setRealTime(true);
    	updateTimeLabels();
    	// The first update after the immediate label refresh comes after one timer interval.
    	realTimeTimer.postDelayed(realTimeTimerTask, REAL_TIME_TIMER_DELAY);
    }
    
    private void stopRealTime() {
    	useActualTimeCheckBox.setChecked(false);
    	settings.setRealTime(false);
    	realTimeTimer.removeCallbacks(realTimeTimerTask);
    }
    
    private void timeChangedViaAdvancedFields() {
		// Any manual date entry leaves real-time mode, or the next timer tick would replace it.
		if (useActualTimeCheckBox.isChecked()) {
			useActualTimeCheckBox.setChecked(false);
			toggleRealTime(false);
		}
		
		long y = parseIntFrom(yearTF);
		short m = (short)parseIntFrom(monthTF);
		double d = parseIntFrom(dayTF);
		short hh = (short)parseIntFrom(hourTF);
		short mm = (short)parseIntFrom(minuteTF);
		double ss = parseIntFrom(secondTF);
		
        boolean am = !amPMBtn.isChecked();
        if (am && hh == 12)
        	hh -= 12;
        else if (!am && hh != 12)
        	hh += 12;
        
        if (!adBCBtn.isChecked()){
        	y = -y + 1;
        }
        
    	boolean dst = SkyChart.isDaylightTime();
        double tz = SkyChart.getTimeZone();
        tz += dst ? 1 / 24. : 0;
        double jd = AstroLib.AADateTimeToJD(y, m, d, hh, mm, ss, tz);
        setJulianDate(jd);
    	updateTimeLabels();
    	// Clearing the flag stops onPause from committing the same edit a second time.
    	textChanged = false;
    }
    
    private void toggleRealTime(boolean status) {
		if (status) {
			startRealTime();
	    	// Jumps straight to the current UTC so the display does not wait one timer interval.
	    	double jd = AstroLib.AACurrentUTC();
	    	setJulianDate(jd);
		} else {
			stopRealTime();
		}
    }
    
    private void updateAdvancedFields() {
		// While this flag is set, the setText calls below do not count as user edits.
		updatingFields = true;
    	double jd = SkyChart.getJulianDate();
        double tz = SkyChart.getTimeZone();
        short dstRule = (short)SkyChart.getDaylightTimeRule();
        // DST is worked out from the rule for the displayed date itself. Adding 1/24 to the zone
        // then shifts the local time by one hour.
        boolean dst = AstroLib.AADaylightSavingsTime(jd, tz, dstRule);
        tz += dst ? 1 / 24. : 0;
		DateTime dateTime = AstroLib.AAJDToDateTime(jd, tz);
		long yy = dateTime.year;
		short mm = dateTime.month;
		double dd = dateTime.day;
		short hh = dateTime.hour;
		short min = dateTime.minute;
		double sec = dateTime.second;
		// Floor rounding could show a time such as 10:15:59.7 as 59 s. Moving forward one second
		// to 10:16:00.7 and converting again shows 10:16:00 instead.
		if (sec > 59.5) {
			jd += 1 / SEC_PER_DAY;
			dateTime = AstroLib.AAJDToDateTime(jd, tz);
			yy = dateTime.year;
			mm = dateTime.month;
			dd = dateTime.day;
			hh = dateTime.hour;
			min = dateTime.minute;
			sec = dateTime.second;
		}
		dd = Math.floor(dd);
		// Converts astronomical years back to BC numbering: year 0 is shown as 1 BC and -1 as 2
		// BC.
		if (yy <= 0) {
			adBCBtn.setChecked(false);
			yy = -yy;
			yy = yy + 1;
		} else {
			adBCBtn.setChecked(true);
		}			
		yearTF.setText(String.format("%d", yy));
		monthTF.setText(String.format("%d", mm));
		dayTF.setText((String.format("%.0f", dd)));
		
		// Converts 24-hour time to 12-hour display: hour 0 becomes 12 AM, 13 becomes 1 PM, and 12
		// stays 12 PM.
		boolean am = hh < 12;
		amPMBtn.setChecked(!am);
		if (am && hh == 0)
			hh += 12;
		else if (hh > 12)
			hh -= 12;
		sec = Math.floor(sec);
		hourTF.setText(String.format("%d", hh));
		minuteTF.setText(String.format("%d", min));
		secondTF.setText(String.format("%.0f", sec));
		
		// Six decimals of a day is about 0.09 s. This reads the chart's unadjusted Julian date,
		// not the value shifted by one second above.
		julianDateTF.setText(String.format("%.6f", SkyChart.getJulianDate()));
		
		utcLabel.setText("UTC:  " + SkyChart.formatUniversalDateTime());
		updatingFields = false;
    }
    
    private void updateDSTLabel() {
		if (autoDSTCheckBox.isChecked())
			autoDSTLabel.setText(SkyChart.isDaylightTime() ?
								 "(Currently Daylight Saving Time)" : "(Currently Standard Time)");
		else
			autoDSTLabel.setText("");
    }
    
    private void updateLSTLabel() {
		// Turns sidereal time from radians into hours, then into hours, minutes and seconds. For
		// example, 5.5125 h becomes 5h, then 0.5125 × 60 = 30.75 gives 30m, and 0.75 × 60 gives
		// 45s.
		double lstHours = SkyChart.getSiderealTime() * AstroLib.HOUR_PER_RAD;
		int hh = (int)Math.floor(lstHours);
		int mm = (int)Math.floor((lstHours - hh) * 60.0);
		double ss = ((lstHours - hh) * 60.0 - mm) * 60.0;
		lstLabel.setText(String.format("Local Sidereal Time:  %dh %dm %.0fs", hh, mm, ss));
    }

	private void updateTimeLabels() {
		// Updates the main label first and the editable fields last. updateAdvancedFields sets its
		// own guard, so its writes do not mark the fields as edited.
		timeLabel.setText(SkyChart.formatLocalDateTime(SkyChart.getJulianDate()));
		updateLSTLabel();
		updateDSTLabel();
		updateAdvancedFields();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only edits made outside updateAdvancedFields mark text as changed and pending a commit.
		if (!this.updatingFields) this.textChanged = true;
	}
}
