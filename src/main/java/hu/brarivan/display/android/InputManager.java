/*
 * Start, stop and Handler access for an input source.
 */
package hu.brarivan.display.android;

import android.os.Handler;

public interface InputManager {
	void start();
	void stop();
	Handler getHandler();
}
