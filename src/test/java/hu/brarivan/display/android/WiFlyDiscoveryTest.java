/*
 * Runs the settings screen's WiFly detection against a fake module on loopback. A UDP datagram
 * sent to port 55555 plays the module's broadcast, and a ServerSocket plays the module's TCP port.
 * awaitAlert pumps the main looper until the result dialog shows. A matching broadcast is
 * accepted, its address is saved and the Wi-Fi input connects to it, while a foreign datagram or
 * silence gives "not found".
 */
package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import hu.brarivan.display.GaugeBase;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WiFlyDiscoveryTest
{
	/** Runs the main looper until an answer dialog shows, at most ms; returns its message. */
	static String awaitAlert(long ms) throws InterruptedException
	{
		// The deadline is wall-clock time, because detection runs off the main thread and needs
		// real time to pass.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			ShadowLooper.idleMainLooper();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog and the detection's progress dialog
			// shows first, so it is skipped and only the answer dialog counts.
			if (alert != null && !(alert instanceof ProgressDialog) && alert.isShowing())
			{
				return shadowOf(alert).getMessage().toString();
			}
			// The short sleep lets the background detection run between looper passes.
			Thread.sleep(20);
		}
		// If no answer dialog shows within ms, an AssertionError fails the calling test.
		throw new AssertionError("no dialog");
	}

	@Test
	public void broadcastOfTheModuleIsFoundAndItsAddressSaved() throws Exception
	{
		Activity main = AppHost.launch(3500);
		PreferenceActivity prefs = SettingsTest.openSettings(main);
		SettingsTest.tap(prefs.getListView(), "detectWiFly");
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must be up before the datagram is sent, so detection is already
		// listening.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		// The module's broadcast: 110 bytes, its TCP port in bytes 8-9, "WiFly" from byte 32.
		try (ServerSocket module = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				DatagramSocket sender = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			// accept gives up after 5000 ms with a SocketTimeoutException, so a connect that never
			// comes fails the test instead of hanging it.
			module.setSoTimeout(5000);
			int port = module.getLocalPort();
			byte[] packet = new byte[110];
			// The port goes in big-endian and the cast keeps the low 8 bits; for example port
			// 40000 (0x9C40) puts 0x9C in byte 8 and 0x40 in byte 9.
			packet[8] = (byte) (port >> 8);
			packet[9] = (byte) port;
			// 14 is the length of "WiFly Ver 2.21" in ASCII, so the text fills bytes 32 to 45.
			System.arraycopy("WiFly Ver 2.21".getBytes(StandardCharsets.US_ASCII), 0, packet, 32, 14);
			sender.send(new DatagramPacket(packet, packet.length, new InetSocketAddress(InetAddress.getLoopbackAddress(), 55555)));

			// The expected address is the datagram's loopback sender joined to the port from bytes
			// 8-9.
			String address = "127.0.0.1:" + port;
			assertEquals("WiFly module Found at " + address + "!\nDo you accept this settings?", awaitAlert(5000));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The click's result is only handled once the looper runs, and only then is the
			// preference checked.
			ShadowLooper.idleMainLooper();
			assertEquals(address, ((EditTextPreference) prefs.findPreference("ipAddresAndPort")).getText());

			prefs.onBackPressed();
			AppHost.back(prefs, main);
			// Back on the main screen the Wi-Fi input connects to the address found.
			try (Socket connected = module.accept())
			{
				// "demo" is only the fallback if the key is unset; the accepted offer must have
				// stored "wifi".
				assertEquals("wifi", SettingsManager.getString("aimInput", "demo"));
				// Demo mode ended with the service it ran in: the silent module leaves rpm where it was.
				GaugeBase rpm = StartTest.gaugesShown(main).get("rpm");
				double shown = StartTest.value(rpm);
				AppHost.run(main, 600);
				// A delta of 0 demands an exactly unchanged value after 600 ms of running.
				assertEquals(shown, StartTest.value(rpm), 0);
			}
		}
	}

	@Test
	public void foreignDatagramReportsNoModule() throws Exception
	{
		Activity main = AppHost.launch(3500);
		PreferenceActivity prefs = SettingsTest.openSettings(main);
		SettingsTest.tap(prefs.getListView(), "detectWiFly");

		try (DatagramSocket sender = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			byte[] packet = new byte[110];
			// The text at byte 32 is not "WiFly" and there is no port, so this datagram must not
			// count as a module.
			System.arraycopy("Other".getBytes(StandardCharsets.US_ASCII), 0, packet, 32, 5);
			sender.send(new DatagramPacket(packet, packet.length, new InetSocketAddress(InetAddress.getLoopbackAddress(), 55555)));
		}

		assertEquals("WiFly module not found!", awaitAlert(4000));
	}

	@Test
	public void silenceReportsNoModule() throws Exception
	{
		Activity main = AppHost.launch(3500);
		PreferenceActivity prefs = SettingsTest.openSettings(main);
		SettingsTest.tap(prefs.getListView(), "detectWiFly");

		// This waits longer than the other cases, since with no datagram at all the answer only
		// comes when detection gives up; the input then stays on demo.
		assertEquals("WiFly module not found!", awaitAlert(7000));
		assertEquals("demo", SettingsManager.getString("aimInput", "demo"));
	}
}
