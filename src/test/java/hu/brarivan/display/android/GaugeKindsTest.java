package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ViewFlipper;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.android.widgets.VemsGaugeArcBar;
import hu.brarivan.display.android.widgets.VemsGaugeDigital;
import hu.brarivan.display.android.widgets.VemsGaugeRound;
import hu.brarivan.display.android.widgets.VemsGraphWidget;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Round, arc bar, digital and graph gauges and the statistics screen under demo mode, seen in
 * pictures of the window (target/kinds_*.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeKindsTest
{
	static double field(Object gauge, String name) throws Exception
	{
		Field f = gauge.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getDouble(gauge);
	}

	@Test
	public void demoValuesDrawEachKindWithItsDescriptorInEachTheme() throws Exception
	{
		Activity front = Gauges.launch();
		AimDisplayActivity activity = (AimDisplayActivity) front;
		Map<String, GaugeBase> page1 = StartTest.gaugesShown(front);
		VemsGaugeRound round = (VemsGaugeRound) page1.get("rpm");
		VemsGaugeDigital digital = (VemsGaugeDigital) page1.get("battery");
		AppHost.run(front, 1000);
		AppHost.screenshot(front, "target/kinds_page1.png");

		// the round gauge keeps its peaks: rpm ramps up from 0, so the lowest stays behind the value
		double min = field(round, "m_valueMin");
		double max = field(round, "m_valueMax");
		double value = StartTest.value(round);
		assertTrue(min + " " + value + " " + max, min <= value && value <= max && min < max);

		Gauges.nextScreen(front);
		AppHost.run(front, 300);
		Map<String, GaugeBase> page2 = StartTest.gaugesShown(front);
		VemsGaugeArcBar arcbar = (VemsGaugeArcBar) page2.get("rpm");
		VemsGraphWidget graph = (VemsGraphWidget) page2.get("throttle");
		double throttle = StartTest.value(graph);
		assertTrue(throttle >= 0 && throttle <= 100);
		AppHost.screenshot(front, "target/kinds_page2.png");

		// a theme set after the first draw, as a layout load sets it, repaints the face; a cleaned gauge draws again
		ThemeBase zafir = activity.getTheme("Zafir");
		round.setTheme(zafir);
		graph.setTheme(zafir);
		assertTrue(Gauges.pixels(Gauges.draw(round), zafir.BackgroundColor) > 1000);
		assertTrue(Gauges.pixels(Gauges.draw(graph), zafir.BackgroundColor) > 100);
		round.onClean();
		assertTrue(Gauges.pixels(Gauges.draw(round), zafir.BackgroundColor) > 1000);

		// each kind in each theme, as the gauge settings dialog changes it
		for (String name : new String[] { "Gold", "Silver", "Zafir", "Zafir-white" })
		{
			ThemeBase theme = activity.getTheme(name);
			round.refresh(round.getWidth(), round.getHeight(), theme);
			digital.refresh(digital.getWidth(), digital.getHeight(), theme);
			arcbar.refresh(arcbar.getWidth(), arcbar.getHeight(), theme);
			graph.refresh(graph.getWidth(), graph.getHeight(), theme);
			Bitmap r = Gauges.draw(round);
			// dial face and the tachometer's coloured areas (6500..7000 warning, 7000..8000 danger)
			assertTrue(name, Gauges.pixels(r, theme.BackgroundColor) > 1000);
			assertTrue(name, Gauges.pixels(r, theme.ColorSymbols.get("warning")) > 20);
			assertTrue(name, Gauges.pixels(r, theme.ColorSymbols.get("danger")) > 20);
			// the lowest peak's pointer, left behind by the rising rpm
			assertTrue(name, Gauges.pixels(r, theme.getMinMaxPointerColor()) > 20);
			assertTrue(name, Gauges.pixels(Gauges.draw(digital), theme.BackgroundColor) > 100);
			assertTrue(name, Gauges.pixels(Gauges.draw(graph), theme.BackgroundColor) > 100);
			// lit segments below the warning area take the theme's normal colour
			arcbar.update(4000);
			assertTrue(name, Gauges.pixels(Gauges.draw(arcbar), theme.ColorSymbols.get("normal")) > 20);
		}
	}

	@Test
	public void statisticsScreenCountsPacketsPerChannel() throws Exception
	{
		Activity front = Gauges.launch();
		for (int i = 1; i < AimDisplayActivity.getMaxNoOfScreens(); i++)
		{
			Gauges.nextScreen(front);
		}
		AppHost.run(front, 1500);
		AppHost.screenshot(front, "target/kinds_statistics.png");

		ViewFlipper flipper = front.findViewById(R.id.ViewFlipper);
		android.view.ViewGroup screen = (android.view.ViewGroup) flipper.getCurrentView();
		StatViewer stats = (StatViewer) screen.getChildAt(0);
		String text = stats.getText().toString();
		// one row per demo channel: channel, symbol name, packets per second since start, packets
		int rows = 0;
		Matcher row = Pattern.compile("(?m)^\\s*(\\d+)\\s+\\((\\w+)\\)\\s+([\\d.]+)\\s+(\\d+)$").matcher(text);
		String[] names = { "1:rpm", "33:battery", "45:throttle", "125:errors" };
		while (row.find())
		{
			assertEquals(names[rows], row.group(1) + ":" + row.group(2));
			assertTrue(Integer.parseInt(row.group(4)) > 0);
			assertTrue(Double.parseDouble(row.group(3)) > 0);
			rows++;
		}
		assertEquals(4, rows);
	}
}
