/*
 * Robolectric tests that drive the main screen's gauge editing the way a user would, through the
 * indicator tap, context menus and dialogs, and then recreate the activity to check that each
 * change was stored. Each test launches with Drive.launch(false), finds the open dialog with
 * Drive.shown, fills it in, and presses its button. It then reads placement from the gauge's
 * FrameLayout margins, size from its measured width and height, and inner state such as m_gd,
 * m_theme and the peak fields through Drive.field. refreshOn reads the dispatcher's
 * mRefreshEnabled flag, so the tests can check that an open dialog pauses updates and that closing
 * it turns them back on. AppHost.forgetSettings runs after every test.
 */
package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import hu.brarivan.display.ColoredArea;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.R;
import hu.brarivan.display.ThemeSilver;
import hu.brarivan.display.android.widgets.VemsFlagViewer;
import hu.brarivan.display.android.widgets.VemsGaugeArcBar;
import hu.brarivan.display.android.widgets.VemsGaugeDigital;
import hu.brarivan.display.android.widgets.VemsGaugeRound;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The editing jobs of the main screen's gauges (J15-J18, J20-J24), each saved across a new activity. */
@RunWith(RobolectricTestRunner.class)
public class GaugeEditTest
{
	@After
	public void forgetSettings() throws Exception
	{
		AppHost.forgetSettings();
	}

