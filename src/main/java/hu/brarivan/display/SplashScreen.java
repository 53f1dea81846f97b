/*
 * Shows the splash layout, then a background thread waits up to _splashTime ms in steps of 100 ms.
 * After that it closes this activity and starts the one named by the action
 * "hu.brarivan.display.AimDisplayActivity". Touching the screen clears _active, which ends the
 * wait at the next step.
 */
package hu.brarivan.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

public class SplashScreen extends Activity {
    /**
     * Written on the UI thread in onTouchEvent and read by the waiting thread; volatile makes that
     * write visible to the loop.
     */
    protected volatile boolean _active = true;
    protected int _splashTime = 2500; // time to display the splash screen in ms

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // hiding the screen title specific to the activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// calling super
    	super.onCreate(savedInstanceState);
    	
        // specifying the layout
        setContentView(R.layout.splash);
        
        // thread for displaying the SplashScreen
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // With 2500 ms the loop runs at most 25 sleeps of 100 ms, and it stops after
                    // the first sleep that follows a touch.
                    while(_active && (waited < _splashTime)) {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs from finally, so the next screen starts both after a normal wait and
                    // after an interruption.
                    finish();
                    startActivity((new Intent("hu.brarivan.display.AimDisplayActivity")));
                }
            }
        };
        splashTread.start();

    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            _active = false;
        }
        // Returns true for every touch event, so all of them are consumed here.
        return true;
    }
}
