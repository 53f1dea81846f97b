package hu.brarivan.display.android;

import static hu.brarivan.display.android.EcuLink.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import ecu.EcuStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Robolectric's Bluetooth adapter, device and socket stand for the phone's; the socket's streams are joined to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest
{
	private EcuStandIn mEcu;
	private Thread mJoiner;

	@After
	public void stopStandIn() throws Exception
	{
		mJoiner.interrupt();
		endService(mEcu);
	}

	/**
	 * Runs the app with the device address stored in settings; each socket that the app opens has
	 * its streams joined to the stand-in.
	 */
	private Activity launchJoined(EcuStandIn.Protocol protocol) throws Exception
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		prefs().edit().putString("bluetoothDeviceAddres", "00:11:22:AA:BB:CC").commit();
		mEcu = new EcuStandIn(protocol);
		mJoiner = new Thread(() -> {
			Object joined = null;
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					Object socket = AppHost.service() == null ? null : managerField("mSocket");
					if (socket != null && socket != joined)
					{
						ShadowBluetoothSocket shadow = shadowOf((BluetoothSocket) socket);
						mEcu.serveInBackground(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
						joined = socket;
					}
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
					return;
				}
				catch (Exception e)
				{
					// the service is not there yet
				}
			}
		});
		mJoiner.setDaemon(true);
		mJoiner.start();
		return connected(AppHost.launch(3000));
	}

	@Test
	public void aimOverBluetoothShowsTheStandInsValues() throws Exception
	{
		settings("bluetooth", "aim", "aim");
		Activity front = launchJoined(EcuStandIn.Protocol.AIM);
		AppHost.run(front, 300);
		WifiConnectionTest.assertAimGauges(front, mEcu);
	}

	@Test
	public void triggerFrameOverBluetoothShowsTheRealtimeValues() throws Exception
	{
		settings("bluetooth", "v3", "trigger_frame");
		Activity front = launchJoined(EcuStandIn.Protocol.TRIGGER_FRAME);
		AppHost.run(front, 300);
		WifiConnectionTest.assertTriggerFrameGauges(front, mEcu);
	}
}
