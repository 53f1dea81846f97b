/*
 * Drives the main activity through the Drive and AppHost helpers to check four things: screen
 * switching by stroke and volume keys, that the chosen screen survives recreation and turning,
 * that portrait and landscape layouts are built apart, and that gauges are resized to the display.
 * Screens are read two ways: the ViewFlipper child index, which starts at 0, and the m_currScreen
 * field of the screen's last child, which starts at 1. So displayed child 1 is screen 2.
 * forgetSettings runs after each test so a stored screen or resize choice does not carry into the
 * next.
 */
package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import hu.brarivan.display.GroupElement;
import hu.brarivan.display.R;
import hu.brarivan.display.android.widgets.VemsGaugeArcBar;
import hu.brarivan.display.android.widgets.VemsGaugeDigital;
import hu.brarivan.display.android.widgets.VemsGaugeRound;
import hu.brarivan.display.android.widgets.VemsGraphWidget;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Switching screens and turning the display (J14, J26); resizing all gauges to the display (J25). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@After
	public void forgetSettings() throws Exception
	{
		AppHost.forgetSettings();
	}

	private static int shownScreen(Activity activity) throws Exception
	{
		// Reads m_currScreen by reflection from the last child of the current screen view; with
		// flipper child 1 shown, it gives 2.
		return (Integer) Drive.field(Drive.children(Drive.screen(activity)).get(Drive.screen(activity).getChildCount() - 1), "m_currScreen");
	}

	@Test
	public void flingAndVolumeKeysSwitchScreensTheScreenIsKeptAndTurningShowsThatLayout() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Activity main = controller.get();
		ViewFlipper flipper = main.findViewById(R.id.ViewFlipper);

		// a quick stroke from right to left over the rpm gauge: the next screen
		float[] p = Drive.at((View) Drive.gauge(main, VemsGaugeRound.class, "rpm"), 250, 100);
		// Three points each 100 px further left make the quick right-to-left stroke that shows the
		// next screen, taking the flipper from child 0 to child 1.
		Drive.stroke(main, p[0], p[1], p[0] - 100, p[1], p[0] - 200, p[1]);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(2, shownScreen(main));
		assertNotNull(Drive.gauge(main, VemsGaugeArcBar.class, "rpm"));
		assertNotNull(Drive.gauge(main, VemsGraphWidget.class, "throttle"));

		// VOLUME_UP moves one screen forward and VOLUME_DOWN one back, so the pair returns to
		// child 1 and screen 2.
		Drive.key(main, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(3, shownScreen(main));
		Drive.key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(2, shownScreen(main));

		// kept when the activity is created anew
		controller.recreate();
		main = controller.get();
		Drive.idle();
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.ViewFlipper)).getDisplayedChild());
		VemsGaugeArcBar portraitArc = Drive.gauge(main, VemsGaugeArcBar.class, "rpm");
		// The portrait row puts the arc at leftMargin 10; the landscape row below uses 5 and a
		// width of 280. That tells the two layouts apart.
		assertEquals(10, ((FrameLayout.LayoutParams) portraitArc.getLayoutParams()).leftMargin);

		// turned to landscape: the landscape rows of the same screen
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		Drive.idle();
		assertEquals(1, ((ViewFlipper) main.findViewById(R.id.ViewFlipper)).getDisplayedChild());
		VemsGaugeArcBar landscapeArc = Drive.gauge(main, VemsGaugeArcBar.class, "rpm");
		assertEquals(5, ((FrameLayout.LayoutParams) landscapeArc.getLayoutParams()).leftMargin);
		assertEquals(280, landscapeArc.getMeasuredWidth());
		assertEquals(2, shownScreen(main));

		// demo rpm now moves the landscape gauge only; the portrait one left the screen for good
		double before = (Double) Drive.field(portraitArc, "m_value");
		AppHost.run(main, 500);
		// A tolerance of 0 means the portrait gauge's value must not have changed at all during
		// the 500 ms of demo data.
		assertEquals(before, (Double) Drive.field(portraitArc, "m_value"), 0);
		assertNotEquals(before, (Double) Drive.field(landscapeArc, "m_value"), 0);
	}

	@Test
	public void anIndicatorBuiltForTheStatisticsScreenDrawsAnotherAndALandscapeWithoutRowsTurns() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		// under AIM the last screen has no Add area; switched to screen 1 the indicator draws one
		CurrentScreenIndicator indicator = new CurrentScreenIndicator(controller.get(), 480, 5, 5, null);
		indicator.setCurrentScreen(1);
		indicator.draw(new Canvas(Bitmap.createBitmap(480, 50, Bitmap.Config.ARGB_8888)));
		// After drawing on screen 1, a non-empty m_addIconRect shows the Add area was laid out.
		assertFalse(((RectF) Drive.field(indicator, "m_addIconRect")).isEmpty());

		// every landscape row deleted: turned, the screens are there, without gauges
		GaugeGroupsDB db = new GaugeGroupsDB(controller.get());
		db.open(VemsDeviceType.AIM, VemsProtocolType.AIM);
		for (Vector<GroupElement> page : db.getGauges(AimDisplayActivity.Orientation.LANDSCAPE).values())
		{
			for (GroupElement e : page)
			{
				db.deleteGauge(e);
			}
		}
		db.close();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		Drive.idle();
		assertTrue(Drive.gauges(controller.get()).isEmpty());
	}

	@Test
	public void yesToTheFirstStartQuestionResizesAllGaugesToTheDisplay() throws Exception
	{
		// 320x470 in landscape terms is 470x320; the layouts are stored for 800x480: min(470/800, 320/480)
		ActivityController<? extends Activity> controller = Drive.launch(true);
		assertResized(controller.get());

		controller.recreate();
		Drive.idle();
		assertResized(controller.get());
		// After the first answer, recreating the activity shows no AlertDialog.
		assertTrue("no question again", Drive.shown(AlertDialog.class).isEmpty());
	}

	@Test
	public void theResizeSettingResizesAllGaugesAfterNoToTheFirstStartQuestion() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		VemsGaugeRound rpm = Drive.gauge(controller.get(), VemsGaugeRound.class, "rpm");
		// Before any resize the rpm gauge keeps its stored 280 px width and 20 px margin.
		assertEquals(280, rpm.getMeasuredWidth());
		assertEquals(20, ((FrameLayout.LayoutParams) rpm.getLayoutParams()).leftMargin);

		Drive.setting(controller, "resize_all_gauges");
		assertResized(controller.get());
		// The setting is stored as false once the resize has run, so it does not resize again.
		assertFalse(SettingsManager.getBoolean("resize_all_gauges", true));

		// Recreating still gives the resized values, so the resize is stored and not only applied
		// to the views once.
		controller.recreate();
		Drive.idle();
		assertResized(controller.get());
	}

	private static void assertResized(Activity main)
	{
		VemsGaugeRound rpm = Drive.gauge(main, VemsGaugeRound.class, "rpm");
		VemsGaugeDigital battery = Drive.gauge(main, VemsGaugeDigital.class, "battery");
		FrameLayout.LayoutParams r = (FrameLayout.LayoutParams) rpm.getLayoutParams();
		FrameLayout.LayoutParams b = (FrameLayout.LayoutParams) battery.getLayoutParams();
		// With factor 0.5875, the rpm gauge's 20 px margin and 280 px width give 11.75 and 164.5,
		// which are kept as 11 and 164, so fractions are dropped.
		assertEquals("rpm x", 11, r.leftMargin);
		assertEquals("rpm size", 164, rpm.getMeasuredWidth());
		assertEquals("battery x,y", "23,167", b.leftMargin + "," + b.topMargin);
		assertEquals("battery size", "141x29", battery.getMeasuredWidth() + "x" + battery.getMeasuredHeight());
	}
}
