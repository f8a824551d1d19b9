/*
 * Lets the user type a time-flow step on a pop-up digit keypad placed just above the activity's
 * time flow view. showNumericKeyboard builds the dialog and sends every key to onClick, which
 * edits the activity's step string and refreshes the title. Closing, cancelling or touching
 * outside leads to handleDismiss, which normalises the string and stores its float value in
 * Settings. The dialog and title fields are only set between showing and dismissal.
 */
package com.lorratia.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class NumericKeyboardController implements View.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

	SkySafariActivity skySafari;
	Settings settings;
	/**
	 * Set by showNumericKeyboard and cleared in handleDismiss; Lite and Portal builds never create
	 * it, which is why every method that touches it checks the same flags.
	 */
	Dialog dialog;
	PopupWindow numericKeyboard;
	TextView numericKeyboardTitle;
	/**
	 * True right after the keyboard opens, so the first key replaces the old step instead of
	 * appending: with "10" shown, pressing 5 then 2 gives "5" then "52".
	 */
	boolean firstChar;
	
	public NumericKeyboardController(SkySafariActivity skySafari) {
		this.skySafari = skySafari;
		settings = skySafari.settings;
	}
	
	private void dismissNumericKeyboard() {
		if(CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL) {
			return;
		}
		
		dialog.dismiss();
	}

	/**
	 * Can run twice when the dialog is cancelled, since a cancel also dismisses; the second pass
	 * only stores the already normalised string again.
	 */
	private void handleDismiss() {
		dialog = null;
		numericKeyboardTitle = null;
		
		String timeStepStr = skySafari.getTimeFlowMultiplierStr();
		
		// An empty, "0" or lone "." step would stop time flow or fail to parse, so it falls back
		// to "1".
		if ((timeStepStr.length() == 0) || timeStepStr.equals("0") || timeStepStr.equals(".")) {
			timeStepStr = "1";
		}
		
		float value = Float.valueOf(timeStepStr);
		settings.setTimeFlowMultiplier(value);
		skySafari.setTimeFlowMultiplierStr(timeStepStr);		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handleDismiss();
	}

	@Override
	public void onClick(View view) {
		String timeStepStr = skySafari.getTimeFlowMultiplierStr();
		
		String tag = (String) view.getTag();
		
        // The button's tag string selects the action: "close" dismisses, which reaches
        // handleDismiss through onDismiss, while "delete" and every other tag edit the string.
        if (tag.equals("close")) {
			dismissNumericKeyboard();
        	return;
        }
        
        if (tag.equals("delete")) {
        	// Deleting ends replace mode, so "10" becomes "1" and a following 5 gives "15"; on an
        	// empty string it only plays a sound.
        	firstChar = false;
        	if (timeStepStr.length() == 0) {
				Utility.playSound(skySafari, SkySafariActivity.SELECT_OBJECT_SND, 1, settings);
        	} else {
        		timeStepStr = timeStepStr.substring(0, timeStepStr.length()-1);
        	}
        } else {
            	if (firstChar) {
            		timeStepStr = tag;
                	firstChar = false;
            	} else if (tag.equals(".") && timeStepStr.contains(tag)) {
    				Utility.playSound(skySafari, SkySafariActivity.SELECT_OBJECT_SND, 1, settings);
            	} else {
            		timeStepStr += tag;
            	}
        }
		
        skySafari.setTimeFlowMultiplierStr(timeStepStr);

        updateKeyboardTitle(timeStepStr);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		handleDismiss();
	}
	
	public void showNumericKeyboard() {
		if(CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL) {
			return;
		}
		
		dialog = new Dialog(skySafari);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
		LayoutInflater layoutInflater = skySafari.getLayoutInflater();
		LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.numeric_keyboard, null, false);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		
		numericKeyboardTitle = (TextView) dialog.findViewById(R.id.numericKeyboard_title);

		dialog.findViewById(R.id.numericKeyboard_doneButton).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_1Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_2Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_3Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_4Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_5Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_6Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_7Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_8Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_9Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_DotButton).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_0Button).setOnClickListener(this);
		dialog.findViewById(R.id.numericKeyboard_DelButton).setOnClickListener(this);
		
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);

		int[] locationOnScreen = new int[2]; 
		skySafari.timeFlowView.getLocationOnScreen(locationOnScreen);

		DisplayMetrics dm = new DisplayMetrics();
		skySafari.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Anchor the keyboard's bottom edge at the top of the time flow view
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		// With bottom gravity, y counts up from the screen's bottom edge: a 1920-pixel screen and
		// a view top at 1700 give y = 220.
		params.y = dm.heightPixels - locationOnScreen[1];
		params.x = 0;
		params.dimAmount = 0.1f;
		dialog.getWindow().setAttributes(params);
		
		dialog.show();
		Utility.colorize(view.getRootView(), true, false);
		updateKeyboardTitle(skySafari.getTimeFlowMultiplierStr());
		firstChar = true;
	}

	private void updateKeyboardTitle(final String timeStepStr) {
		if(CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL) {
			return;
		}

		String units = skySafari.timeFlowUnitBtns[settings.getTimeFlowIndex()].getText().toString();
		
		// Only the exact string "1" keeps the unit singular; with a unit label U, a step of "2"
		// gives "Time Step: 2 Us".
		if (!timeStepStr.equals("1")) {
			units += "s";
		}
		
		numericKeyboardTitle.setText(String.format("Time Step: %s %s", timeStepStr, units));
	}
}
