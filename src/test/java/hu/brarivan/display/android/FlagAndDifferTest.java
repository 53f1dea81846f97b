package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import hu.brarivan.display.AimPacket;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;
import hu.brarivan.display.android.widgets.VemsFlagViewer;
import hu.brarivan.display.android.widgets.VemsGaugeDiffer;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Flag viewers fed by AIM channel 125 and by trigger-frame realtime data, and the differ gauge with
 * its profiles. Input is off (communication disabled), so only the messages handed on here reach
 * the gauges; pictures go to target/flags_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlagAndDifferTest
{
	static final int OK_GREEN = Color.parseColor("#006400");
	static final int WARNING_RED = Color.parseColor("#FF0000");

	static Activity launchWithoutInput(String device, String protocol) throws Exception
	{
		AppHost.preferences().edit().putString("device", device).putString("protocol", protocol)
				.putBoolean("communication_enabled", false).commit();
		return Gauges.launch();
	}

	/** Share of the flag's face in its state's background colour. */
	static double background(GaugeBase flag, int color)
	{
		android.graphics.Bitmap face = Gauges.draw((android.view.View) flag);
		return Gauges.pixels(face, color) / (double) (face.getWidth() * face.getHeight());
	}

	/** A realtime payload with the engine status byte (offset 2), EGO ADC (10) and lambda target ADC (40). */
	static int[] realtimeData(int engine, int egoADC, int latgtADC)
	{
		int[] data = new int[96];
		data[2] = engine;
		data[10] = egoADC;
		data[40] = latgtADC;
		return data;
	}

	@Test
	public void aimFlagShowsTheStateOfItsBitInChannel125() throws Exception
	{
		Activity front = launchWithoutInput("aim", "aim");
		GaugeBase flag = StartTest.gaugesShown(front).get("isWarningLight");
		assertTrue(flag instanceof VemsFlagViewer);

		// isWarningLight is bit 0 of the errors word; other bits leave it in state 0 ("OK", green)
		Gauges.handOn(front, 301, AimPacket.createPacket(125, 0x0009));
		assertTrue(background(flag, WARNING_RED) > 0.5);
		AppHost.screenshot(front, "target/flags_aim_warning.png");
		Gauges.handOn(front, 301, AimPacket.createPacket(125, 0x0008));
		assertTrue(background(flag, OK_GREEN) > 0.5);

		// renamed in the database, the flag is known by its new name only after a reload
		FlagManager flags = (FlagManager) Drive.field(front, "m_flagMgr");
		assertEquals("[Warning light]", flags.getFlagNames().toString());
		((GaugeDescMgr) Drive.field(front, "m_gdMgr")).getDatabase().execSQL("UPDATE flags SET title = 'Warning lamp'");
		flags.reload();
		assertEquals("[Warning lamp]", flags.getFlagNames().toString());
		assertEquals("", flags.getSymbolName("Warning light"));
	}

	@Test
	public void triggerFrameFlagAndDifferFollowRealtimeFrames() throws Exception
	{
		Gauges.addGauge(VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME, 1, "digital", "charge_temp", "Air temp Metric", 40, 380, 240, 50, "Silver");
		Activity front = launchWithoutInput("v3", "trigger_frame");
		GaugeBase flag = StartTest.gaugesShown(front).get("isWarningLight");

		// engine status bit 3 is the warning light
		Gauges.handOn(front, 401, Gauges.realtime(realtimeData(8, 164, 56)));
		assertTrue(background(flag, WARNING_RED) > 0.5);
		// charge temperature: byte 41 halved, less 60, so 160 is 20
		int[] data = realtimeData(0, 164, 56);
		data[41] = 160;
		Gauges.handOn(front, 401, Gauges.realtime(data));
		assertTrue(background(flag, OK_GREEN) > 0.5);
		assertEquals(20, StartTest.value(StartTest.gaugesShown(front).get("charge_temp")), 1e-9);

		Gauges.nextScreen(front);
		GaugeBase differ = StartTest.gaugesShown(front).get("lambda");
		assertTrue(differ instanceof VemsGaugeDiffer);
		// EGO ADC 211 is lambda 1.10; target ADC 56 is 256 / 256 = 1.00
		Gauges.handOn(front, 401, Gauges.realtime(realtimeData(0, 211, 56)));
		AppHost.run(front, 200);
		AppHost.screenshot(front, "target/flags_differ.png");
		Field values = VemsGaugeDiffer.class.getDeclaredField("m_values");
		values.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, Double> shown = (Map<String, Double>) values.get(differ);
		assertEquals(1.10, shown.get("lambda"), 1e-9);
		assertEquals(1.00, shown.get("lambdatarget"), 1e-9);

		// symbols set through the multiple-symbol interface get their own rows and values
		VemsGaugeDiffer gauge = (VemsGaugeDiffer) differ;
		gauge.setSymbols(List.of("rpm"));
		gauge.update(new HashMap<>());
		android.graphics.Bitmap frameOnly = Gauges.draw(gauge);
		gauge.update(new HashMap<>(Map.of("rpm", 3000.0)));
		assertTrue(!Gauges.draw(gauge).sameAs(frameOnly));
	}

	@Test
	public void addDialogOffersTheDifferProfiles() throws Exception
	{
		Activity front = launchWithoutInput("v3", "trigger_frame");
		ViewFlipper flipper = front.findViewById(R.id.ViewFlipper);
		ViewGroup screen = (ViewGroup) flipper.getCurrentView();
		CurrentScreenIndicator indicator = null;
		for (int i = 0; i < screen.getChildCount(); i++)
		{
			if (screen.getChildAt(i) instanceof CurrentScreenIndicator)
			{
				indicator = (CurrentScreenIndicator) screen.getChildAt(i);
			}
		}
		// a tap on "Add new" at the indicator's bottom left, whose place is set when it is drawn
		AppHost.screenshot(front, "target/flags_add.png");
		long now = SystemClock.uptimeMillis();
		indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, indicator.getHeight() - 20, 0));
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddGaugeDialog);

		SpinnerExt type = dialog.findViewById(R.id.addnewgaugetype);
		SpinnerExt symbol = dialog.findViewById(R.id.addnewgaugechannel);
		assertTrue(type.selectItem("Differ"));
		ShadowLooper.idleMainLooper();
		List<String> offered = new ArrayList<>();
		for (int i = 0; i < symbol.getCount(); i++)
		{
			offered.add((String) symbol.getItemAtPosition(i));
		}
		assertEquals(List.of("Lambda"), offered);
	}
}
