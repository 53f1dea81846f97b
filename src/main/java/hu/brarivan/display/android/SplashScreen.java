package hu.brarivan.display.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import hu.brarivan.display.R;

/*************************************************************
 * This class creates a splash screen for start up
 *************************************************************/
public class SplashScreen extends Activity {
 
    protected volatile boolean _active = true;
    /**
     * Splash duration in milliseconds, counted in 100 ms ticks. 2500 means up to 25 sleeps.
     */
    protected int _splashTime = 2500;
    
    /** Called when the activity is first created. */ 
    @Override
    public void onCreate(Bundle icicle) {
    	// Removes the title bar
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);        
        // Must follow requestWindowFeature(), because window features cannot be requested once
        // content is set.
        setContentView(R.layout.splash);                 

        Thread splashThread = new Thread(){
            @Override
            public void run(){
                try {
                    int waited = 0;
                    // Splash screen pause time
                    while(_active && (waited < _splashTime)){
                        sleep(100);
                        // A touch clears _active, and the loop then exits on its next check
                        // instead of waiting out the full time.
                        if(_active)
                        {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs after the timeout, after a touch and after an interrupt, so the next
                    // activity is started unless back already closed the splash. It is launched by
                    // action string, so it needs a matching intent filter.
                    if (!isFinishing()) {
                        finish();
                        Intent intent = new Intent("hu.brarivan.display.AimDisplayActivity");
                        startActivity(intent);
                    }
                } 
            }
        };
        splashThread.start();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            _active = false;
        }
        // Consumes every touch event, not just ACTION_DOWN.
        return true;
    }
}