	/**
	 * Idles the main looper, then scans the adapter's positions and selects the first item equal
	 * to the given string, comparing with equals on the adapter's item object. It idles again so
	 * selection listeners run before the caller continues. If no position matches, the
	 * AssertionError names the missing item, so a renamed menu entry fails here rather than later.
	 */
	static void choose(Spinner spinner, String item)
	{
		Drive.idle();
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (spinner.getItemAtPosition(i).equals(item))
			{
				spinner.setSelection(i);
				Drive.idle();
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	private static void type(android.app.Dialog dialog, int id, String text)
	{
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Casts the gauge to View and its layout params to FrameLayout.LayoutParams, so it only works
	 * for gauges placed in a FrameLayout. leftMargin and topMargin are read as the gauge's x and
	 * y.
	 */
	private static FrameLayout.LayoutParams place(Object gauge)
	{
		return (FrameLayout.LayoutParams) ((View) gauge).getLayoutParams();
	}

	/**
	 * Goes through two reflective reads, first the activity's m_dispatcher and then that object's
	 * mRefreshEnabled, unboxed to a boolean.
	 */
	private static boolean refreshOn(Activity main) throws Exception
	{
		return (Boolean) Drive.field(Drive.field(main, "m_dispatcher"), "mRefreshEnabled");
	}

	@Test
	public void addAreaOpensOneDialogWhoseOkStoresTheGaugeAndACancelOutsideLetsUpdatesOn() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Activity main = controller.get();

		// The indicator tap opens exactly one Add dialog, and updates stay paused while it is
		// shown.
		Drive.tapIndicator(main, true);
		List<AddGaugeDialog> dialogs = Drive.shown(AddGaugeDialog.class);
		assertEquals(1, dialogs.size());
		assertFalse(refreshOn(main));
		Drive.touchOutside(dialogs.get(0));
		assertTrue(Drive.shown(AddGaugeDialog.class).isEmpty());
		assertTrue(refreshOn(main));
		// The outside touch cancels without adding anything, so the launch layout's three gauges
		// remain.
		assertEquals(3, Drive.gauges(main).size());

		Drive.tapIndicator(main, true);
		AddGaugeDialog add = Drive.shown(AddGaugeDialog.class).get(0);
		assertEquals("Round", ((Spinner) add.findViewById(R.id.addnewgaugetype)).getSelectedItem());
		choose((Spinner) add.findViewById(R.id.addnewgaugechannel), "Battery");
		add.findViewById(R.id.addnewgaugeok).performClick();
		Drive.idle();
		assertTrue(refreshOn(main));
		// The new gauge is found by its class and its descriptor "battery". It lands with left
		// margin 0 and a measured width of 240.
		VemsGaugeRound added = Drive.gauge(main, VemsGaugeRound.class, "battery");
		assertEquals("battery", added.getGaugeDescr());
		assertEquals(0, place(added).leftMargin);
		assertEquals(240, added.getMeasuredWidth());

		controller.recreate();
		Drive.idle();
		added = Drive.gauge(controller.get(), VemsGaugeRound.class, "battery");
		assertEquals("battery", added.getGaugeDescr());
		assertEquals(240, added.getMeasuredWidth());
		// After the recreate, the count is the three launch gauges plus the added one.
		assertEquals(4, Drive.gauges(controller.get()).size());
	}

	@Test
	public void gaugeSettingsSetSizePositionAndTheme() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Drive.menu((View) Drive.gauge(controller.get(), VemsGaugeRound.class, "rpm"), "Change gauge settings");
		GaugePropertiesDlg dialog = Drive.shown(GaugePropertiesDlg.class).get(0);
		type(dialog, R.id.width, "28");
		// The dialog is typed to "28" and then to "280". The height check below only passes if the
		// retyped stored width brings back the stored height.
		type(dialog, R.id.width, "280");
		assertEquals("retyped to the stored width, the stored height", "280", ((EditText) dialog.findViewById(R.id.height)).getText().toString());
		type(dialog, R.id.width, "200");
		assertEquals("a round gauge's height follows its width", "200", ((EditText) dialog.findViewById(R.id.height)).getText().toString());
		type(dialog, R.id.position_x, "10");
		type(dialog, R.id.position_y, "5");
		choose((Spinner) dialog.findViewById(R.id.theme), "Silver");
		dialog.findViewById(R.id.ok).performClick();
		Drive.idle();

		// The first pass checks the live activity and ends with a recreate. The second pass checks
		// the recreated activity, so position 10,5, size 200x200 and the Silver theme must all
		// survive a reload.
		for (int i = 0; i < 2; i++)
		{
			VemsGaugeRound rpm = Drive.gauge(controller.get(), VemsGaugeRound.class, "rpm");
			assertEquals("10,5", place(rpm).leftMargin + "," + place(rpm).topMargin);
			assertEquals("200x200", rpm.getMeasuredWidth() + "x" + rpm.getMeasuredHeight());
			assertTrue(Drive.field(rpm, "m_theme") instanceof ThemeSilver);
			controller.recreate();
			Drive.idle();
		}
	}

	@Test
	public void changedSymbolIsShownAndKept() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Activity main = controller.get();
		VemsGaugeRound gauge = Drive.gauge(main, VemsGaugeRound.class, "rpm");
		// a touch outside leaves the gauge as it was, with updates on
		Drive.menu(gauge, "Change symbol");
		SymbolChooserDialog dialog = Drive.shown(SymbolChooserDialog.class).get(0);
		assertFalse(refreshOn(main));
		Drive.touchOutside(dialog);
		assertFalse(dialog.isShowing());
		assertTrue(refreshOn(main));
		assertEquals("rpm", gauge.getSymbolName());

		Drive.menu(gauge, "Change symbol");
		dialog = Drive.shown(SymbolChooserDialog.class).get(0);
		assertEquals("RPM", ((Spinner) dialog.findViewById(R.id.symbol)).getSelectedItem());
		choose((Spinner) dialog.findViewById(R.id.symbol), "Throttle");
		dialog.findViewById(R.id.ok).performClick();
		Drive.idle();

		assertEquals("throttle", gauge.getSymbolName());
		assertEquals("throttle", gauge.getGaugeDescr());
		// After 500 ms of running, the gauge must show a throttle value in 0..100, which proves
		// the new symbol is fed live.
		AppHost.run(main, 500);
		double throttle = StartTest.value(gauge);
		assertTrue(throttle >= 0 && throttle <= 100);

		controller.recreate();
		Drive.idle();
		// The changed gauge is taken as the first in the list after the recreate, and no round
		// gauge with the rpm descriptor may remain.
		gauge = (VemsGaugeRound) Drive.gauges(controller.get()).get(0);
		assertEquals("throttle", gauge.getSymbolName());
		assertEquals("throttle", gauge.getGaugeDescr());
		assertNull(Drive.gauge(controller.get(), VemsGaugeRound.class, "rpm"));

		// a symbol that no gauge shows yet takes the first descriptor of its type, as Add gives it
		Drive.menu(gauge, "Change symbol");
		dialog = Drive.shown(SymbolChooserDialog.class).get(0);
		choose((Spinner) dialog.findViewById(R.id.symbol), "Acceleration");
		dialog.findViewById(R.id.ok).performClick();
		Drive.idle();
		assertEquals("acceleration", gauge.getGaugeDescr());
		// Acceleration brings its own unit with the descriptor, not the tachometer's.
		assertEquals("m/s\u00b2", ((GaugeDescr) Drive.field(gauge, "m_gd")).unit);
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
	public void descriptorEditsAreSavedAndRedrawEveryGaugeOfThatDescriptor() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Activity main = controller.get();
		// The descriptor editor opened from the rpm gauge shows the descriptor named "tachometer".
		Drive.menu((View) Drive.gauge(main, VemsGaugeRound.class, "rpm"), "Edit descriptor");
		GaugeDescriptorEditor editor = Drive.shown(GaugeDescriptorEditor.class).get(0);
		TabHost tabs = editor.findViewById(android.R.id.tabhost);

		assertEquals("tachometer", ((EditText) editor.findViewById(R.id.name)).getText().toString());
		type(editor, R.id.min, "500");
		type(editor, R.id.max, "9000");
		type(editor, R.id.title, "Engine");

		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(1, tabs.getCurrentTab());
		((SeekBar) editor.findViewById(R.id.value_text_height_seek_bar)).setProgress(30);
		((SeekBar) editor.findViewById(R.id.tick_minor_division_seek_bar)).setProgress(4);
		((SeekBar) editor.findViewById(R.id.tick_major_division_seek_bar)).setProgress(9);
		// The seek bar's progress 30 appears as "30" beside it. The stored ValueTextHeight is
		// 0.30, which assertTachometer checks, so the progress is kept divided by 100.
		assertEquals("30", ((android.widget.TextView) editor.findViewById(R.id.value_text_height_text_view)).getText().toString());

		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		LinearLayout areas = editor.findViewById(R.id.colored_areas_layout);
		// Area lines come first and the Add button sits last.
		assertEquals("two stored areas and the Add button", 3, areas.getChildCount());
		// delete the first (warning 6500..7000), add one and make it inactive 0..1000
		((ViewGroup) areas.getChildAt(0)).findViewById(R.id.delete).performClick();
		editor.findViewById(R.id.add).performClick();
		Drive.idle();
		// After the delete, index 0 holds the remaining stored danger area. The new line Add made
		// therefore sits at index 1, before the button.
		ViewGroup line = (ViewGroup) areas.getChildAt(1);
		((EditText) line.findViewById(R.id.min)).setText("0");
		((EditText) line.findViewById(R.id.max)).setText("1000");
		choose((Spinner) line.findViewById(R.id.color), "inactive");
		editor.findViewById(R.id.ok).performClick();
		Drive.idle();

		assertTachometer((GaugeDescr) Drive.field(Drive.gauge(main, VemsGaugeRound.class, "rpm"), "m_gd"));
		// the arcbar on screen 2 uses the same descriptor
		ViewGroup second = (ViewGroup) ((ViewFlipper) main.findViewById(R.id.ViewFlipper)).getChildAt(1);
		// Only arc bars among screen 2's children are checked. Each must carry the edited
		// descriptor without having been edited itself.
		for (View v : Drive.children(second))
		{
			if (v instanceof VemsGaugeArcBar)
			{
				assertTachometer((GaugeDescr) Drive.field(v, "m_gd"));
			}
		}

		controller.recreate();
		Drive.idle();
		assertTachometer((GaugeDescr) Drive.field(Drive.gauge(controller.get(), VemsGaugeRound.class, "rpm"), "m_gd"));
	}

