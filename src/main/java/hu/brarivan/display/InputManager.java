/*
 * Common interface for an input source that can be started and stopped and that exposes a Handler.
 */
package hu.brarivan.display;

import android.os.Handler;

public interface InputManager
{
	public abstract void start();
	public abstract void stop();
	public abstract Handler getHandler();
}
