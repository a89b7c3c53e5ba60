/*
 * TextView that shows its text in a condensed bold asset font. The Typeface is loaded on first use
 * and kept in a static field shared by every instance. Any exception while loading or setting it
 * is caught, which leaves the view with its default typeface.
 */
package com.tech.golosomenyalka.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoBoldCondencedTextView extends TextView {

    private static Typeface typeface = null;

    private static void initTypeface(Context context, RobotoBoldCondencedTextView textView){
        try{
            // A failed load leaves typeface null, so each later instance retries reading the
            // asset.
            if (typeface == null){
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotoboldcondensed.ttf");
            }
            textView.setTypeface(typeface);
        }catch (Exception e){

        }
    }

    public RobotoBoldCondencedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where isInEditMode is true and the font is not
        // loaded.
        if (!isInEditMode()) initTypeface(context, this);
    }

    public RobotoBoldCondencedTextView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) initTypeface(context, this);
    }

    public RobotoBoldCondencedTextView(Context context) {
        super(context);
        if (!isInEditMode()) initTypeface(context, this);
    }

}
