/*
 * Runs a repeating konfetti effect inside a RelativeLayout. setup gives the cell width and an
 * effect name, and start posts a runnable that fires the effect and reposts itself. The loop ends
 * on stop, on detaching from the window, or when the view is no longer visible. The isStart flag
 * keeps at most one runnable queued, so repeated start calls don't speed the effect up.
 */
package com.seltania.callscreen.flash.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.seltania.callscreen.flash.until.OtherUntil;

import nl.dionsegijn.konfetti.KonfettiView;

public class MyKon extends RelativeLayout{

    private KonfettiView konfettiView;

    private String mode;
    private int width;
    private int size;

    private Handler handler;
    private boolean isStart;


    public MyKon(Context context){
        super(context);
        init();
    }

    public MyKon(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public MyKon(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Particle size defaults to 5, and setSize changes it for later bursts.
        size = 5;
        isStart = false;
        // The Handler is bound to the thread that builds the view, normally the UI thread.
        handler = new Handler();
        konfettiView = new KonfettiView(getContext());
        addView(konfettiView);
    }


    public void setup(int width, String mode){
        this.width = width;
        this.mode = mode;
    }


    public void setSize(int size){
        this.size = size;
    }

    public void start(){
        if(!isStart){
            isStart = true;
            handler.post(runnable);
        }
    }

    public void stop(){
        if(isStart){
            isStart = false;
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        // A detached view stays VISIBLE, so the loop would otherwise repost itself forever.
        stop();
        super.onDetachedFromWindow();
    }

    private Runnable runnable = new Runnable(){
        @Override
        public void run(){
            if(MyKon.this.getVisibility() == View.VISIBLE){
                // mode must be set by setup before start, because a switch on a null string throws
                // NullPointerException.
                switch(mode){
                    case "hinhnon":
                        // Bursts start at the cell's horizontal center and 320/360 of its width
                        // down; for a width of 495 that is (247, 440).
                        OtherUntil.hinhNon(konfettiView, width/2, width*320/360, size);
                        handler.postDelayed(this, 4000);
                        break;
                    case "hoaroi":
                        OtherUntil.hoaRoi(konfettiView, size);
                        handler.postDelayed(this, 5000);
                        break;
                    default:
                        OtherUntil.phaoHoa(konfettiView, width/2, width*320/360, size);
                        handler.postDelayed(this, 3000);
                        break;
                }
            } else{
                // Once the view is hidden, the loop does not repost and clears isStart, so a later
                // start can run it again.
                isStart = false;
            }
        }
    };
}
