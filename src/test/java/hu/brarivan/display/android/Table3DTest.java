package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;
import hu.brarivan.display.android.widgets.VemsTableRenderer3D;
import hu.brarivan.display.android.widgets.VemsTableView3D;
import hu.brarivan.display.android.widgets.VemsTableView3DOverlay;
import hu.brarivan.utils.Point3D;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import ecu.EcuStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 3D table (a table3d row in the app's copy of the trigger-frame layout, screen 3) on a phone
 * that reports OpenGL ES 2.0. GL itself does not run under Robolectric: the VE table's conversion,
 * the marker's interpolation and the overlay with its rotation button do. Picture: target/table3d.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Table3DTest
{
	private EcuStandIn mEcu;

	@After
	public void stopStandIn() throws Exception
	{
		EcuLink.endService(mEcu);
	}

	static Object field(Object owner, Class<?> type, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void tableViewShowsTheVeTableAndFollowsRpmAndMap() throws Exception
	{
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		Gauges.addGauge(VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME, 3, "table3d", "", "", 0, 0, 320, 400, "Gold");
		mEcu = EcuLink.triggerFrameOverWifi();
		// CONNECTED carries the firmware info with the stand-in's page 10, the VE table; its points go to the renderer
		Activity front = EcuLink.connected(AppHost.launch(3000));
		Gauges.nextScreen(front);
		Gauges.nextScreen(front);
		ViewGroup screen = (ViewGroup) ((android.widget.ViewFlipper) front.findViewById(R.id.ViewFlipper)).getCurrentView();
		VemsTableView3DOverlay overlay = (VemsTableView3DOverlay) screen.getChildAt(0);

		// the rotation button toggles the view's drag rotation
		VemsTableView3D view = (VemsTableView3D) overlay.getChildAt(0);
		Button rotation = (Button) ((ViewGroup) overlay.getChildAt(2)).getChildAt(0);
		assertEquals("Enable Rotation", rotation.getText().toString());
		rotation.performClick();
		assertEquals("Disable Rotation", rotation.getText().toString());
		assertTrue((Boolean) field(view, VemsTableView3D.class, "isRotationEnabled"));
		// a pinch, then the remaining finger drags 16 px to the right: 9 degrees about y, none about x
		VemsTableRenderer3D turned = (VemsTableRenderer3D) field(view, VemsTableView3D.class, "mRenderer");
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 300));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 400, 400));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 400, 400));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 0));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 26, 0));
		assertEquals(-9f, turned.mAngleY, 1e-4);
		assertEquals(0f, turned.mAngleX, 1e-4);
		rotation.performClick();
		assertEquals("Enable Rotation", rotation.getText().toString());

		AppHost.screenshot(front, "target/table3d.png");
		Object renderer = field(view, VemsTableView3D.class, "mRenderer");
		@SuppressWarnings("unchecked")
		List<Point3D> points = (List<Point3D>) field(renderer, renderer.getClass(), "mTablePoints");
		assertEquals(16 * 14, points.size());
		// first point: column 500 rpm (x 0), the last row (cell 40 + 39, height 79/256) at 228 kPa (depth 1/209);
		// last point: 15500 rpm (x 15000/15001), the first row (cell 115) at 20 kPa (depth 1)
		assertPoint(0f, 79f / 256, 1f - 208f / 209, points.get(0));
		assertPoint(15000f / 15001, 115f / 256, 1f, points.get(points.size() - 1));

		// the marker's height between the cells around the engine's rpm and map
		Method marker = VemsTableView3DOverlay.class.getDeclaredMethod("interpolateMarker", float.class, float.class);
		marker.setAccessible(true);
		// on a cell: 1500 rpm is column 1, 36 kPa is row 1 -> 40 + 5 + 3
		assertEquals(48f, (Float) marker.invoke(overlay, 1500f, 36f), 1e-4);
		// half way between columns 1 and 2 and rows 1 and 2: the mean of 48, 53, 51 and 56
		assertEquals(52f, (Float) marker.invoke(overlay, 2000f, 44f), 1e-4);
		// a quarter of the way from column 1 to 2 on row 1: 48 + 5 / 4
		assertEquals(49.25f, (Float) marker.invoke(overlay, 1750f, 36f), 1e-4);

		assertEquals(View.VISIBLE, overlay.getVisibility());
		// leaving the screen pauses the GL view, coming back resumes it
		Gauges.nextScreen(front);
		assertEquals(View.GONE, overlay.getVisibility());
		front.onKeyUp(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	/** A touch with one or two fingers at the given x, y pairs. */
	static MotionEvent touch(int action, float... xy)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void assertPoint(float x, float y, float z, Point3D p)
	{
		assertEquals(x, p.x, 1e-5);
		assertEquals(y, p.y, 1e-5);
		assertEquals(z, p.z, 1e-5);
	}

	@Test
	public void withoutOpenGlEs2TheTableRowMakesNoGauge() throws Exception
	{
		Gauges.addGauge(VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME, 1, "table3d", "", "", 0, 0, 320, 400, "Gold");
		Activity front = FlagAndDifferTest.launchWithoutInput("v3", "trigger_frame");
		for (GaugeBase gauge : StartTest.gaugesShown(front).values())
		{
			assertTrue(!(gauge instanceof VemsTableView3DOverlay));
		}
	}
}
