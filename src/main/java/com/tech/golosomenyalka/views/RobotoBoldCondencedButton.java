/*
 * Button that draws its text in a condensed bold font from the app's assets. The Typeface is
 * loaded once into a static field and then shared by every instance.
 */
package com.tech.golosomenyalka.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoBoldCondencedButton extends Button{
	
	/**
	 * Stays null until the first constructor runs outside edit mode, then keeps the loaded font.
	 */
	private static Typeface typeface = null;
	
	private static Typeface getTypeFace(Context context){
		if(typeface == null){
			// No exception is caught here, so if the asset fails to load, the error reaches the
			// constructor's caller.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotoboldcondensed.ttf");
		}
		
		return typeface;
	}

	public RobotoBoldCondencedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// isInEditMode is true in the layout editor preview, where the font is not applied.
		if (!isInEditMode()) setTypeface(getTypeFace(context));
	}

	public RobotoBoldCondencedButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) setTypeface(getTypeFace(context));
	}

	public RobotoBoldCondencedButton(Context context) {
		super(context);
		if (!isInEditMode()) setTypeface(getTypeFace(context));
	}

}
