package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Spinner;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;
import hu.brarivan.utils.FirmwareInfo;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The phone's own inputs under AIM: its GPS (Robolectric's location manager) feeding the GPS
 * symbols and the compass, and its accelerometer (Robolectric's sensor manager) arriving as channel
 * 200. The GPS gauges sit on screen 3 of the app's copy of the layout, the accelerometer's is added
 * through the Add dialog; pictures go to target/phone_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneInputsTest
{
	/** The GPS provider on, a compass and a GPS speed gauge on screen 3, launched without an input and showing that screen. */
	private static Activity gpsScreen(VemsDeviceType deviceType, VemsProtocolType protocolType, String device, String protocol) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Gauges.addGauge(deviceType, protocolType, 3, "compass", "gpsBearing", "", 40, 0, 240, 240, "Gold");
		Gauges.addGauge(deviceType, protocolType, 3, "digital", "gpsSpeed", "throttle", 40, 300, 240, 60, "Silver");
		Activity front = FlagAndDifferTest.launchWithoutInput(device, protocol);
		Gauges.nextScreen(front);
		Gauges.nextScreen(front);
		return front;
	}

	@Test
	public void phoneGpsFeedsTheGpsSymbolsAndTheCompassHeading() throws Exception
	{
		Activity front = gpsScreen(VemsDeviceType.AIM, VemsProtocolType.AIM, "aim", "aim");

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.4979);
		fix.setLongitude(19.0402);
		fix.setSpeed(12.5f);
		fix.setBearing(135.0f);
		fix.setAltitude(110.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) front.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppHost.run(front, 100);
		AppHost.screenshot(front, "target/phone_gps.png");

		Map<String, GaugeBase> gauges = StartTest.gaugesShown(front);
		assertEquals(135.0, EcuLink.field(gauges.get("gpsBearing"), "m_bearing"), 1e-6);
		assertEquals(12.5, StartTest.value(gauges.get("gpsSpeed")), 1e-6);
	}

	@Test
	public void underTriggerFramePhoneGpsReachesItsSymbolsAndTheCompassWhileConnected() throws Exception
	{
		Activity front = gpsScreen(VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME, "v3", "trigger_frame");
		LocationManager location = (LocationManager) front.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setSpeed(12.5f);
		fix.setBearing(270.0f);
		fix.setTime(System.currentTimeMillis());

		// before the ECU is connected the fix goes nowhere
		shadowOf(location).simulateLocation(fix);
		AppHost.run(front, 100);
		Map<String, GaugeBase> gauges = StartTest.gaugesShown(front);
		assertTrue(Double.isNaN(StartTest.value(gauges.get("gpsSpeed"))));

		// CONNECTED, as the trigger-frame protocol posts it with the firmware info
		Gauges.handOn(front, 101, new FirmwareInfo());
		// the listener asked for a fix at most every 500 ms
		AppHost.run(front, 600);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(location).simulateLocation(fix);
		AppHost.run(front, 100);
		AppHost.screenshot(front, "target/phone_gps_trigger_frame.png");
		assertEquals(270.0, EcuLink.field(gauges.get("gpsBearing"), "m_bearing"), 1e-6);
		// km/h under trigger frame
		assertEquals(45.0, StartTest.value(gauges.get("gpsSpeed")), 1e-4);
	}

	@Test
	public void accelerometerArrivesAsChannel200() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		AppHost.preferences().edit().putBoolean("use_accelerometer", true).commit();
		Activity front = Gauges.launch();
		assertFalse(sensors.getListeners().isEmpty());
		// a second client registers: the demo input and the accelerometer start anew, the first ones stop
		Thread demo = (Thread) EcuLink.managerField("mSendThread");
		Message register = Message.obtain(null, CommunicationService.MSG_REGISTER_CLIENT);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
		AppHost.service().mMessenger.send(register);
		AppHost.run(front, 100);
		assertEquals(1, sensors.getListeners().size());
		demo.join(2000);
		assertFalse(demo.isAlive());
		// added as a user adds it: Add new, Digital, Acceleration
		Drive.tapIndicator(front, true);
		AddGaugeDialog add = Drive.shown(AddGaugeDialog.class).get(0);
		GaugeEditTest.choose((Spinner) add.findViewById(R.id.addnewgaugetype), "Digital");
		GaugeEditTest.choose((Spinner) add.findViewById(R.id.addnewgaugechannel), "Acceleration");
		add.findViewById(R.id.addnewgaugeok).performClick();

		// readings are averaged over 200 ms, less gravity; the first reading past that sends
		// (average * 1000) on channel 200, which aimsymbols.xml scales back by 1/1000
		float[] reading = { 3.0f, 4.0f, SensorManager.GRAVITY_EARTH };
		float magnitude = (float) Math.sqrt(9.0f + 16.0f + SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
		for (int i = 0; i < 4; i++)
		{
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(reading.clone()).build());
		}
		Thread.sleep(250);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(reading.clone()).build());
		AppHost.run(front, 200);
		AppHost.screenshot(front, "target/phone_accelerometer.png");

		GaugeBase gauge = StartTest.gaugesShown(front).get("acceleration");
		assertEquals((int) ((magnitude - SensorManager.GRAVITY_EARTH) * 1000.f) / 1000.0, StartTest.value(gauge), 1e-9);
		// drawn with the acceleration descriptor: two decimals and its unit
		List<String> texts = new ArrayList<>();
		((View) gauge).draw(new Canvas(Bitmap.createBitmap(235, 80, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.add(text);
			}
		});
		assertEquals("[Acceleration, m/s\u00b2, 1.20]", texts.toString());
	}
}
