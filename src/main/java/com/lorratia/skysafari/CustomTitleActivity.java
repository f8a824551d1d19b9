/*
 * Base activity that swaps the window title for a bar with a Done button and an edit toggle, and
 * unwinds a stack of activities back to SkySafariActivity. Pressing Done stores
 * SkySafariActivity's class name as the shared pop-to target and finishes; each activity of this
 * kind that resumes while a target is set finishes as well, unless it is the target. In night
 * vision a keyboard overlay may also be attached.
 */
package com.lorratia.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

public class CustomTitleActivity extends CommonActivity
{
	boolean titled;
	Button doneBtn;
	ToggleButton editBtn;
	KeyboardOverlay keyboardOverlay;
	String SHOW_RED_KEYBOARD_OVERLAY="showRedKeyboardOverlay";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before any setContentView, which is why it is here. If it
		// returns false, installCustomTitle does nothing and doneBtn and editBtn stay null.
		titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		if(SkySafariActivity.isNightVision()){
		final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(this);

		// The preference defaults to true, so the overlay appears unless the user has switched it
		// off.
		if(prefs.getBoolean(SHOW_RED_KEYBOARD_OVERLAY, true))
			keyboardOverlay = new KeyboardOverlay(this);
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();

		if(keyboardOverlay != null)
			keyboardOverlay.destroy();
	}

  @Override protected void onResume()
  {
  	super.onResume();

	String popToActivity = SkySafariActivity.getPopToActivity();
	if(popToActivity != null){
		// Compares fully qualified class names, so a subclass matches only its own name. The match
		// ends the unwind; any other activity finishes, which resumes the one below it and repeats
		// this check.
		if(popToActivity.equals(this.getClass().getName())){
			SkySafariActivity.setPopToActivity(null);
			SkySafariActivity.setOnResumeAction(0);
			}
		else
			finish();
		}
  }

	void installCustomTitle()
	{
		if(titled)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.done_titlebar);

			TextView titleBar = (TextView)findViewById(R.id.doneTitleBar_title);
			titleBar.setText(getTitle());
			titleBar.setTextColor(0xffbbbbbb);

			doneBtn = (Button)findViewById(R.id.doneTitleBar_doneButton);
			// No listener is attached to the edit toggle here; callers reach it through
			// getEditButton, which returns null until a title has been installed.
			editBtn = (ToggleButton)findViewById(R.id.doneTitleBar_editButton);

			Utility.colorize(doneBtn, false, true);

			ViewGroup titleBarParent = (ViewGroup)titleBar.getParent();
			if(SkySafariActivity.isNightVision())
				titleBarParent.setBackgroundColor(0xff441111);
			else
				titleBarParent.setBackgroundColor(0xff303030);

			View.OnClickListener onClick =
				new View.OnClickListener(){
					public void onClick(View v){
						if(v == doneBtn){
							SkySafariActivity.setPopToActivity(SkySafariActivity.class.getName());
							finish();
							}
						}
					};

			doneBtn.setOnClickListener(onClick);
		}
	}

	public void setContentView(View view)
	{
		super.setContentView(view);
		installCustomTitle();
	}

	public void setContentView(int layout_id)
	{
		super.setContentView(layout_id);
		installCustomTitle();
	}

	public ToggleButton getEditButton()
	{
		return editBtn;
	}
}
