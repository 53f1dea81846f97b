package hu.brarivan.display.android;

import android.app.Activity;
import android.widget.TextView;

import hu.brarivan.display.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app as the phone's launcher does, prints the status line
 * and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Activity front = AppHost.launch(Long.getLong("runMs", 6000));
		TextView status = front.findViewById(R.id.app_status_text);
		TextView rate = front.findViewById(R.id.app_realtime_frequency_text);
		System.out.println("Screen: " + front.getClass().getSimpleName());
		System.out.println("Status: " + (status == null ? "-" : status.getText()) + "  " + (rate == null ? "" : rate.getText()));
		AppHost.screenshot(front, "target/start.png");
		System.out.println("Window: target/start.png");
	}
}
