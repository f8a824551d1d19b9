/*
 * RadioButton whose button drawable is tinted with a red multiply filter in night vision mode, or
 * has its filter cleared otherwise, whenever the drawable is set.
 */
package com.lorratia.skysafari;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SSRadioButton extends RadioButton {

	public SSRadioButton(Context context) {
		super(context);
	}
	
	public SSRadioButton(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public SSRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	@SuppressLint("NewApi")
	public void setButtonDrawable(Drawable d) {
		if(SkySafariActivity.isNightVision()) {
			d.setColorFilter(0xffaa0000, PorterDuff.Mode.MULTIPLY);
		} else {
			Utility.clearColorFilter(d);
		}
		super.setButtonDrawable(d);
	}
	
}
