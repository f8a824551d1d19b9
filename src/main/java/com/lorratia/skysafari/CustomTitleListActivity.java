/*
 * ListActivity version of CustomTitleActivity: the same Done title bar and the same pop-to
 * unwinding through SkySafariActivity's shared static target, but with no keyboard overlay or edit
 * toggle, and with haptic feedback on Done.
 */
package com.lorratia.skysafari;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomTitleListActivity extends ListActivity
{
	boolean titled;
	Button doneBtn;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This must come before setContentView; when it returns false, installCustomTitle skips
		// the bar and doneBtn stays null.
		titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

  @Override protected void onResume()
  {
  	super.onResume();

	// Every resumed list activity runs this check, so one Done press finishes each non-matching
	// screen in turn until the target class resumes and clears the target.
	String popToActivity = SkySafariActivity.getPopToActivity();
	if(popToActivity != null){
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
			doneBtn.setHapticFeedbackEnabled(true);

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
}
