/*
 * Keeps a Bluetooth serial connection to the device whose address is stored in settings, and hands
 * its streams to the protocol chosen in settings. start() reports a missing or disabled adapter
 * through the caller's Handler. Otherwise it picks the protocol and launches a
 * CommunicationThread. A MSG_BT_ENABLED message on the handler from getHandler() does the same
 * once the adapter is on. The thread loops through connect, process, clean up and retry until
 * stop() cancels it, sharing the socket and stream fields with cleanConnection() and cancel().
 */
package hu.brarivan.display.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.brarivan.display.VemsAimBluetoothProtocol;
import hu.brarivan.display.VemsDisplayMessages;
import hu.brarivan.display.VemsProtocol;
import hu.brarivan.display.android.CommunicationService;
import hu.brarivan.display.android.InputManager;
import hu.brarivan.display.android.SettingsManager;
import hu.brarivan.display.protocols.triggerframe.VemsTriggerFrameBluetoothProtocol;
import hu.brarivan.utils.StopWatch;
import hu.brarivan.utils.VemsProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class BluetoothConnectionManager implements InputManager {
	private static final String TAG = "BluetoothConnectionMngr";
	
	private VemsProtocol mProtocol;
	private CommunicationThread mCommunicationThread = null;
	private BluetoothDevice mBluetoothDevice = null;
	private BluetoothSocket mSocket = null;
	private InputStream mInStream = null;
	private OutputStream mOutStream = null;
	private String mDeviceName = "Unkonwn"; 
	
	/**
	 * Milliseconds from the start of one connection attempt to the earliest retry after a failure.
	 */
	private static long CONNECTING_TIMEOUT = 1500;
	
	/**
	 * This is built without a Looper argument, so it handles messages on the thread that
	 * constructs the manager.
	 */
	private final Handler mIncomingHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			// settings changed
			if (msg.what == CommunicationService.MSG_BT_ENABLED) {
				setSelectedProtocol();
				connectIfAddressValid();
			}
		}
	}; 
	private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler mHandler;
	
	public BluetoothConnectionManager(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		if (mBluetoothAdapter == null) {
			sendBluetoothNotSupportedMessage();
		} else if (!mBluetoothAdapter.isEnabled()) {
			sendBluetoothRequestEnableMessage();
		} else {
			setSelectedProtocol();
			connectIfAddressValid();
		}
	}

	public void stop() {
		if (mCommunicationThread != null) {
			mCommunicationThread.cancel();
			mCommunicationThread = null;
		}
	}
	
	private void setSelectedProtocol() {
			VemsProtocolType selectedProtocol = SettingsManager.getDeviceManager().getProtocolType();
			// A protocol type with no case here leaves mProtocol as it was.
			switch (selectedProtocol) {
			case AIM:
				mProtocol = new VemsAimBluetoothProtocol(mHandler);
				break;
			case TRIGGER_FRAME:
				mProtocol = new VemsTriggerFrameBluetoothProtocol(mHandler);
				break;
			default:
				break;
			}
	}

	private void connectIfAddressValid() {
		if (setBluetoothDevice() == true) {
			// Discovery is cancelled first because an active scan slows down RFCOMM connects.
			mBluetoothAdapter.cancelDiscovery();
			connect();
		}
	}

	private boolean setBluetoothDevice() {
		boolean isValid = true;
		// BluetoothDevices saves the address under this same key. getRemoteDevice throws
		// IllegalArgumentException for a malformed address, which is reported and stops the
		// connect.
		String address = SettingsManager.getString("bluetoothDeviceAddres","");
		
		try {
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
			mDeviceName = mBluetoothDevice.getName();
		} catch (IllegalArgumentException e) {
			sendInvalidBluetoothAddressMessage();
			isValid = false;
		}
		return isValid;
	}
	
	private void initConnection() throws Exception{
		// Both branches build an insecure RFCOMM socket by reflection. From API 10 it uses the
		// Serial Port Profile UUID, and before that it uses RFCOMM channel 1. mSocket.connect()
		// blocks, and any exception propagates to CommunicationThread.run().
		if (Build.VERSION.SDK_INT >= 10) {
			UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
			Method m = mBluetoothDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[] {UUID.class});
			mSocket = (BluetoothSocket)m.invoke(mBluetoothDevice, uuid);
		} else {
			Method m = mBluetoothDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
			mSocket = (BluetoothSocket)m.invoke(mBluetoothDevice, 1);
		} 
		mSocket.connect();
		mInStream = mSocket.getInputStream();
		mOutStream = mSocket.getOutputStream();
	}

	/**
	 * All three fields are nulled even if a close throws, so the next attempt holds no stale
	 * references.
	 */
	private void cleanConnection() {
		try {
			if (mInStream != null) {
				mInStream.close();
			}
			if (mOutStream != null) {
				mOutStream.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			Log.e(TAG,"close() of connect socket failed", e);
		}
		mInStream = null;
		mOutStream = null;
		mSocket = null;
	}
	
	private void connect() {
		// Only one thread runs at a time. stop() nulls the field so that a later start() can
		// create a new one.
		if (mCommunicationThread == null) {
			mCommunicationThread = new CommunicationThread();
			mCommunicationThread.start();
		}
	}

	private class CommunicationThread extends Thread {
		/**
		 * This is volatile because cancel() sets it from another thread while run() polls it.
		 */
		private volatile boolean mIsStopped = false;
		private StopWatch mStopWatch = new StopWatch();
		
		@Override
		public void run() {
			while (!mIsStopped) {
				try {
					Log.i(TAG, "Connecting");
					// The timer starts before the attempt, so after a failure the thread waits out
					// the rest of the 1500 ms window. For example, if the connect fails after 200
					// ms, the thread sleeps about 1300 ms. It checks mIsStopped every millisecond,
					// so stop() is not delayed.
					mStopWatch.start(CONNECTING_TIMEOUT);
					initConnection();
				} catch (Exception e) {
					Log.i(TAG, "Exception: " + e.toString());
					try {
						while (!mIsStopped) {
							if (mStopWatch.isExpired()) {
								break;
							}
				            Thread.sleep(1);						
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					cleanConnection();
					continue;				
				}
				// cancel() may have closed the socket during connect(), or run before mSocket was
				// set; the connection is closed here either way.
				if (mIsStopped) {
					cleanConnection();
					continue;
				}
				// The protocol is reset and rebound to the new streams after every successful
				// connect.
				mProtocol.reset();
				mProtocol.setInputStream(mInStream);
				mProtocol.setOutputStream(mOutStream);
				try {
					Log.i(TAG, "Connected");
					while(!mIsStopped) {
						// When process() returns false, the session ends without an error; the
						// socket is then closed and the outer loop reconnects.
						if (!mProtocol.process()) { 
							break; 
						}
					}
					Log.i(TAG, String.format(Locale.US, "mIsStopped: %b", mIsStopped));
				} catch (Exception e) {
					Log.i(TAG, "Exception: " + e.toString());
					try {
						// The timer dates from the connect, so after a session longer than 1500 ms
						// this wait ends at once and the thread reconnects immediately.
						while (!mIsStopped) {
							if (mStopWatch.isExpired()) {
								break;
							}
				            Thread.sleep(1);						
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				cleanConnection();
			}
		}

		/**
		 * Closing the socket from the caller's thread unblocks a connect or read in run(), which
		 * then sees mIsStopped and exits its loop.
		 */
		public void cancel() {
			mIsStopped = true;
			if (mSocket != null) cleanConnection();
		}
	}

	private void sendBluetoothNotSupportedMessage() {
		mHandler.obtainMessage(VemsDisplayMessages.BLUETOOTH_NOT_SUPPORTED, 0, 0, null).sendToTarget();
	}

	private void sendBluetoothRequestEnableMessage() {
		mHandler.obtainMessage(VemsDisplayMessages.BLUETOOTH_REQUEST_ENABLE, 0, 0,null).sendToTarget();
	}

	private void sendInvalidBluetoothAddressMessage() {
		mHandler.obtainMessage(VemsDisplayMessages.BLUETOOTH_INVALID_ADDRESS, 0, 0,null).sendToTarget();
	}
	
	@Override
	public Handler getHandler() {
		return mIncomingHandler;
	}
}
