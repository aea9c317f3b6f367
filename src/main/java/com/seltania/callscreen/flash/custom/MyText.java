package com.seltania.callscreen.flash.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's name on the splash screen.
 */
public class MyText extends TextView {

    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
