package hu.brarivan.display.android;

import static hu.brarivan.display.android.EcuLink.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import android.app.Instrumentation;

import hu.brarivan.display.CommunicationEvent;

import java.io.File;
import java.util.List;

import ecu.EcuStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriggerFrameExtrasTest
{
	private EcuStandIn mEcu;

	@After
	public void stopStandIn() throws Exception
	{
		endService();
		if (mEcu != null)
		{
			mEcu.stop();
		}
	}

	/** Presses the menu key, as the user opening settings does, and returns the firmware bundle handed to the settings screen. */
	private static Bundle openSettings(Activity front)
	{
		front.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AimDisplayPreferences.class.getName(), settings.getComponent().getClassName());
		return settings.getBundleExtra("pref_firmware_info");
	}

	@Test
	public void firmwareInfoReachesSettingsAndTheLogSwitchWritesATriggerLog() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logs = new File(Environment.getExternalStorageDirectory(), "vemsfiles");
		int port = freePort();
		settings("wifi", "v3", "trigger_frame");
		prefs().edit().putString("ipAddresAndPort", "127.0.0.1:" + port).putBoolean("trigger_frame_log_enabled", false).commit();
		mEcu = new EcuStandIn(EcuStandIn.Protocol.TRIGGER_FRAME);
		mEcu.serveTcp(port);
		Activity front = connected(AppHost.launch(3000));

		// the settings screen gets the ECU's details: the SIGNATURE answer after its comma as the
		// version, the MTCODEVER answer as the signature
		Bundle firmware = openSettings(front);
		assertNotNull(firmware);
		assertEquals("1.2.38", firmware.getString("pref__firmware_version"));
		assertEquals(EcuStandIn.COMPILE_TIME, firmware.getString("pref_firmware_compilation_time"));
		assertEquals("SN100001", firmware.getString("pref_firmware_serial_number"));
		assertEquals(EcuStandIn.MTCODEVER, firmware.getString("pref_firmware_signature"));

		// the user turns the log switch on and comes back, still connected
		new Instrumentation().callActivityOnPause(front);
		prefs().edit().putBoolean("trigger_frame_log_enabled", true).commit();
		new Instrumentation().callActivityOnResume(front);
		front = waitFor(front, "a .triggerlog file", 3000, () -> {
			File[] files = logs.listFiles((d, name) -> name.endsWith(".triggerlog"));
			return files != null && files.length > 0 && files[0].length() > EcuStandIn.REALTIME_SIZE;
		});

		// and the firmware info is still there on the next visit
		assertEquals("1.2.38", openSettings(front).getString("pref__firmware_version"));
	}

	@Test
	public void connectionEventsArePostedAsOneNotification() throws Exception
	{
		AimDisplayActivity front = (AimDisplayActivity) AppHost.launch(3000);
		NotificationManager manager = front.getSystemService(NotificationManager.class);

		front.onHandleEvent(new CommunicationEvent(CommunicationEvent.Type.CONNECTED, null));
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("AIM Device connected successfully.", shadowOf(shown.get(0)).getContentText().toString());

		front.onHandleEvent(new CommunicationEvent(CommunicationEvent.Type.DISCONNECTED, null));
		front.onHandleEvent(new CommunicationEvent(CommunicationEvent.Type.CANNOT_CONNECT, null));
		shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("AIM Display Error", shadowOf(shown.get(0)).getContentTitle().toString());
		assertTrue(shadowOf(manager).getNotification(0) != null);
	}
}
