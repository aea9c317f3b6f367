/*
 * Shows a full-screen preview of one theme and, when the apply button is tapped, saves that theme
 * as the chosen one and tells the call service to change the background. onNewIntent decodes the
 * "data" extra into itemTheme, and onCreate runs it before initView and loadData because loadData
 * reads that field. Mode 2 themes are drawn by the MyKon view over a default background. Other
 * themes show a local GIF directly or, when a thumbnail is set, show the thumbnail while
 * DownloadGif fetches the GIF and reports its saved path. pathGifApply holds the path that onClick
 * stores: it is empty for mode 2 and stays null until a download's callback sets it.
 */
package com.seltania.callscreen.flash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltania.callscreen.flash.asysn.DownloadGif;
import com.seltania.callscreen.flash.custom.MyKon;
import com.seltania.callscreen.flash.item.ItemTheme;
import com.seltania.callscreen.flash.srevice.ServiceCall;
import com.seltania.callscreen.flash.until.ShareUntil;

import java.io.IOException;
import java.lang.reflect.Type;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivityCall extends AppCompatActivity implements View.OnClickListener {

    private MyKon myKon;
    private GifImageView gifImageView;
    // link anh
    private String pathGifApply;
    private ShareUntil shareUntil;
    private RelativeLayout rlDown;
    private TextView tvDown;

    private ItemTheme itemTheme;
    private InterstitialAd mAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_call);
        // Called directly so the launch intent is parsed the same way as any later intent, before
        // loadData needs itemTheme.
        onNewIntent(getIntent());
        initView();
        loadData();
        mAd = new InterstitialAd(this);
        mAd.setAdUnitId(getResources().getString(R.string.fu));
        mAd.loadAd(new AdRequest.Builder().build());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String str = intent.getStringExtra("data");
            Type type = new TypeToken<ItemTheme>() {
            }.getType();
            // Gson returns null for a null or empty string, so a missing extra ends in finish().
            itemTheme = new Gson().fromJson(str, type);
            if (itemTheme == null) finish();
        } else {
            finish();
        }
    }

    private void initView() {
        gifImageView = findViewById(R.id.gif_view);
        myKon = findViewById(R.id.my_kon);
        myKon.setSize(11);
        findViewById(R.id.tv_apply).setOnClickListener(this);
        ImageView imPhoto = findViewById(R.id.im_photo);
        // set kich thuoc
        int height = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams pramsIm = (RelativeLayout.LayoutParams) imPhoto.getLayoutParams();
        // The top margin is two ninths of the screen height. For example, a 1800 px tall screen
        // gives a 400 px top margin and a 10 px bottom margin.
        pramsIm.setMargins(0, 2 * height / 9, 0, 10);
        imPhoto.setLayoutParams(pramsIm);
        rlDown = findViewById(R.id.rl_download);
        tvDown = findViewById(R.id.tv_down);
        // Returning true consumes every touch on the download overlay, so taps do not reach the
        // views beneath it while a download is shown.
        rlDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

    }

    private void loadData() {
        shareUntil = new ShareUntil(this);
        // thu muc chua file tai ve
        String path = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.theme";
        // MainActivity gives mode 2 to its built-in asset entries. These have no GIF, so the
        // stored path is empty.
        if (itemTheme.getMode() == 2) {
            pathGifApply = "";
            // load default image cho hieu ung nen
            gifImageView.setImageResource(R.drawable.im_bg);
            myKon.setup(getResources().getDisplayMetrics().widthPixels, itemTheme.getName());
        } else {
            myKon.setVisibility(View.GONE);
            // An empty thumbnail is what MainActivity gives files found in the theme folder, so
            // the link is already a local file path.
            if (itemTheme.getThumb().isEmpty()) {
                // hien thi anh that
                pathGifApply = itemTheme.getLink();
                try {
                    GifDrawable gifDrawable = new GifDrawable(itemTheme.getLink());
                    gifImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else {
                // Set as soon as the download starts, so MainActivity reloads its list when this
                // screen closes, even if the user leaves without applying.
                setResult(RESULT_OK);
                // set anh thumb cho imagview
                Glide.with(this)
                        .load(itemTheme.getThumb())
                        .into(gifImageView);
                rlDown.setVisibility(View.VISIBLE);
                tvDown.setText("0%");
                // The callback hides the overlay, resets the progress text, swaps the thumbnail
                // for the downloaded GIF and records its path for onClick.
                new DownloadGif().download(this, itemTheme.getLink(), path, itemTheme.getName(), tvDown, new DownloadGif.DownloadResult() {
                    @Override
                    public void result(String linkGif) {
                        pathGifApply = linkGif;
                        rlDown.setVisibility(View.GONE);
                        tvDown.setText("0%");
                        try {
                            GifDrawable gifDrawable = new GifDrawable(pathGifApply);
                            gifImageView.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MyKon is hidden for every mode other than 2, so its animation is paused and resumed only
        // for built-in themes.
        if (myKon.getVisibility() == View.VISIBLE) {
            myKon.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myKon.getVisibility() == View.VISIBLE) {
            myKon.start();
        }
    }


    /**
     * The ad is shown only if it has loaded, and the screen finishes either way. The stored name
     * and path are what MainActivity reads to mark the chosen theme.
     */
    @Override
    public void onClick(View view) {
        if (mAd != null && mAd.isLoaded()) {
            mAd.show();
        }
        Intent intent = new Intent(ActivityCall.this, ServiceCall.class);
        intent.setAction("action_change_bg");
        startService(intent);
        setResult(RESULT_OK);
        shareUntil.putNameTheme(itemTheme.getName());
        shareUntil.putLink(pathGifApply);
        finish();
    }

}
