/*
 * A bound service that owns the data source and relays its output to clients through Messengers. A
 * client sends MSG_REGISTER_CLIENT with its replyTo; each registration restarts the input manager
 * chosen by the stored "aimInput" value, plus the accelerometer manager when that setting is on.
 * Both managers are given mHandler, which copies every message they send to each registered
 * client. Bluetooth, WiFi and page read or write requests from clients are passed on to the input
 * manager's own handler. Static flags report whether the service is running and whether it is in
 * demo mode.
 */
package hu.brarivan.display.android;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import hu.brarivan.display.SocketConnectionManager;
import hu.brarivan.display.android.bluetooth.BluetoothConnectionManager;
import hu.brarivan.display.android.usbserial.UsbSerialConnectionManager;

import java.util.ArrayList;

public class CommunicationService extends Service
{
    private static final boolean D = false;
    private static final String TAG = "CommunicationService";
    
    private InputManager mInputManager = null;
    
    private AccelerometerManager mAccelerometerManager;
    
    private String m_inputMode;
    
    /**
     * Codes shared with clients. Codes 1 and 2 manage the client list and 5 to 9 go to the input
     * manager; 3 and 4 fall through to the default branch here.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;
    /** Bluetooth enabled */
    public static final int MSG_BT_ENABLED = 5;
    /** Bluetooth not enabled */
    public static final int MSG_BT_NOT_ENABLED = 6;
    /** ReadPage message */
    public static final int MSG_READ_PAGE = 7;
    /** WiFi enabled */
    public static final int MSG_WIFI_ENABLED = 8;
    /** WritePage message */
    public static final int MSG_WRITE_PAGE = 9;
    
    /**
     * Both handlers are created on the main thread, so they share its looper and never touch this
     * list at the same time. A replyTo registered twice appears twice, and each unregister removes
     * one entry.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    int mValue = 0;
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static boolean isRunning = false;

    /**
     * Reset on each manager start and set only when the demo source is chosen.
     */
    private static boolean ms_isDemoMode = false;
    
    public static final boolean isDemoMode()
    {
        return ms_isDemoMode;
    }
    
    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    // Every registration restarts the managers, so a second client also restarts
                    // the data source for the first.
                    startCommunicationManager();                    
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_BT_ENABLED:
                case MSG_BT_NOT_ENABLED:
                case MSG_READ_PAGE:
                case MSG_WIFI_ENABLED:
                case MSG_WRITE_PAGE:
                    // Skipped on the emulator or when no input manager is running.
                    if (AimDisplayActivity.RUNNING_ON_EMU == false &&
                        mInputManager != null)
                    {
                        Handler h = mInputManager.getHandler();
                        if (h != null)
                        {
                            // The incoming message is still in use by this handler, so a copy is
                            // sent instead.
                            Message m = Message.obtain(msg);
                            h.sendMessage(m);
                        }
                    }
                    break;
                default:
                    Log.i(TAG, "Unknown msg");
                    super.handleMessage(msg);
            }
        }

    }
    

    @Override
    public IBinder onBind(Intent intent)
    {
        // Clients talk to the service only through messages sent to this binder.
        return mMessenger.getBinder();
    }
    
    private void    startCommunicationManager()
    {
        // "demo" is the default when no mode is stored. A value matching none of the four modes
        // starts no new manager. The managers of an earlier registration are stopped first.
        stopCommunicationManager();
        m_inputMode = SettingsManager.getString("aimInput", "demo");
        SettingsManager.getString("protocol", "aim");
        // Cleared first, so an earlier demo run does not leave it set for another mode.
        ms_isDemoMode = false;
        if (m_inputMode.compareTo("demo") == 0)
        {
            ms_isDemoMode = true;
            mInputManager = new DemoMode(mHandler);
            mInputManager.start();
        }
        else if (m_inputMode.compareTo("bluetooth") == 0)
        {
            mInputManager = new BluetoothConnectionManager(mHandler);
            mInputManager.start();
        }
        else if (m_inputMode.compareTo("usb") == 0)
        {
            mInputManager = null;
            mInputManager = new UsbSerialConnectionManager(this, mHandler);
            mInputManager.start();
            
        }
        else if (m_inputMode.compareTo("wifi") == 0)
        {
            mInputManager = new SocketConnectionManager(this, mHandler);
            mInputManager.start();
        }
        
        // The accelerometer output reaches clients through the same mHandler as the input data.
        if (SettingsManager.getBoolean("use_accelerometer", false))
        {
            mAccelerometerManager = new AccelerometerManager(mHandler);
            mAccelerometerManager.enable();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        isRunning = true;
    }

    public static boolean isRunning()
    {
        return isRunning;
    }
    
    @Override
    public void onDestroy()
    {
        Log.i("CommunicationService", "onDestroy triggered");
        super.onDestroy();
        isRunning = false;
        // Stops the managers so their connections end with the service.
        stopCommunicationManager();
    }

    /**
     * Each manager is stopped and set to null, so a second call does nothing.
     */
    private void    stopCommunicationManager()
    {
        if (mInputManager != null)
        {
            mInputManager.stop();
            mInputManager = null;
        }
        
        if (mAccelerometerManager != null)
        {
            mAccelerometerManager.disable();
            mAccelerometerManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    
    /**
     * Created on the main thread; the managers send their data to it from their own threads.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Forward every message to all registered clients, dropping the dead ones
            for (int i = mClients.size() - 1; i >= 0; i--)
            {
                try
                {
                    // Each client gets its own copy because a Message can be sent only once. The
                    // loop runs from the end, so removing index i after a RemoteException does not
                    // shift clients not yet visited.
                    mClients.get(i).send(Message.obtain(msg));
                }
                catch (RemoteException e)
                {
                    mClients.remove(i);
                }
            }
        }
        
    };
}
