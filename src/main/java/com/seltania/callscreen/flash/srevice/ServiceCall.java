/*
 * Runs as a started service that watches the phone's call state and shows a full-screen call
 * overlay while a call rings. On ringing it fills in the caller's name, number and photo and adds
 * the overlay window. On idle, or after either button is tapped, it removes the window, and
 * isAdded keeps adds and removes paired. The background comes from ShareUntil: an empty GIF link
 * selects a MyKon effect named by the saved theme, otherwise the GIF file plays, and an
 * action_change_bg start command reloads it. The answer button fakes a headset key press, and the
 * decline button ends the call through TelephonyManager internals.
 */
package com.seltania.callscreen.flash.srevice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.seltania.callscreen.flash.R;
import com.seltania.callscreen.flash.custom.MyKon;
import com.seltania.callscreen.flash.until.OtherUntil;
import com.seltania.callscreen.flash.until.ShareUntil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Method;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ServiceCall extends Service implements View.OnClickListener{
    //~ Instance fields .......................................................................................

    private TelephonyManager telephonyManager;
    /**
     * Kept so that onDestroy can unregister the same listener.
     */
    private PhoneStateListener listener;
    private WindowManager manager;
    private WindowManager.LayoutParams params;

    private View viewCall;

    private GifImageView imGif;
    private MyKon myKon;
    private CircleImageView imPhoto;
    private TextView tvName;
    private TextView tvNum;
    private ImageView imOn;
    private ShareUntil shareUntil;
    /**
     * True while the overlay is attached to the WindowManager; adding an attached view again or
     * removing a detached one would throw.
     */
    private boolean isAdded;
    /**
     * Set in addView and stopped in removeView, which runs only after addView has set it.
     */
    private YoYo.YoYoString swing;


    //~ Methods ...............................................................................................

    @Nullable
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        isAdded = false;
        shareUntil = new ShareUntil(this);
        setListenerPhone();
        // initView must run before setBackground, which configures the views that initView
        // creates.
        initView();
        setBackground();
    }

    private void initView(){
        // khởi tạo view
        viewCall = LayoutInflater.from(this).inflate(R.layout.layout_call, null);
        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A system window type, so the overlay is drawn over other apps' windows.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.flags = 1000;
        params.format = PixelFormat.TRANSLUCENT;

        imGif = viewCall.findViewById(R.id.gif_view);
        myKon = viewCall.findViewById(R.id.my_kon);
        // Particles are 11 here, against the default of 5 that grid cells keep.
        myKon.setSize(11);
        imPhoto = viewCall.findViewById(R.id.im_photo);
        tvName = viewCall.findViewById(R.id.tv_name);
        tvNum = viewCall.findViewById(R.id.tv_num);
        imOn = viewCall.findViewById(R.id.im_on);
        imOn.setOnClickListener(this);
        ImageView imOff = viewCall.findViewById(R.id.im_off);
        imOff.setOnClickListener(this);

        // căn chỉnh lại view
        int height = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imPhoto.getLayoutParams();
        // The photo sits 2/9 of the screen height from the top, which is 426 px on a screen 1920
        // px tall.
        layoutParams.setMargins(0, 2*height/9, 0, 10);
        imPhoto.setLayoutParams(layoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // With START_STICKY the system may restart the service with a null intent, so the intent
        // is checked first.
        if(intent != null){
            // action change bg thì set lại background
            String action = intent.getAction();
            if(action != null && action.equals("action_change_bg")){
                setBackground();
            }
        }
        return Service.START_STICKY;
    }

    private void setListenerPhone(){
        // khởi tạo TeleponhyManager và bắt sự kiện gọi
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        listener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber){
                super.onCallStateChanged(state, incomingNumber);
                switch(state){
                    case TelephonyManager.CALL_STATE_RINGING:
                        // đổ chuông
                        String nameContact = OtherUntil.getContactName(ServiceCall.this, incomingNumber);
                        // With no contact match, the number takes the name line and the number
                        // line stays blank.
                        if(nameContact == null || nameContact.isEmpty()){
                            tvName.setText(incomingNumber);
                            tvNum.setText("");
                        } else{
                            tvName.setText(nameContact);
                            tvNum.setText(incomingNumber);
                        }
                        Bitmap bp = OtherUntil.retrieveContactPhoto(ServiceCall.this, incomingNumber);
                        imPhoto.setImageBitmap(bp);
                        addView();
                        break;
                    // removeView does nothing when no overlay is shown, so idle reports outside a
                    // ring change nothing.
                    case TelephonyManager.CALL_STATE_IDLE:
                        // từ chối hoặc kết thúc gọi
                        removeView();
                        break;
                }
            }

        };
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Does nothing while the overlay is already shown, so a second ringing report cannot add the
     * window twice; the answer button swings 5000 times, one second each.
     */
    private void addView(){
        if(!isAdded){
            isAdded = true;
            manager.addView(viewCall, params);
            // MyKon is visible only for effect themes, so GIF themes never start its loop.
            if(myKon.getVisibility() == View.VISIBLE){
                myKon.start();
            }
            // animation nút nhận cuộc gọi
            swing = YoYo.with(Techniques.Swing).repeat(5000).duration(1000).playOn(imOn);
        }
    }

    private void removeView(){
        if(isAdded){
            isAdded = false;
            // stop is skipped when MyKon is hidden, since its loop then ends on its own and clears
            // isStart.
            if(myKon.getVisibility() == View.VISIBLE){
                myKon.stop();
            }
            imOn.clearAnimation();
            // The swing runs on an animator, which clearAnimation does not stop.
            swing.stop(true);
            manager.removeView(viewCall);
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.im_on:
                acceptCall();
                break;
            case R.id.im_off:
                killCall(this);
                break;
        }
        // Both buttons close the overlay right away, whether or not the call action worked.
        removeView();
    }

    private void setBackground(){
        // link gif rỗng thì dùng MyKon làm hình nền
        if(shareUntil.getLink().isEmpty()){
            myKon.setVisibility(View.VISIBLE);
            imGif.setImageResource(R.drawable.im_bg);
            int width = getResources().getDisplayMetrics().widthPixels;
            myKon.setup(width, shareUntil.getNameTheme());
            // stop leaves the effect idle; addView starts it when the next call rings.
            myKon.stop();
        } else{
            myKon.setVisibility(View.GONE);
            try{
                // A GIF theme hides MyKon and plays the file at the saved path.
                GifDrawable drawable =new GifDrawable(shareUntil.getLink());
                imGif.setImageDrawable(drawable);
            } catch(IOException e){
                // có link gif lên khi xóa gif đó đi nếu mở service sẽ lỗi nên phải có chỗ bắt lỗi ở đây
                e.printStackTrace();
                imGif.setImageResource(R.drawable.im_bg);
            }
        }
    }

    /**
     * Ends the current call by reflecting on TelephonyManager's private getITelephony and calling
     * endCall on the object it returns; any reflection failure returns false instead of throwing.
     */
    private boolean killCall(Context context){
        try{
            // Get the boring old TelephonyManager
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            // Ignore that the method is supposed to be private
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // Invoke endCall()
            methodEndCall.invoke(telephonyInterface);

        } catch(Exception e){ // Many things can go wrong with reflection calls
            return false;
        }
        return true;
    }

    private void acceptCall(){
        // giả lập nhấn nút tai nghe để nhận cuộc gọi
        Intent intentWiredHeadset = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The broadcast carries an ACTION_UP headset-hook key event, and only receivers holding
        // CALL_PRIVILEGED get it.
        intentWiredHeadset.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent
                .KEYCODE_HEADSETHOOK));
        this.sendOrderedBroadcast(intentWiredHeadset, "android.permission.CALL_PRIVILEGED");
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Call-state callbacks are stopped before the overlay is removed.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        // An overlay still shown would stay on screen with nothing left to close it.
        removeView();
    }

}
