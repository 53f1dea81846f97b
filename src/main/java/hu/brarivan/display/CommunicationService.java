package hu.brarivan.display;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Bound service. Clients register a reply Messenger, and everything the active input manager posts
 * to mHandler is forwarded to all of them.
 */
public class CommunicationService extends Service {

    private static final String TAG = "CommunicationService";
    private static final boolean D = true;
    
	/**
	 * Static so isRunning() works without binding. It is true from onCreate until onDestroy.
	 */
	private static boolean isRunning = false;
	private InputManager mInputManager = null;
	private String m_inputMode;
	
    /** Keeps track of all current registered clients. */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    int mValue = 0;
    /**
     * Command to the service to register a client, receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client where callbacks should be sent.
     */
    static final int MSG_REGISTER_CLIENT = 1;

    /**
     * Command to the service to unregister a client, or stop receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client as previously given with MSG_REGISTER_CLIENT.
     */
    static final int MSG_UNREGISTER_CLIENT = 2;

    /**
     * Command to set a new int value.
     */
    static final int MSG_SET_INT_VALUE = 3;
    /**
     * Command to set a new string.
     */
    static final int MSG_SET_STRING_VALUE = 4;
    
    static final int MSG_BT_ENABLED = 5;
    static final int MSG_BT_NOT_ENABLED = 6;
    
    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                	Log.i(TAG, "MSG_REGISTER_CLIENT");
                	// The same Messenger registered twice is stored twice and gets every message
                	// twice.
                	mClients.add(msg.replyTo);
                	// Starting receiver thread after connecting the Display.
                	startCommunicationManager();
                    break;
                case MSG_UNREGISTER_CLIENT:
                	Log.i(TAG, "MSG_UNREGISTER_CLIENT");
                	mClients.remove(msg.replyTo);
                    break;
                // Bluetooth state changes go on to the input manager's own handler. Nothing is
                // forwarded when running on the emulator, when no manager exists, or when it has
                // no handler.
                case MSG_BT_ENABLED:
                case MSG_BT_NOT_ENABLED:
	                if (!AimDisplayActivity.RUNNING_ON_EMU) {
	                	if (mInputManager != null) {
	                		Handler aHandler = mInputManager.getHandler();
	                		if (aHandler != null) {
	                			// A copy is sent because the incoming message is recycled once
	                			// handleMessage returns.
	                			aHandler.sendMessage(Message.obtain(msg));
	                		}
	                	}
	                }
	                break;
                default:
                	Log.i(TAG, "Unknown msg");
                    super.handleMessage(msg);
            }
        }
    }
	
    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    
    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
    
    private void startCommunicationManager()
    {
    	// Instantiate and start a DemoMode, BluetoothService or WifiService instance.
    	m_inputMode = SettingsManager.getString("aimInput", "demo");
    	// A manager started for an earlier registration is stopped first, so only one runs.
    	if (mInputManager != null) {
    		mInputManager.stop();
    		mInputManager = null;
    	}
    	// With a mode other than demo, bluetooth or wifi, no manager is started.
    	if (m_inputMode.compareTo("demo") == 0)
    	{
    		mInputManager = new DemoMode(mHandler);
    		mInputManager.start();
    	} else if (m_inputMode.compareTo("bluetooth") == 0)
    	{
    		mInputManager = new BluetoothService(mHandler);
    		mInputManager.start();
    	} else  if (m_inputMode.compareTo("wifi") == 0)
    	{
    		mInputManager = new WifiService(mHandler);
    		mInputManager.start();
    	}
    }
    
    /**
     * Receives data from the input manager on the service's thread and fans it out to every
     * client.
     */
    private final Handler mHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
    	  // Forward message to connected clients.
            for (int i=mClients.size()-1; i>=0; i--) 
            {
                try 
                {
                	// Each client gets its own copy, because a Message that has been sent cannot
                	// be sent again.
                	mClients.get(i).send(Message.obtain(msg));
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    Log.i("CS_Handler","Client is dead");
                    mClients.remove(i);
                }
            }
      }
    };
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MyService", "Service Started.");
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MyService", "Received start id " + startId + ": " + intent);
        // Sticky, so the system restarts the service after killing it.
        return START_STICKY; // run until explicitly stopped.
    }

    public static boolean isRunning() 
    {
        return isRunning;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Stops the input source so it no longer posts to mHandler.
        if (mInputManager != null) {
        	mInputManager.stop();
            mInputManager = null;
        }
    }
}
