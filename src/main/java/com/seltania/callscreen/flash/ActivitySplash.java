/*
 * Plays an animated splash screen and then opens MainActivity. A single Runnable drives the
 * sequence by reposting itself on a Handler, and the step counter tells it which stage comes next.
 * The service is started once in onCreate, alongside the first post. onDestroy removes pending
 * posts so the chain stops if the activity goes away early.
 */
package com.seltania.callscreen.flash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.home.lib.service.ServiceLove;
import com.seltania.callscreen.flash.custom.MyText;

public class ActivitySplash extends AppCompatActivity {

    private ImageView imIcon;
    private MyText tvApp;
    private int step = 0;
    private Handler handler;
    /**
     * Step 1 plays the entry animations (1800 ms), step 2 waits 300 ms, step 3
     * plays the exit animations (1000 ms), step 4 opens MainActivity. That is about 3.1 s in all.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            step++;
            if (step == 1) {
                startAnim(tvApp, Techniques.Landing, 1800);
                startAnim(imIcon, Techniques.FlipInX, 1800);
                // Each animated step returns after reposting, so it does not also schedule the 300
                // ms delay below.
                handler.postDelayed(runnable, 1800);
                return;
            } else if (step == 3) {
                startAnim(tvApp, Techniques.TakingOff, 1000);
                startAnim(imIcon, Techniques.FlipOutX, 1000);
                handler.postDelayed(runnable, 1000);
                return;
            } else if (step == 4) {
                startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                finish();
                // Step 4 does not repost, so step never goes past 4 and the chain ends here.
                return;
            }
            // Only step 2 reaches this line, giving the pause between the entry and exit
            // animations.
            handler.postDelayed(runnable, 300);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slpash);
        imIcon = findViewById(R.id.im_icon);
        tvApp = findViewById(R.id.tv_app);
        handler = new Handler();
        handler.post(runnable);
        startService(new Intent(this, ServiceLove.class));
    }

    private void startAnim(View v, Techniques techniques, int duration) {
        YoYo.with(techniques)
                .duration(duration)
                .playOn(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }
}
