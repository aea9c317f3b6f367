/*
 * Shows a modal loading dialog that the user cannot dismiss with back or outside taps. Its image
 * spins endlessly around its own center, one turn per second at constant speed.
 */
package com.seltania.callscreen.flash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.seltania.callscreen.flash.R;

public class DialogLoading extends Dialog{

    public DialogLoading(Context context){
        super(context);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // A pivot at 0.5 of the view's own width and height makes the image turn about its center.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ImageView imageView = findViewById(R.id.im_loading);
        imageView.setAnimation(rotateAnimation);
    }
}
