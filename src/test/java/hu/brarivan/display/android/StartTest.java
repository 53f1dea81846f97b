/*
 * Checks that the splash hands over to the main activity with its demo gauges, that BACK on the
 * splash leaves the app, and that demo packets change gauge values within their ranges.
 * gaugesShown() maps the gauges of the flipper's current screen by symbol name, and value() reads
 * a gauge's m_value by reflection. SettingsTest and Table3DTest use gaugesShown() as well.
 */
package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;
import hu.brarivan.display.android.widgets.VemsFlagViewer;
import hu.brarivan.display.android.widgets.VemsGaugeDigital;
import hu.brarivan.display.android.widgets.VemsGaugeRound;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/** The gauges of the screen in front, by symbol name. */
	static Map<String, GaugeBase> gaugesShown(Activity activity)
	{
		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper);
		ViewGroup screen = (ViewGroup) flipper.getCurrentView();
		Map<String, GaugeBase> gauges = new HashMap<>();
		for (int i = 0; i < screen.getChildCount(); i++)
		{
			if (screen.getChildAt(i) instanceof GaugeBase)
			{
				GaugeBase gauge = (GaugeBase) screen.getChildAt(i);
				// Keyed by symbol name; if two gauges share a name, the later child replaces the
				// earlier.
				gauges.put(gauge.getSymbolName(), gauge);
			}
		}
		return gauges;
	}

	static double value(GaugeBase gauge) throws Exception
	{
		// getDeclaredField looks only in the gauge's own class, so m_value must be declared there
		// and not in a superclass, or NoSuchFieldException is thrown.
		Field value = gauge.getClass().getDeclaredField("m_value");
		value.setAccessible(true);
		return value.getDouble(gauge);
	}

	@Test
	public void splashHandsOverToTheMainScreenWithItsGauges() throws Exception
	{
		Activity front = AppHost.launch(3500);

		assertTrue(front instanceof AimDisplayActivity);
		TextView status = front.findViewById(R.id.app_status_text);
		assertEquals(front.getString(R.string.app_status_demo), status.getText().toString());
		Map<String, GaugeBase> gauges = gaugesShown(front);
		assertTrue(gauges.get("rpm") instanceof VemsGaugeRound);
		assertTrue(gauges.get("battery") instanceof VemsGaugeDigital);
		assertTrue(gauges.get("isWarningLight") instanceof VemsFlagViewer);
	}

	@Test
	public void backOnTheSplashLeavesTheApp() throws Exception
	{
		Activity splash = AppHost.launch(0);
		splash.onBackPressed();
		// After BACK the splash is still the front activity 3000 ms later, so it never handed over
		// to the main screen.
		assertEquals(splash, AppHost.run(splash, 3000));
	}

	@Test
	public void demoPacketsMoveTheGauges() throws Exception
	{
		Activity front = AppHost.launch(3500);
		Map<String, GaugeBase> gauges = gaugesShown(front);

		double rpm = value(gauges.get("rpm"));
		double battery = value(gauges.get("battery"));
		AppHost.run(front, 500);
		double laterRpm = value(gauges.get("rpm"));

		// rpm ramps by 40 between 0 and 8000; battery is random 1175..1225 scaled by 1/100
		for (double r : new double[] { rpm, laterRpm })
		{
			assertTrue(r >= 0 && r <= 8000);
			// The remainder by 40 must be 0 within 1e-9, for example 3120 but not 3130.
			assertEquals(0, r % 40, 1e-9);
		}
		assertNotEquals(rpm, laterRpm, 1e-9);
		assertTrue(battery >= 11.75 && battery < 12.25);
		// battery times 100 must be a whole number, for example 11.87 gives 1187, matching a raw
		// value divided by 100.
		assertEquals(0, Math.round(battery * 100) - battery * 100, 1e-6);
	}
}