	/**
	 * Holds every edit made in the descriptor editor, whichever gauge or activity the descriptor
	 * came from. lo and hi must match exactly, and ValueTextHeight must be within 1e-6.
	 */
	private static void assertTachometer(GaugeDescr gd)
	{
		assertEquals(500, gd.lo, 0);
		assertEquals(9000, gd.hi, 0);
		assertEquals("Engine", gd.CustomSymbolTitle);
		assertEquals(0.30, gd.ValueTextHeight, 1e-6);
		assertEquals(4, gd.MinorDiv);
		assertEquals(9, gd.MajorDiv);
		// labels 0.5 to 9.0 in steps of 8.5 / 9, shown without decimals
		assertEquals("[1, 1, 2, 3, 4, 5, 6, 7, 8, 9]", gd.GaugeNumbers.toString());
		// Each area is written as "colorname min-max;", with the doubles printed by append, for
		// example "danger 7000.0-8000.0;".
		StringBuilder areas = new StringBuilder();
		for (ColoredArea a : gd.ColoredAreas)
		{
			areas.append(a.colorname).append(' ').append(a.minvalue).append('-').append(a.maxvalue).append(';');
		}
		// The deleted warning area is gone, the stored danger area stays first, and the new
		// inactive area follows in the order the lines were left.
		assertEquals("danger 7000.0-8000.0;inactive 0.0-1000.0;", areas.toString());
	}

	@Test
	public void deleteMoveAndDuplicateAreSaved() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Activity main = controller.get();

		// The menu delete removes the warning light at once, and after the recreate it must stay
		// absent.
		Drive.menu((View) Drive.gauge(main, VemsFlagViewer.class, "isWarningLight"), "Delete gauge");
		assertNull(Drive.gauge(main, VemsFlagViewer.class, "isWarningLight"));

		// once after "Enable move": from (40,285) by (+30,+40); a second drag does nothing
		VemsGaugeDigital battery = Drive.gauge(main, VemsGaugeDigital.class, "battery");
		Drive.menu(battery, "Enable move");
		float[] p = Drive.at(battery, 100, 20);
		Drive.stroke(main, p[0], p[1], p[0] + 15, p[1] + 20, p[0] + 30, p[1] + 40);
		assertEquals("70,325", place(battery).leftMargin + "," + place(battery).topMargin);
		p = Drive.at(battery, 100, 20);
		Drive.stroke(main, p[0], p[1], p[0] + 15, p[1] + 20, p[0] + 30, p[1] + 40);
		assertEquals("70,325", place(battery).leftMargin + "," + place(battery).topMargin);

