package hu.brarivan.display.android;

import static hu.brarivan.display.android.EcuLink.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;
import android.preference.PreferenceActivity;

import hu.brarivan.display.CommunicationEvent;
import hu.brarivan.display.GPSPacket;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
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
		endService(mEcu);
	}

	@Test
	public void firmwareInfoReachesSettingsAndTheLogSwitchWritesATriggerLog() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The log is looked for under external storage, so write permission and a mounted state
		// are set before the app starts.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logs = new File(Environment.getExternalStorageDirectory(), "vemsfiles");
		mEcu = triggerFrameOverWifi();
		// The switch is forced off before launch, so the tap further down is what turns logging on
		// and what the file check depends on.
		prefs().edit().putBoolean("trigger_frame_log_enabled", false).commit();
		Activity front = connected(AppHost.launch(3000));

		// the settings screen shows the ECU's details: the SIGNATURE answer after its comma as the
		// version, the MTCODEVER answer as the signature
		PreferenceActivity prefs = SettingsTest.openSettings(front);
		assertTrue(prefs.findPreference("pref_firmware_info").isEnabled());
		assertEquals("1.2.38", prefs.findPreference("pref__firmware_version").getSummary().toString());
		assertEquals(EcuStandIn.COMPILE_TIME, prefs.findPreference("pref_firmware_compilation_time").getSummary().toString());
		assertEquals("SN100001", prefs.findPreference("pref_firmware_serial_number").getSummary().toString());
		assertEquals(EcuStandIn.MTCODEVER, prefs.findPreference("pref_firmware_signature").getSummary().toString());

		// the user turns the log switch on and comes back, still connected
		SettingsTest.tap(prefs.getListView(), "trigger_frame_log_enabled");
		prefs.onBackPressed();
		// Passes only once a .triggerlog file holds more than EcuStandIn.REALTIME_SIZE bytes,
		// giving up after 3000 ms.
		front = waitFor(AppHost.back(prefs, front), "a .triggerlog file", 3000, () -> {
			// listFiles gives null while vemsfiles does not exist yet, which is why the null check
			// comes first.
			File[] files = logs.listFiles((d, name) -> name.endsWith(".triggerlog"));
			return files != null && files.length > 0 && files[0].length() > EcuStandIn.REALTIME_SIZE;
		});

		// and the firmware info is still there on the next visit
		prefs = SettingsTest.openSettings(front);
		// Opening settings a second time must show the same version, so the log switch's round
		// trip keeps the firmware details.
		assertEquals("1.2.38", prefs.findPreference("pref__firmware_version").getSummary().toString());
	}

	@Test
	public void gpsRecordsKeepSouthernAndWesternCoordinates() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TriggerFrameLog log = new TriggerFrameLog();
		log.init();
		GPSPacket gps = new GPSPacket();
		gps.latitude = -47.5125;
		gps.longitude = -19.04;
		log.save(gps);
		log.stop();
		// This test starts with no other files in vemsfiles, so files[0] is the log that was just
		// stopped.
		File[] files = new File(Environment.getExternalStorageDirectory(), "vemsfiles").listFiles();
		// ByteBuffer reads big-endian; each coordinate is two shorts, whole DDMM then the
		// fraction, both signed: -47.5125 deg is 47 deg 30.75 min, so -4730 and -7500 give
		// -4730.75.
		ByteBuffer record = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath()));
		// DDMM plus the minute fraction in ten-thousandths: 47 deg 30.75 min S, 19 deg 2.4 min W
		assertEquals(-4730.75, record.getShort() + record.getShort() / 10000.0, 0.001);
		// Longitude -19.04 deg is 19 deg 2.4 min, so -1902 and -4000 give -1902.4.
		assertEquals(-1902.4, record.getShort() + record.getShort() / 10000.0, 0.001);
	}

	@Test
	public void connectionEventsArePostedAsOneNotification() throws Exception
	{
		// The cast expects AimDisplayActivity to be the screen that launch brings up.
		AimDisplayActivity front = (AimDisplayActivity) AppHost.launch(3000);
		NotificationManager manager = front.getSystemService(NotificationManager.class);

		front.onHandleEvent(new CommunicationEvent(CommunicationEvent.Type.CONNECTED, null));
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// One CONNECTED event posts exactly one notification.
		assertEquals(1, shown.size());
		assertEquals("AIM Device connected successfully.", shadowOf(shown.get(0)).getContentText().toString());

		front.onHandleEvent(new CommunicationEvent(CommunicationEvent.Type.DISCONNECTED, null));
		front.onHandleEvent(new CommunicationEvent(CommunicationEvent.Type.CANNOT_CONNECT, null));
		shown = shadowOf(manager).getAllNotifications();
		// After DISCONNECTED and CANNOT_CONNECT there is still only one notification, and its
		// error title comes from the last event, so each event replaces the previous one.
		assertEquals(1, shown.size());
		assertEquals("AIM Display Error", shadowOf(shown.get(0)).getContentTitle().toString());
		// The single notification is posted with id 0.
		assertTrue(shadowOf(manager).getNotification(0) != null);
	}
}
