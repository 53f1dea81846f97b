/*
 * Connects to a USB serial adapter and pipes its bytes to and from the selected VEMS protocol
 * object. start() picks the protocol, registers a broadcast receiver and asks the user for
 * permission on the first suitable device. The receiver handles the permission result, attach and
 * detach events. A granted permission opens the device on a ConnectionThread, which configures the
 * port and starts a CommunicationThread that runs the protocol over pipes. The main thread,
 * ConnectionThread, CommunicationThread and the read callback share the port, connection, pipe
 * fields and serialPortConnected.
 */
package hu.brarivan.display.android.usbserial;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.felhr.usbserial.CDCSerialDevice;
import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import hu.brarivan.display.VemsAimBluetoothProtocol;
import hu.brarivan.display.VemsDisplayMessages;
import hu.brarivan.display.VemsProtocol;
import hu.brarivan.display.android.InputManager;
import hu.brarivan.display.android.SettingsManager;
import hu.brarivan.display.protocols.triggerframe.VemsTriggerFrameBluetoothProtocol;
import hu.brarivan.utils.StopWatch;
import hu.brarivan.utils.VemsProtocolType;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class UsbSerialConnectionManager implements InputManager {
    private final static String TAG = "UsbSerialConnectionMngr";
    private static final int BAUD_RATE = 19200; // BaudRate. Change this value if you need
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_USB_READY = "com.felhr.connectivityservices.USB_READY";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    /**
     * Private action used both for the PendingIntent in requestUserPermission and for the
     * receiver's filter, so the system's permission answer comes back to usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private final Handler mHandler;
    private final Context mContext;
    private VemsProtocol mProtocol;
    private CommunicationThread mCommunicationThread = null;
    /**
     * Minimum span of each CommunicationThread iteration, which spaces out pipe rebuilds after a
     * session ends, in the units StopWatch.start uses.
     */
    private static long CONNECTING_TIMEOUT = 1500;
    private UsbManager mUsbManager = null;
    private UsbDevice mUsbDevice = null;
    private UsbDeviceConnection mUsbConnection = null;
    private UsbSerialDevice mSerialPort = null;
    /**
     * Two piped pairs: USB read data flows mUsbPipeOutStream to mProtocolPipeInStream, and
     * protocol output flows mProtocolPipeOutStream to mUsbPipeInStream. CommunicationThread
     * recreates them on each iteration and cleanConnection nulls them.
     */
    private PipedInputStream  mUsbPipeInStream = null;
    private PipedOutputStream mUsbPipeOutStream = null;
    private PipedInputStream  mProtocolPipeInStream = null;
    private PipedOutputStream mProtocolPipeOutStream = null;

    /**
     * Set when permission is granted and cleared on cleanup; it ends the protocol loop and stops
     * attach events from rescanning while a device is in use.
     */
    private boolean serialPortConnected;

    public UsbSerialConnectionManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void start() {
        // The protocol must exist before connect(), because the threads started from the
        // permission callback call into mProtocol.
        setSelectedProtocol();
        connect();
    }

    @Override
    public void stop() {
        cleanUsbDeviceConnection();
        // Pairs with registerReceiver in setFilter; Android throws IllegalArgumentException for a
        // receiver that is not registered, so stop() only belongs after start().
        mContext.unregisterReceiver(usbReceiver);
    }

    public void cleanUsbDeviceConnection() {
        // The thread is cancelled first so its pipes close and its loop exits before the serial
        // port it writes to is closed.
        if (mCommunicationThread != null) {
            mCommunicationThread.cancel();
            mCommunicationThread = null;
        }
        serialPortConnected = false;
        if (null != mSerialPort) {
            mSerialPort.close();
            mSerialPort = null;
        }
        if (null != mUsbConnection) {
            mUsbConnection.close();
            mUsbConnection = null;
        }
    }

    private void setSelectedProtocol() {
        // Any type other than AIM or TRIGGER_FRAME leaves mProtocol as it was.
        VemsProtocolType protocolType = SettingsManager.getDeviceManager().getProtocolType();
        switch (protocolType) {
        case AIM:
            mProtocol = new VemsAimBluetoothProtocol(mHandler);
            break;
        case TRIGGER_FRAME:
            mProtocol = new VemsTriggerFrameBluetoothProtocol(mHandler);
            break;
        }
    }

    private void cleanConnection() {
        try {
            if (mProtocolPipeInStream != null) mProtocolPipeInStream.close();
            if (mUsbPipeInStream != null) mUsbPipeInStream.close();
            if (mUsbPipeOutStream != null) mUsbPipeOutStream.close();
            if (mProtocolPipeOutStream != null) mProtocolPipeOutStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Close() of pipe connections failed", e);
        }
        // Nulling the pipes makes the read callback drop incoming data until CommunicationThread
        // builds new ones.
        mProtocolPipeInStream = null;
        mUsbPipeInStream = null;
        mProtocolPipeOutStream = null;
        mUsbPipeOutStream = null;
    }

    private void connect() {
        // Reset here so an attach event received before permission is granted can trigger a new
        // device scan.
        serialPortConnected = false;
        setFilter();
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        findSerialPortDevice();
    }

    public String byteArrayToHex(byte[] a) {
        // Each byte becomes two lowercase hex digits and a space, so {0x0a, (byte) 0xff} gives "0a
        // ff " with a trailing space.
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02x ", b));
        return sb.toString();
    }

    private void requestUserPermission() {
        // The result is delivered asynchronously as an ACTION_USB_PERMISSION broadcast to
        // usbReceiver, not returned here.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(UsbSerialConnectionManager.ACTION_USB_PERMISSION), 0 );
        mUsbManager.requestPermission(mUsbDevice, mPendingIntent);
    }

    private void findSerialPortDevice() {
        // Scans the attached devices and requests permission for the first one that passes the
        // vendor/product check. ACTION_NO_USB is broadcast when the list is empty or no device
        // passes.
        HashMap<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
        if(!usbDevices.isEmpty()) {
            boolean keep = true;
            for(Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                // mUsbDevice holds the candidate under test; a rejected one is nulled so it is not
                // left selected.
                mUsbDevice = entry.getValue();
                int deviceVID = mUsbDevice.getVendorId();
                int devicePID = mUsbDevice.getProductId();
                if(deviceVID != 0x1d6b
                    && (devicePID != 0x0001 || devicePID != 0x0002 || devicePID != 0x0003)) {
                    requestUserPermission();
                    keep = false;
                } else {
                   mUsbConnection = null;
                   mUsbDevice = null;
                }
                // Stops at the first device a permission request was sent for, so only one request
                // is outstanding.
                if (!keep) break;
            }
            if (keep) {
                Intent intent = new Intent(ACTION_NO_USB);
                mContext.sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent(ACTION_NO_USB);
            mContext.sendBroadcast(intent);
        }
    }

    private void setFilter() {
        IntentFilter filter = new IntentFilter();
        // The attach and detach actions arrive as system broadcasts; the permission action is this
        // class's own.
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_DETACHED);
        filter.addAction(ACTION_USB_ATTACHED);
        mContext.registerReceiver(usbReceiver, filter);
    }

    // Broadcast Receiver to handle different USB Actions
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the blocking port setup is handed to ConnectionThread.
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                if (granted) {
                    Intent intentPG = new Intent(ACTION_USB_PERMISSION_GRANTED);
                    context.sendBroadcast(intentPG);
                    // Opens the device chosen by findSerialPortDevice; serialPortConnected is set
                    // before the port is configured, which blocks rescans on attach while setup
                    // runs.
                    mUsbConnection = mUsbManager.openDevice(mUsbDevice);
                    serialPortConnected = true;
                    new ConnectionThread().start();
                } else {
                    // User did not accept our USB connection
                    Intent intentPNG =  new Intent(ACTION_USB_PERMISSION_NOT_GRANTED);
                    context.sendBroadcast(intentPNG);
                    sendUsbPermissionNotGrantedMessage();
                }
            } else if (intent.getAction().equals(ACTION_USB_ATTACHED)) {
                // A new attach only triggers a scan when no device is in use.
                if (!serialPortConnected) {
                    findSerialPortDevice();
                }
            } else if (intent.getAction().equals(ACTION_USB_DETACHED)) {
                Intent intentD =  new Intent(ACTION_USB_DISCONNECTED);
                context.sendBroadcast(intentD);
                // Tears down the thread, port and connection, then tells the UI handler the link
                // is gone.
                cleanUsbDeviceConnection();
                sendDisconnectedMessage();
            }
        }
    };

    private class ConnectionThread extends Thread {
        @Override
        public void run() {
            // Picks a driver for the device; null means no driver, including the generic CDC one,
            // fits.
            mSerialPort = UsbSerialDevice.createUsbSerialDevice(mUsbDevice, mUsbConnection);
            if(mSerialPort != null) {
                if(mSerialPort.open()) {
                    //Set Serial Connection Parameters.
                    mSerialPort.setBaudRate(BAUD_RATE);
                    // The port runs at BAUD_RATE with 8 data bits, 1 stop bit, no parity and no
                    // flow control (19200 8N1).
                    mSerialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                    mSerialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                    mSerialPort.setParity(UsbSerialInterface.PARITY_NONE);
                    mSerialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
                    // Registers the callback before CommunicationThread exists; bytes arriving
                    // before the pipes are built are dropped by the null check in the callback.
                    mSerialPort.read(mCallback);
                    Intent intent = new Intent(ACTION_USB_READY);
                    mContext.sendBroadcast(intent);
                    // Guards against a second communication thread if permission is granted again
                    // while one is running.
                    if (mCommunicationThread == null) {
                        mCommunicationThread = new CommunicationThread();
                        mCommunicationThread.start();
                    }
                } else {
                    // Deal with error
                    if(mSerialPort instanceof CDCSerialDevice) {
                        Intent intentCDC = new Intent(ACTION_CDC_DRIVER_NOT_WORKING);
                        mContext.sendBroadcast(intentCDC);
                    } else {
                        Intent intentUsb = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
                        mContext.sendBroadcast(intentUsb);
                    }
                }
            } else {
                // No driver for given device, even generic CDC driver could not be loaded
                Intent intent = new Intent(ACTION_USB_NOT_SUPPORTED);
                mContext.sendBroadcast(intent);
            }
        }
    }

    private  UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() {
        @Override
        public void onReceivedData(byte[] data) {
            try {
                // The null check covers the gap between sessions, when cleanConnection has nulled
                // the pipe; read errors are ignored and the data is lost.
                if (null != mUsbPipeOutStream) {
                    mUsbPipeOutStream.write(data, 0, data.length);
                }
            } catch (IOException e) {
            }
        }
    };

    private class CommunicationThread extends Thread {
        /**
         * Volatile because cancel() is called from another thread and the loops poll it.
         */
        private volatile boolean mIsStopped = false;
        private StopWatch mStopWatch = new StopWatch();

        public CommunicationThread() {
        }

        @Override
        public void run() {
            while (! mIsStopped) {
                // Timed from the start of each iteration, so a session that fails at once still
                // waits out the timeout before the next attempt.
                mStopWatch.start(CONNECTING_TIMEOUT);
                try {
                    // Fresh pipes each iteration, as closed piped streams cannot be reused;
                    // failing to connect them ends the thread.
                    mProtocolPipeOutStream = new PipedOutputStream();
                    mUsbPipeOutStream = new PipedOutputStream();
                    mProtocolPipeInStream = new PipedInputStream(mUsbPipeOutStream);
                    mUsbPipeInStream = new PipedInputStream(mProtocolPipeOutStream);
                } catch (IOException e) {
                    break;
                }
                // The protocol is reset and rebound to the new pipe ends before processing, so no
                // state or stream from the previous session carries over.
                mProtocol.reset();
                mProtocol.setInputStream(mProtocolPipeInStream);
                mProtocol.setOutputStream(mProtocolPipeOutStream);
                try {
                    Log.i(TAG, "Connected");
                    // Polling loop: each pass lets the protocol handle its input, then forwards
                    // whatever it has written to the serial port. It ends when the thread is
                    // cancelled, process() returns false, the port is marked disconnected, or a
                    // stream throws.
                    while (!mIsStopped && mProtocol.process() && serialPortConnected) {
                        // Reads exactly the bytes available, e.g. 5 pending bytes give a 5-byte
                        // buffer written to the port in one call.
                        if (mUsbPipeInStream.available() != 0) {
                            byte[] buff = new byte[mUsbPipeInStream.available()];
                            mUsbPipeInStream.read(buff);
                            mSerialPort.write(buff);
                        }
                    }
                    Log.i(TAG, String.format(Locale.US, "mIsStopped: %b", mIsStopped));
                } catch (Exception e) {
                    Log.i(TAG, "Exception: " + e.toString());
                }
                // Waits out the remainder of CONNECTING_TIMEOUT; cancel() breaks the wait at once
                // through mIsStopped.
                try {
                    while (! mIsStopped && ! mStopWatch.isExpired()) Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Closes this session's pipes so the next iteration, or thread exit, starts clean.
                cleanConnection();
            }
        }

        public void cancel() {
            // Closing the pipes unblocks a protocol read stuck in the run loop, which then sees
            // mIsStopped and exits.
            mIsStopped = true;
            cleanConnection();
        }
    }

    private void sendUsbPermissionNotGrantedMessage() {
        // The UI side learns about the refusal through the handler given to the constructor,
        // besides the broadcast sent by the receiver.
        Message message = mHandler.obtainMessage(VemsDisplayMessages.USB_PERMISSION_NOT_GRANTED, 0, 0, null);
        message.sendToTarget();
    }

    private void sendDisconnectedMessage() {
        Message message = mHandler.obtainMessage(VemsDisplayMessages.DISCONNECTED, 0, 0, null);
        message.sendToTarget();
    }

    private final Handler mIncomingHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            int msg = message.what;

        }
    };

    @Override
    public Handler getHandler() { return mIncomingHandler; }

}
