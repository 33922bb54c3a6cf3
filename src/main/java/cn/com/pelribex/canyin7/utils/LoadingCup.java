/*
 * Animates a loading image by raising a ClipDrawable's level from a background thread. The worker
 * adds 100 to progress every 18 ms and posts message 0x123; the Handler then applies the current
 * progress on the thread that created the view. running and worker together act as the stop
 * signal, so a detach ends the old thread and a later attach starts a new one.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.pelribex.canyin7.R;

public class LoadingCup extends FrameLayout {

    private ClipDrawable progressDrawable;
    private int progress = 0;
    private volatile boolean running;
    private volatile Thread worker;
    private boolean stoppedByDetach;

    /**
     * The no-argument Handler binds to the creating thread's looper, and as a field initializer it
     * exists before initView starts the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x123) {
                // The message carries no value, so the level set is whatever progress holds when
                // the message is handled.
                progressDrawable.setLevel(progress);
            }
        }
    };

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            running = true;
            // The identity check ends an old thread once worker points elsewhere, even if running
            // was set true again before it noticed.
            while (running && worker == Thread.currentThread()) {
                handler.sendEmptyMessage(0x123);
                // Wraps the level: at 10000 the next step gives 10100, which is sent once, then
                // reset to 0 and raised to 100.
                if (progress > 10000) {
                    progress = 0;
                }
                progress += 100;
                try {
                    Thread.sleep(18);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public LoadingCup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LoadingCup(Context context) {
        this(context, null);
    }

    public LoadingCup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.loading_cup, null);
        addView(view);
        progressDrawable = (ClipDrawable) ((ImageView) findViewById(R.id.imgProgress)).getDrawable();
        // The worker is started here, and again on reattach if detaching stopped it.
        running = true;
        worker = new Thread(progressTask);
        worker.start();
    }

    /**
     * Stops the worker without sending a message, so the drawable keeps its last level; because
     * running is now false, a later detach and attach does not restart it.
     */
    public void reset() {
        progress = 0;
        running = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether the animation was active so onAttachedToWindow restarts only in that
        // case.
        stoppedByDetach = running;
        running = false;
        worker = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (stoppedByDetach) {
            stoppedByDetach = false;
            running = true;
            worker = new Thread(progressTask);
            worker.start();
        }
    }

}