		// copies below (70,375) and above (70,275) fit on the 320x470 display
		Drive.menu(battery, "Duplicate to...", "Bottom");
		Drive.menu(battery, "Duplicate to...", "Top");
		// The order is the original, then the Bottom copy, then the Top copy, as batteries walks
		// the gauge list.
		assertEquals("70,325 70,375 70,275", batteries(main));

		// edit mode: any gauge drags
		Drive.setting(controller, "editmode");
		VemsGaugeRound rpm = Drive.gauge(main, VemsGaugeRound.class, "rpm");
		p = Drive.at(rpm, 140, 140);
		Drive.stroke(main, p[0], p[1], p[0] + 10, p[1] + 20);
		// The rpm gauge starts at (20,0), and the stroke's (+10,+20) puts it at 30,20.
		assertEquals("30,20", place(rpm).leftMargin + "," + place(rpm).topMargin);

		// The deletion, the move, both duplicates and the edit-mode drag must all be restored from
		// storage.
		controller.recreate();
		Drive.idle();
		main = controller.get();
		assertNull(Drive.gauge(main, VemsFlagViewer.class, "isWarningLight"));
		assertEquals("70,325 70,375 70,275", batteries(main));
		rpm = Drive.gauge(main, VemsGaugeRound.class, "rpm");
		assertEquals("30,20", place(rpm).leftMargin + "," + place(rpm).topMargin);
	}

	/**
	 * Joins the left and top margins of every digital gauge in list order, separated by single
	 * spaces, for example "70,325 70,375 70,275". It counts any VemsGaugeDigital, not only battery
	 * ones, and returns an empty string when there is none.
	 */
	private static String batteries(Activity main)
	{
		StringBuilder s = new StringBuilder();
		for (GaugeBase g : Drive.gauges(main))
		{
			if (g instanceof VemsGaugeDigital)
			{
				s.append(s.length() == 0 ? "" : " ").append(place(g).leftMargin).append(',').append(place(g).topMargin);
			}
		}
		return s.toString();
	}

	@Test
	public void pointerPeaksResetFromTheMenuAndByDoubleTap() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Activity main = controller.get();
		VemsGaugeRound rpm = Drive.gauge(main, VemsGaugeRound.class, "rpm");

		// After 400 ms of live values, the recorded minimum and maximum must have moved apart.
		AppHost.run(main, 400);
		assertPeaks(rpm, false);
		Drive.menu(rpm, "Reset Pointer Peaks");
		assertPeaks(rpm, true);

		AppHost.run(main, 400);
		assertPeaks(rpm, false);
		float[] p = Drive.at(rpm, 140, 140);
		// A double tap at a point inside the gauge resets the peaks just as the menu entry does.
		Drive.doubleTap(main, p[0], p[1]);
		assertPeaks(rpm, true);
	}

	/**
	 * When reset is true, both peaks must equal the shown value exactly (delta 0). Otherwise the
	 * check is only that the two peaks differ.
	 */
	private static void assertPeaks(VemsGaugeRound rpm, boolean reset) throws Exception
	{
		double value = StartTest.value(rpm);
		double min = (Double) Drive.field(rpm, "m_valueMin");
		double max = (Double) Drive.field(rpm, "m_valueMax");
		if (reset)
		{
			assertEquals(value, min, 0);
			assertEquals(value, max, 0);
		}
		else
		{
			assertNotEquals(min, max, 0);
		}
	}

	@Test
	public void refusalsAddInEditModeAndADuplicateThatDoesNotFit() throws Exception
	{
		ActivityController<? extends Activity> controller = Drive.launch(false);
		Activity main = controller.get();

		// the rpm gauge (20,0) 280 wide: one width to the right ends at 580 on a 320 wide display
		Drive.menu((View) Drive.gauge(main, VemsGaugeRound.class, "rpm"), "Duplicate to...", "Right");
		// The Right duplicate is refused, so the count stays at the launch layout's three.
		assertEquals(3, Drive.gauges(main).size());

		Drive.setting(controller, "editmode");
		// In edit mode the indicator tap opens no Add dialog, and updates stay on.
		Drive.tapIndicator(main, true);
		assertTrue(Drive.shown(AddGaugeDialog.class).isEmpty());
		assertTrue(refreshOn(main));

		controller.recreate();
		Drive.idle();
		// The recreated activity still has three gauges, so the refused duplicate was never
		// stored.
		assertEquals(3, Drive.gauges(controller.get()).size());
	}
}
