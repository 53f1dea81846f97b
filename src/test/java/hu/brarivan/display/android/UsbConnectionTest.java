package hu.brarivan.display.android;

import static hu.brarivan.display.android.EcuLink.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;

import ecu.EcuStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's USB manager and device connection stand for the phone's: a CDC ACM device is
 * attached, the user's grant is the permission broadcast, and the connection's data is joined to
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbConnectionTest
{
	private EcuStandIn mEcu;

	@After
	public void stopStandIn() throws Exception
	{
		endService(mEcu);
	}

	/** A CDC ACM device: a control interface, and a data interface with a bulk endpoint each way. */
	static UsbDevice cdcDevice()
	{
		// Robolectric's bulk IN request completes only once its whole buffer is filled: one byte a packet
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
		control.setEndpoints(new Parcelable[0]);
		UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		data.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0, 50);
		configuration.setInterfaces(new Parcelable[] { control, data });
		return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, UsbConstants.USB_CLASS_COMM, 0, 0,
			"ECU", "ECU serial", "1.0", new UsbConfiguration[] { configuration }, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub()
			{
				@Override
				public String getSerial(String packageName)
				{
					return "0001";
				}
			});
	}

	/**
	 * What the stand-in writes comes in on the connection's bulk IN endpoint. As a device does, it
	 * keeps its bytes until the app has an IN request queued, or the stand-in closes the stream.
	 */
	static OutputStream incoming(UsbDeviceConnection connection)
	{
		ShadowUsbDeviceConnection shadow = shadowOf(connection);
		return new OutputStream()
		{
			private volatile boolean mClosed;

			@Override
			public void close()
			{
				mClosed = true;
			}

			@Override
			public void write(int b) throws IOException
			{
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				while (!mClosed)
				{
					try
					{
						shadow.writeIncomingData(java.util.Arrays.copyOfRange(b, off, off + len));
						return;
					}
					catch (IllegalStateException e)
					{
						// no IN request yet: the device holds its bytes
					}
					try
					{
						Thread.sleep(5);
					}
					catch (InterruptedException e)
					{
						throw new InterruptedIOException();
					}
				}
			}

			@Override
			public void flush() throws IOException
			{
				// the request's pipe wakes its reader only on a flush
				Object listener = ReflectionHelpers.getField(shadow, "dataListener");
				if (listener != null)
				{
					Object request = ReflectionHelpers.getField(listener, "this$0");
					((PipedOutputStream) ReflectionHelpers.getField(request, "incomingDataPipedOutputStream")).flush();
				}
			}
		};
	}

	private Activity launchJoined(EcuStandIn.Protocol protocol) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(cdcDevice(), true);
		mEcu = new EcuStandIn(protocol);
		Activity front = AppHost.launch(3000);
		// the user grants the permission that the app asked for
		app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		// the port is open and read once the communication thread is set; each claimInterface before
		// that gives the connection a new outgoing pipe
		front = waitFor(front, "the USB connection", 5000, () -> {
			try
			{
				return managerField("mCommunicationThread") != null;
			}
			catch (Exception e)
			{
				return false;
			}
		});
		UsbDeviceConnection connection = (UsbDeviceConnection) managerField("mUsbConnection");
		mEcu.serveInBackground(shadowOf(connection).getOutgoingDataStream(), incoming(connection));
		return connected(front);
	}

	@Test
	public void aimOverUsbSerialShowsTheStandInsValues() throws Exception
	{
		settings("usb", "aim", "aim");
		Activity front = launchJoined(EcuStandIn.Protocol.AIM);
		AppHost.run(front, 300);
		WifiConnectionTest.assertAimGauges(front, mEcu);
	}

	@Test
	public void triggerFrameOverUsbSerialShowsTheRealtimeValues() throws Exception
	{
		settings("usb", "v3", "trigger_frame");
		Activity front = launchJoined(EcuStandIn.Protocol.TRIGGER_FRAME);
		AppHost.run(front, 300);
		WifiConnectionTest.assertTriggerFrameGauges(front, mEcu);
	}
}
