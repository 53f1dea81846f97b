/*
 * Runs the main gauge display: it builds a set of swipeable screens from gauge layouts stored per
 * orientation in GaugeGroupsDB, binds to CommunicationService through a pair of Messengers, and
 * sends each packet the service posts to mHandler on to an AimPacketDispatcher, which updates the
 * registered gauges. onCreate sets up the managers, may import database files from external
 * storage, then loads symbols and builds the viewers. resume rebuilds the screens when device
 * settings changed and binds, rebinds or unbinds the service according to edit mode, the
 * communication setting and the input last seen. Gauges are added, dragged, duplicated and deleted
 * through context menus and general events, and each change is written back to m_gaugesDB.
 * m_groupElements, m_viewer2idHash and m_id2gaugeHash link stored elements, views and gauges by
 * element id, so every edit updates all three together.
 */
package hu.brarivan.display.android;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import hu.brarivan.display.AimPacket;
import hu.brarivan.display.AimPacketDispatcher;
import hu.brarivan.display.CommunicationEvent;
import hu.brarivan.display.CommunicationEventHandler;
import hu.brarivan.display.GPSPacket;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GeneralEvent;
import hu.brarivan.display.GeneralEventListener;
import hu.brarivan.display.GroupElement;
import hu.brarivan.display.IniFile;
import hu.brarivan.display.IniFileAim;
import hu.brarivan.display.MultipleSymbolViewer;
import hu.brarivan.display.R;
import hu.brarivan.display.Symbol;
import hu.brarivan.display.SymbolManager;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.ThemeGold;
import hu.brarivan.display.ThemeSilver;
import hu.brarivan.display.ThemeZafir;
import hu.brarivan.display.ThemeZafirWhite;
import hu.brarivan.display.VemsDisplayMessages;
import hu.brarivan.display.VemsGaugeTypes;
import hu.brarivan.display.android.widgets.VemsFlagViewer;
import hu.brarivan.display.android.widgets.VemsGPSCompassGauge;
import hu.brarivan.display.android.widgets.VemsGPSListener;
import hu.brarivan.display.android.widgets.VemsGaugeArcBar;
import hu.brarivan.display.android.widgets.VemsGaugeDiffer;
import hu.brarivan.display.android.widgets.VemsGaugeDigital;
import hu.brarivan.display.android.widgets.VemsGaugeRound;
import hu.brarivan.display.android.widgets.VemsGraphWidget;
import hu.brarivan.display.android.widgets.VemsTableView3DOverlay;
import hu.brarivan.display.protocols.triggerframe.TriggerFrame;
import hu.brarivan.display.protocols.triggerframe.TriggerFrameResponse;
import hu.brarivan.utils.DirHelper;
import hu.brarivan.utils.FirmwareInfo;
import hu.brarivan.utils.GLES20Helper;
import hu.brarivan.utils.Size;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AimDisplayActivity extends Activity implements android.view.View.OnTouchListener, CommunicationEventHandler,
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, GeneralEventListener
{
	private static String TAG = "AimDisplayActivity";
	/**
	 * Base address the custom title turns into a clickable link in onCreate.
	 */
	private static final String m_url_forapp = "http://display.example/android/";
	/**
	 * Maximum value of the "connecting..." progress dialog built in onCreateDialog.
	 */
	private static final int MAX_PROGRESS = 100;
	
	/**
	 * Dialog ids handled by onCreateDialog; DIALOG_RESIZE returns the same dialog that onResume
	 * shows on the first start.
	 */
	private static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_RESIZE = 2;
    /**
     * Request code passed to requestPermissions in onCreate and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_ALL = 101;

	// Message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 3;
	public static final int MESSAGE_TOAST = 4;
	public static final int MESSAGE_REQUEST_ENABLE_BT = 5;
	public static final int MESSAGE_CONNECTING = 6;
	public static final int MESSAGE_DEVICE_LOST = 7;
	
	// Key names
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	/**
	 * Static copies of the "aimInput" and "protocol" settings taken in onPause. resume compares
	 * the current values with them to decide whether a bound service must be rebound. Both are
	 * null until the first pause, so a resume that finds the service already bound before any
	 * pause rebinds it.
	 */
	private static String aimInputPrevious = null ;
	private static String protocolPrevious = null;
	// Request codes for startActivityForResult
	private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Code of the system Bluetooth enable request started from mHandler; its result either tells
     * the service Bluetooth is on or disables communication.
     */
    private static final int REQUEST_ENABLE_BT = 2;
	
	/**
	 * Display size in pixels, read again in refreshGauges and onConfigurationChanged; the width is
	 * handed to each CurrentScreenIndicator.
	 */
	private int m_screenH;
	private int m_screenW;
	
	/**
	 * Static orientation derived from the display; it picks which stored layout getGauges returns
	 * and which elements createViewers shows.
	 */
	private static Orientation m_orientation;
	/**
	 * One FrameLayout per screen, indexed by screen number minus one; rebuilt from scratch by
	 * every createViewers call.
	 */
	private FrameLayout m_screens[];
	/**
	 * Static screen count and 1-based current screen. refreshGauges sets the count to 5 for the
	 * AIM protocol, the last being the statistics screen, or 6 otherwise, and clamps the current
	 * screen into 1..count.
	 */
	private static int m_maxNoOfScreens;
	private static int m_currentScreen;
	/**
	 * Maps each gauge view to its GroupElement id; onTouch and the context menu use it to find the
	 * element behind a touched view.
	 */
	private HashMap<View, Integer> m_viewer2idHash;
	/**
	 * Maps element id to gauge; filled alongside m_viewer2idHash in createViewers and
	 * createNewGauge.
	 */
	private HashMap<Integer, GaugeBase> m_id2gaugeHash;
	/**
	 * Stored elements keyed by 1-based screen number, loaded from m_gaugesDB for the current
	 * orientation. createViewers reads one entry per gauge screen, and the edit paths search only
	 * the current screen's list.
	 */
	private HashMap<Integer, Vector<GroupElement>> m_groupElements;
	private GaugeGroupsDB m_gaugesDB;
	private GaugeDescMgr m_gdMgr;
	private FlagManager m_flagMgr;
	private SymbolManager  mSymbolManager;
	/**
	 * Activity start time in milliseconds, given to the StatViewer on the AIM statistics screen.
	 */
	private long m_startTime;
	private boolean m_gpsRegistered = false;
	/**
	 * View whose context menu is open. onCreateContextMenu sets it for gauge views and clears it
	 * for any other view; onContextItemSelected clears it after handling an item, except the
	 * "Duplicate to..." header so the submenu choice still finds it.
	 */
	private View m_viewOnLongClick = null;
	/**
	 * Set from the preferences result; onDestroy deletes the stored databases and resets the
	 * screen size preferences when true.
	 */
	private boolean m_deleteDBsOnExit = false;
	/**
	 * Set by the resize dialog or the preferences result; the next resume resizes all gauges and
	 * rebuilds the screens, then clears it.
	 */
	private boolean mResizeAllGauges = false;
	/**
	 * When true, onDestroy copies the databases to external storage.
	 */
	private boolean m_exportDBsOnExit = false;
	/**
	 * When true, onDestroy deletes the local databases so that the import, which the
	 * "importdatabases" setting triggers in the next onCreate, replaces them.
	 */
	private boolean m_importDBsOnStart = false;
	/**
	 * Themes by display name, filled by createThemes; getTheme falls back to "Gold".
	 */
	private HashMap<String, ThemeBase> m_themes;
	ViewFlipper m_screenflipper;
	ScrollView m_scrollview;
	GestureDetector m_gestdetector;
	private static final int MENU_ID_CHANGE_GAUGE_SETTINGS = 1;
	private static final int MENU_ID_CHANGE_SYMBOL = 2;
	private static final int MENU_ID_EDIT_DESCRIPTOR = 3;
	private static final int MENU_ID_DELETE_GAUGE = 4;
	private static final int MENU_ID_ENABLE_DISABLE_MOVE = 5;
	private static final int MENU_ID_RESET_POINTER_PEAKS = 6;
	private static final int MENU_ID_DUPLICATE_TO = 7;
	private static final int MENU_ID_DUPLICATE_TO_RIGHT = 8;
	private static final int MENU_ID_DUPLICATE_TO_BOTTOM = 9;
	private static final int MENU_ID_DUPLICATE_TO_LEFT = 10;
	private static final int MENU_ID_DUPLICATE_TO_TOP = 11;
	private static final int MENU_ID_DUPLICATE_TO_LEFT_TOP = 12;
	private static final int MENU_ID_DUPLICATE_TO_LEFT_BOTTOM= 13;
	private static final int MENU_ID_DUPLICATE_TO_RIGHT_TOP = 14;
	private static final int MENU_ID_DUPLICATE_TO_RIGHT_BOTTOM= 15;

	
	static final int SETTINGS_HAS_CHANGED = 1;
	Animation m_animleftin = null; 
	Animation m_animleftout = null;
	Animation m_animrightin = null; 
	Animation m_animrightout = null; 
	/**
	 * One indicator per screen, placed at the bottom of each screen and told which screen is
	 * current after each page change.
	 */
	CurrentScreenIndicator[] 	m_csi;
	private static int NOTIFICATION_ID;
	private NotificationManager mNotificationManager;
	/**
	 * mIsBound turns true as soon as bindService is requested, while mService stays null until
	 * onServiceConnected runs, so senders check both.
	 */
	boolean mIsBound = false;
	Messenger mService = null;
	private AimPacketDispatcher m_dispatcher;
	/**
	 * 1-based numbers of the screens that contain a 3D table overlay; paging hides and pauses the
	 * overlay when leaving such a screen and shows and resumes it on arrival.
	 */
	private final Set<Integer> mScreensWithTableView3D = new HashSet<Integer>();
	/**
	 * Most recently created 3D table overlay, or null when no table3d element was built.
	 */
	private VemsTableView3DOverlay mVemsTableView3D = null;
	private TriggerFrameLog mTriggerFrameLog = new TriggerFrameLog();
	FirmwareInfo mFwInfo = null;
	/**
	 * Partial wake lock, held only while power saving is off; released in onDestroy or when the
	 * preferences turn power saving back on.
	 */
	private PowerManager.WakeLock m_wakeLock = null;

	/**
	 * True when the device model string contains "sdk".
	 */
	public static boolean RUNNING_ON_EMU;
	/**
	 * Tracks the link only in trigger frame mode: set on CONNECTED and cleared on DISCONNECTED.
	 * GPS and frame logging and GPS forwarding require it.
	 */
	protected boolean mIsConnected = false;

	/**
	 * Runs on the main thread and receives everything the service posts to mMessenger, so the
	 * gauge and status views can be updated directly from here.
	 */
	@SuppressLint("HandlerLeak") 
	private final Handler mHandler = new Handler()
	{
        public void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{
        	case VemsDisplayMessages.BLUETOOTH_NOT_SUPPORTED: // Bluetooth not supported
        		setStatusTextDisconnected();
        		Toast.makeText(getApplicationContext(), "Bluetooth is not supported", Toast.LENGTH_SHORT).show();
        		break;
        	case VemsDisplayMessages.BLUETOOTH_REQUEST_ENABLE: // request to enable Bluetooth
            	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        		break;
        	case VemsDisplayMessages.BLUETOOTH_INVALID_ADDRESS: // invalid Bluetooth device address
        		setStatusTextDisconnected();
        		Toast.makeText(getApplicationContext(), "Invalid Bluetooth device addres", Toast.LENGTH_SHORT).show();
        		break;
        	case VemsDisplayMessages.WIFI_REQUEST_ENABLE: // Wi-fi enable request
        		showEnableWifiRequest();
        		break;
        	case VemsDisplayMessages.CONNECTED: // connected
        		// Only the trigger frame protocol delivers firmware info with the connected
        		// message; the other protocols just get the green status text.
        		if (SettingsManager.getDeviceManager().getProtocolType() == VemsProtocolType.TRIGGER_FRAME) {
        			mIsConnected = true;
        			// In trigger frame mode the connected message carries a FirmwareInfo. It is
        			// kept until the connection is lost, and the preferences screen and the
        			// 3D table read it.
    	        	mFwInfo = (FirmwareInfo) msg.obj; // store for later use
    	        	m_dispatcher.setFirmwareInfo(mFwInfo);
        			// The header and pages from the firmware info are written first, so every log
        			// file begins with them before any realtime frames or GPS packets.
        			if (m_TriggerFrameLogEnabled) {
        				mTriggerFrameLog.start();
        				ArrayList<TriggerFrameResponse> tfrlist = mFwInfo.getHeaderAndPages();
        				for (int i = 0; i < tfrlist.size(); ++i) {
        					mTriggerFrameLog.save(tfrlist.get(i));
        				}
        			}
        			// The 3D table gets the VE table from the firmware info just received;
        			// refreshTableEditor3D does nothing while no overlay exists.
        			refreshTableEditor3D();
        		}
        		setStatusTextConnected();
        		break;
        	case VemsDisplayMessages.DISCONNECTED: // connection lost
	        	// Losing the link in trigger frame mode drops the firmware info, so
	        	// startPreferencesActivity stops passing firmware details and refreshTableEditor3D
	        	// stops refreshing until the next CONNECTED.
	        	if (SettingsManager.getDeviceManager().getProtocolType() == VemsProtocolType.TRIGGER_FRAME) {
	        		mIsConnected = false;
	        		mFwInfo = null;
	        		if (m_TriggerFrameLogEnabled) {
	    				mTriggerFrameLog.stop();
	    			}
	        	}
        		// After a loss the status shows connecting and the frequency readout is cleared.
        		setStatusTextConnecting();
        		clearRealtimeFrequency();  
            	break;
        	case VemsDisplayMessages.DEMO_MODE: // demo mode
        		setStatusTextDemo();
        		break;
        	case VemsDisplayMessages.AIM_PACKET_RECEIVED: // AIM packet
        		{
        		AimPacket ap = (AimPacket) msg.obj;
        		// The dispatcher spreads the packet's values over the gauges registered with it.
        		m_dispatcher.onReceive(ap);
        		}
        		break;
        	case VemsDisplayMessages.GPS_PACKET_RECEIVED: // GPS packet
        		{
        		GPSPacket gpsPacket = (GPSPacket) msg.obj;
        		// GPS packets are logged and forwarded only while connected in trigger frame mode;
        		// in any other case this message has no effect here.
        		if(m_TriggerFrameLogEnabled && mIsConnected) {
        			mTriggerFrameLog.save(gpsPacket);
    			}
        		boolean GPSUsedInTriggerFrame =  (SettingsManager.getDeviceManager().getProtocolType() == VemsProtocolType.TRIGGER_FRAME) ;
        		if (GPSUsedInTriggerFrame && mIsConnected) {
        			m_dispatcher.onReceiveGPSInTriggerFrameMode(gpsPacket);
        		}
        		}
        		
        		break;
        	case VemsDisplayMessages.TF_PACKET_RECEIVED: // trigger frame response
    			TriggerFrameResponse rtFrame = (TriggerFrameResponse) msg.obj;
    			
				if (m_TriggerFrameLogEnabled && mIsConnected) {
					mTriggerFrameLog.save(rtFrame);
				}
        		// Every frame may be logged, but only realtime responses reach the dispatcher and
        		// the gauges.
        		if (rtFrame.getType() == TriggerFrame.Type.REALTIME_RESPONSE) {
        			m_dispatcher.onReceive(rtFrame);
        		}
        		break;
        	case VemsDisplayMessages.UPDATE_REALTIME_FREQUENCY: // realtime frequency
        		// arg1 carries the rate in hertz, shown next to the status text.
        		updateRealtimeFrequency(msg.arg1);
        		break;
        	case VemsDisplayMessages.USB_PERMISSION_NOT_GRANTED: // communication disabled
        	    // The service reports that USB permission was refused; communication is switched
        	    // off and persisted, so later resumes stay unbound.
        	    setCommunicationDisabledOffline();
        	    break;
        	case VemsDisplayMessages.TF_INPUT_DETECTED:
        		// A page read is asked of the service only when a 3D table overlay exists to show
        		// it.
        		if (mVemsTableView3D != null) {
        			sendMessageToCommunicationService(CommunicationService.MSG_READ_PAGE);
        		}
        		break;
 
        	}
            
        }
    };
	/**
	 * Passed as replyTo with every message to the service so that its replies reach mHandler.
	 */
	final Messenger mMessenger = new Messenger(mHandler);

	/**
	 * Starts the bind and marks it bound at once; registration with the service happens later in
	 * mConnection.onServiceConnected.
	 */
	void doBindService() {
	    // Establish a connection with the service.
	    bindService(new Intent(AimDisplayActivity.this, CommunicationService.class), mConnection, Context.BIND_AUTO_CREATE);
	    mIsBound = true;

	}
	
	/**
	 * Unregisters from the service and unbinds; does nothing when not bound, so it may be called
	 * repeatedly.
	 */
	void doUnbindService() {
	    if (mIsBound) {
	        // If we have received the service, and hence registered with it, then now is the time to unregister.
	        if (mService != null) {
	            try {
	                // MSG_UNREGISTER_CLIENT is sent with the same replyTo before unbinding. A crashed service is
	                // ignored because the connection is dropped either way.
	                Message msg = Message.obtain(null, CommunicationService.MSG_UNREGISTER_CLIENT);
	                msg.replyTo = mMessenger;
	                mService.send(msg);
	            } catch (RemoteException e) {
	                // There is nothing special we need to do if the service has crashed.
	            }
	        }
	        // Detach our existing connection.
	        unbindService(mConnection);
	        mIsBound = false;
	    }
	}
    /**
     * Handler that only logs MSG_SET_INT_VALUE and MSG_SET_STRING_VALUE and passes every other
     * message to the default Handler.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommunicationService.MSG_SET_INT_VALUE:
                    Log.i(TAG, "MyService.MSG_SET_INT_VALUE");
                    break;
                case CommunicationService.MSG_SET_STRING_VALUE:
                    msg.getData().getString("str1");
                    Log.i(TAG, "MyService.MSG_SET_STRING_VALUE");
                    break;
                default:
                    super.handleMessage(msg);
                    
            }
        }
    }

    /**
     * On connect, wraps the service binder and registers mMessenger as a client with
     * MSG_REGISTER_CLIENT; on disconnect only mService is cleared, and mIsBound is left as it was.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, CommunicationService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it
			}
		}

    	public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
	/**
	 * Created on the first successful GPS registration and reused by later ones.
	 */
	VemsGPSListener m_gpsListener = null;
	
	/**
	 * Recomputed by every resume; decides whether frames and GPS packets are written to
	 * mTriggerFrameLog.
	 */
	private boolean m_TriggerFrameLogEnabled = false ;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// SettingsManager gets its context before any other call reads a setting, and
		// VemsGaugeTypes is initialised before any gauge is built.
		super.onCreate(savedInstanceState);
        SettingsManager.setContext(this);
        VemsGaugeTypes.Init();
	       
        RUNNING_ON_EMU = android.os.Build.MODEL.contains("sdk");
        
        // Permissions are asked for without waiting for the answer; the code that needs storage or
        // location checks the permission again each time it runs.
        String[] PERMISSIONS_REQUEST_ALL = new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.ACCESS_FINE_LOCATION};
        List<String> permissionsNeedToBeGranted = new ArrayList<>();
        for (String permission : PERMISSIONS_REQUEST_ALL) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeedToBeGranted.add(permission);
            }
        }
        if(!permissionsNeedToBeGranted.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeedToBeGranted.toArray(new String[permissionsNeedToBeGranted.size()]), MY_PERMISSIONS_REQUEST_ALL);
            Log.i(TAG, "requesting permissions: " + permissionsNeedToBeGranted.toString());
        } else {
            Log.i(TAG, "permissions WRITE_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION already granted");
        }


		
		m_startTime = System.currentTimeMillis();
		
		// The stored flag is read here, but pause and onDestroy save it as false, so edit mode
		// does not survive a pause.
		m_editModeOn = SettingsManager.getBoolean("editmode", false);
		
        // For displaying a small icon in the notification bar
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		
		// requestWindowFeature must come before setContentView; the custom title layout is
		// installed only when the feature was granted.
		boolean cwt = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);

		if(cwt) // Custom title available
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);
			
			if( findViewById(R.id.gotohomepage) != null)
			{
				TextView gotohomepage = findViewById(R.id.gotohomepage);
				gotohomepage.setMovementMethod(LinkMovementMethod.getInstance());
				gotohomepage.setText(Html.fromHtml("Visit <a href=\"" + m_url_forapp + "\">VEMS</a>"));	
			}	
			
		}
		
        m_gestdetector = new GestureDetector(this, this);
		
		m_screenflipper = findViewById(R.id.ViewFlipper);

		// Screen not turned off
        if (! SettingsManager.getBoolean("screensaver", false)) {
        	getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // WakeLock
        if (! SettingsManager.getBoolean("powerSavingMode", true)) {
        	PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        	m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VemsDisplay:MyWakelockTag");
			m_wakeLock.acquire();
        }
        
        m_viewer2idHash = new HashMap<View, Integer>();
        m_id2gaugeHash = new HashMap<Integer, GaugeBase>();
        createThemes();
        
        // Both database wrappers and the managers must exist before deleteDatabaseIfAppIsUpgraded,
        // the import and createSymbols, which all use them.
        m_gaugesDB = new GaugeGroupsDB(this);
        m_gdMgr = new GaugeDescMgr(this);
        m_flagMgr = new FlagManager(m_gdMgr);
        mSymbolManager = new SymbolManager(m_gdMgr);
        mSymbolManager.setFlagManager(m_flagMgr);
        
        // An upgrade deletes the descriptor databases before the import below, so files imported
        // during the same start are kept.
        deleteDatabaseIfAppIsUpgraded();
        
        // Copies gauges.db and gaugegroups.db for the AIM and trigger frame configurations from
        // the vemsfiles folder on external storage over the app's own database files. Each copy
        // fails on its own with a log line. The setting is cleared only when read permission is
        // granted and storage is mounted; otherwise the import runs again on the next start.
        if (SettingsManager.getBoolean("importdatabases", false))
		{
		    if( ContextCompat.checkSelfPermission(this,
		            permission.READ_EXTERNAL_STORAGE)
		            == PackageManager.PERMISSION_GRANTED)
		    {
		        String state = Environment.getExternalStorageState();
		        if (Environment.MEDIA_MOUNTED.equals(state))
		        {
		      
		            File sdcard = Environment.getExternalStorageDirectory();

		            // Check aim
		            GaugeDescrDBHelper gddb = new GaugeDescrDBHelper(this, VemsDeviceType.AIM, VemsProtocolType.AIM);
		            String dbsPath = DirHelper.getDBsPath(VemsDeviceType.AIM, VemsProtocolType.AIM);
		            // The target directory is created so that the copies below have somewhere to
		            // go; the exact file names come from the helpers.
		            String dstPath = getApplicationContext().getApplicationInfo().dataDir + "/databases/" + dbsPath;
		            String srcPath = sdcard.getAbsolutePath() + File.separator + "vemsfiles" + File.separator + dbsPath;
		            File dstDir = new File(dstPath);
		            if (!dstDir.exists())
		                dstDir.mkdirs();
		            Log.i(TAG, "database import to dir: " + dstDir.toString() );
		    
		            File aimGaugesDbFile = new File(gddb.getDatabaseFilename(VemsProtocolType.AIM));
		    
		            File aimGaugesImportFile = new File(srcPath + "gauges.db");
		            // The descriptor helper is closed before its file is overwritten.
		            gddb.close();
		            try {
		                copy(aimGaugesImportFile, aimGaugesDbFile);
		                Log.i(TAG, "database imported: " +  aimGaugesDbFile.getPath());
		            } catch (Exception e) {
		                e.printStackTrace() ;
		                Log.i(TAG, "database import failed: " +  aimGaugesDbFile.getPath());
		            }
		            
		            // The groups database path is taken from m_gaugesDB, the same object
		            // refreshGauges reopens at the end of onCreate.
		            File aimGroupsDbFile = new File(m_gaugesDB.getDatabaseFilename(VemsProtocolType.AIM));
		    
		            File aimGroupsImportFile = new File(srcPath + "gaugegroups.db");
		            try {
		                copy(aimGroupsImportFile, aimGroupsDbFile);
		                Log.i(TAG, "database imported: " +  aimGroupsDbFile.getPath());
		            } catch (Exception e) {
		                e.printStackTrace() ;
		                Log.i(TAG, "database import failed: " +  aimGroupsDbFile.getPath());
		            }
		    
		            // Check trigger frame
		            String tfDbsPath = DirHelper.getDBsPath(VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME);
		            dstPath = getApplicationContext().getApplicationInfo().dataDir + "/databases/" + tfDbsPath;
		            GaugeDescrDBHelper tfGddb = new GaugeDescrDBHelper(this, VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME);
		            srcPath = sdcard.getAbsolutePath() + File.separator + "vemsfiles" + File.separator + tfDbsPath;
		            dstDir = new File(dstPath);
		            if (!dstDir.exists())
		                dstDir.mkdirs();
		            Log.i(TAG, "database import to dir: " + dstDir.toString() );
		    
		            File tfGaugesDbFile = new File(tfGddb.getDatabaseFilename(VemsProtocolType.TRIGGER_FRAME));
		    
		            File tfGaugesImportFile = new File(srcPath + "gauges.db");
		            tfGddb.close();
		            try {
		                copy(tfGaugesImportFile, tfGaugesDbFile);
		                Log.i(TAG, "database imported: " +  tfGaugesDbFile.getPath());
		            } catch (Exception e) {
		                e.printStackTrace() ;
		                Log.i(TAG, "database import failed: " +  tfGaugesDbFile.getPath());
		            }
		            
		            File tfGroupsDbFile = new File(m_gaugesDB.getDatabaseFilename(VemsProtocolType.TRIGGER_FRAME));
		    
		            File tfGroupsImportFile = new File(srcPath + "gaugegroups.db");
		            try {
		                copy(tfGroupsImportFile, tfGroupsDbFile);
		                Log.i(TAG, "database imported: " +  tfGroupsDbFile.getPath());
		            } catch (Exception e) {
		                e.printStackTrace() ;
		                Log.i(TAG, "database import failed: " +  tfGroupsDbFile.getPath());
		            }
		    
		            // Clearing the setting stops the import from running on every start.
		            SettingsManager.save("importdatabases", false);
		        }
		 }
		    
		
		}
		
		// The dispatcher must exist before refreshGauges, because createViewers registers every
		// gauge it builds with it.
		m_dispatcher = new AimPacketDispatcher(mSymbolManager, this);
		
        createSymbols();
		refreshGauges();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("onRequestPermissionsR", "granted permissions: MY_PERMISSIONS_REQUEST_ALL");
                }
                return;
            }
        }
    }
	
	
	@Override
	public synchronized void onResume()
	{
		super.onResume();
		// The connection flag and the firmware info are kept across pauses: the service stays
		// bound and the protocol sends CONNECTED only once per session.
		resume();
		
		if (SettingsManager.getBoolean("first_start", true)) {
            SettingsManager.save("first_start", false);
			// The dialog is offered only when the landscape-normalised screen size differs from
			// the stored one.
			if (isResizeNeeded()) {
			    Dialog dlg = createResizeDialog();
                dlg.show();
			}
		}
	}

	/**
	 * Reopens both databases for the current device and protocol, derives the screen count and
	 * orientation, and rebuilds all viewers. Example: currentScreen saved as 6 and the protocol
	 * switched to AIM gives 5 screens, so the current screen is clamped to 5.
	 */
	private void refreshGauges()
	{
	   	String temp = "refreshGauges() - device = " +
        		SettingsManager.getDeviceManager().getDeviceType().toString() +
        		", protocol = " +
        		SettingsManager.getDeviceManager().getProtocolType().toString();

		m_gaugesDB.close();
		m_gaugesDB.open(SettingsManager.getDeviceManager().getDeviceType(), SettingsManager.getDeviceManager().getProtocolType());

		if( SettingsManager.getProtocolType() == VemsProtocolType.AIM ) {
			m_maxNoOfScreens = 5;
		}
		else {
			m_maxNoOfScreens = 6;
		}

		m_currentScreen = SettingsManager.getInt("currentScreen", 1);
		if( m_currentScreen < 1 )
			m_currentScreen = 1;
		else if( m_currentScreen > m_maxNoOfScreens )
			m_currentScreen = m_maxNoOfScreens;

		// A display taller than it is wide counts as portrait; a square one counts as landscape.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		m_screenH = display.getHeight();
		m_screenW = display.getWidth();
        if (m_screenH > m_screenW) {
        	m_orientation = Orientation.PORTRAIT;
        }
        else {
        	m_orientation = Orientation.LANDSCAPE;
        }

        m_gdMgr.close();
        m_gdMgr.open(SettingsManager.getDeviceManager().getDeviceType(), SettingsManager.getDeviceManager().getProtocolType());
        m_flagMgr.reload();

		createViewers();
	}

	/**
	 * Registers only once; the flag stays false when the provider is missing, disabled or location
	 * permission is absent, so the next resume tries again. Updates are asked for every 500 ms
	 * with no minimum distance.
	 */
	private void registerGPSListener()
	{
		if (m_gpsRegistered) {
			return;
		}

    	// register GPS listener
		LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mgr.getAllProviders();
		String providerGPS = LocationManager.GPS_PROVIDER;
		if (providers.contains(providerGPS)) {
			if(ContextCompat.checkSelfPermission(this,
					 permission.ACCESS_FINE_LOCATION)
			         == PackageManager.PERMISSION_GRANTED)
			{
		        
				if (mgr.isProviderEnabled(providerGPS)) {
					if (m_gpsListener == null) {
						m_gpsListener = new VemsGPSListener(this, m_dispatcher, mHandler);
					}
					mgr.requestLocationUpdates(providerGPS, 500, 0.0f, m_gpsListener);
					m_gpsRegistered = true;
				}
			}
		}
	}

	/**
	 * Removes the updates only when registered and clears the flag, so a later registerGPSListener
	 * registers again.
	 */
	private void unregisterGPSListener()
	{
		if (m_gpsRegistered && m_gpsListener != null) {
			LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = mgr.getAllProviders();
			String providerGPS = LocationManager.GPS_PROVIDER;
			if (providers.contains(providerGPS)) {
				mgr.removeUpdates(m_gpsListener);
				m_gpsRegistered = false;
			}
		}
	}
	
	/**
	 * Static accessors let other classes read the paging state without a reference to the
	 * activity.
	 */
	public static int getCurrentScreen() {
		return m_currentScreen;
	}
	
	public static int getMaxNoOfScreens() {
		return m_maxNoOfScreens;
	}	
	
	/**
	 * Counterpart of resume used by the resize dialog. Besides what onPause does, it saves edit
	 * mode off and the current screen and closes both databases, which the following resume
	 * reopens through refreshGauges. The two must run as a pair, because unregisterReceiver throws
	 * for a receiver that is not registered.
	 */
	private void pause()
	{
		Log.i(TAG, "::pause() triggered");
		super.onPause();

		if (m_TriggerFrameLogEnabled) {
			mTriggerFrameLog.stop();
		}

		
		try {
			unregisterGPSListener();
		}
		catch(Throwable t)
		{
		}
	    getApplicationContext().unregisterReceiver(mPowerConnetcedReceiver);
	    getApplicationContext().unregisterReceiver(mPowerDisconnetcedReceiver);

        SettingsManager.save("editmode", false);
        SettingsManager.save("currentScreen", m_currentScreen);
        SettingsManager.save("restoredatabases", false);
		
		m_gdMgr.close();
		m_gaugesDB.close();
		mNotificationManager.cancelAll();
	}
	
	/**
	 * Applies the settings after a return from preferences or a pause: it resizes and rebuilds
	 * when asked, recomputes trigger frame logging, rebuilds when device settings changed, sets
	 * the service binding, then registers GPS and the power receivers.
	 */
	private void resume()

	{
		Log.i(TAG, "::resume() triggered");
		boolean recreateGauges = false;

		// The resize also forces a rebuild, so the new sizes reach the views.
		if (mResizeAllGauges) {
			resizeAllGaugesIfNeeded();
			mResizeAllGauges = false;
			recreateGauges = true;
		}

		String aimInput = SettingsManager.getString("aimInput", "demo");
		String protocol = SettingsManager.getString("protocol", "aim");
		boolean isCommunicaionEnabled = SettingsManager.getBoolean("communication_enabled", true) ;
		boolean isTriggerFrameLogEnabled = SettingsManager.getBoolean("trigger_frame_log_enabled", false) ;
		boolean isTriggerFrame = (SettingsManager.getDeviceManager().getProtocolType() == VemsProtocolType.TRIGGER_FRAME);
		// Logging needs all of these: the log setting, the trigger frame protocol, communication
		// enabled, write permission and mounted external storage.
		m_TriggerFrameLogEnabled = (isTriggerFrameLogEnabled && isTriggerFrame && isCommunicaionEnabled && 
					   ContextCompat.checkSelfPermission(getApplicationContext(), permission.WRITE_EXTERNAL_STORAGE)
					 == PackageManager.PERMISSION_GRANTED && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())));
		clearRealtimeFrequency();

		// Rebuilt in the same order as onCreate: symbols for the current device and protocol
		// first, then the databases and screens.
		if( (SettingsManager.getDeviceManager().isSettingsChanged()) || (recreateGauges == true) )
		{
			createSymbols();
			refreshGauges();
		}

		// Edit mode and disabled communication both leave the service unbound and the status
		// offline.
		if( SettingsManager.getBoolean("editmode", false) || (!isCommunicaionEnabled))
		{
			Log.i(TAG, "::resume() doUnbindService() triggered");
			doUnbindService();
			setStatusTextOffline();
		}
		else {
			// An unbound service is bound. A bound one is rebound only when the input or protocol
			// setting differs from what onPause recorded; for example, input "demo" at pause and a
			// different input chosen in preferences causes an unbind and a new bind.
			if (!mIsBound) {
				Log.i(TAG, "::resume() doBindService() triggered");
				doBindService();
				setStatusTextConnecting();
			}
			else if (!aimInput.equals(aimInputPrevious) || !protocol.equals(protocolPrevious)) {
				Log.i(TAG, "::resume() inputmode changed reBindService() triggered");
				doUnbindService();
				doBindService();
				setStatusTextConnecting();
			}
		}

		registerGPSListener();
		
	    // Registered on the application context, the same context onPause and pause unregister
	    // them from.
	    IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
	    getApplicationContext().registerReceiver(mPowerConnetcedReceiver, filter);
	    filter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
	    getApplicationContext().registerReceiver(mPowerDisconnetcedReceiver, filter);
	}
		
	/**
	 * Stops logging and GPS and records the input and protocol for the next resume. The service
	 * stays bound and the databases stay open here; pause and onDestroy close them.
	 */
	protected void onPause()
	{
		Log.i(TAG, "::onPause() triggered");
		super.onPause();
		if (m_TriggerFrameLogEnabled) {
			mTriggerFrameLog.stop();
		}

		try {
			unregisterGPSListener();
		}
		catch(Throwable t)
		{
		}
		aimInputPrevious = SettingsManager.getString("aimInput", "demo");
		protocolPrevious = SettingsManager.getString("protocol", "aim");
		
	    getApplicationContext().unregisterReceiver(mPowerConnetcedReceiver);
	    getApplicationContext().unregisterReceiver(mPowerDisconnetcedReceiver);
	}
	
	/**
	 * Copies all of src over dst through file channels in one transferTo call. A missing src
	 * throws FileNotFoundException before dst is opened, so dst is left untouched in that case.
	 */
	public void copy(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inStream.close();
		outStream.close();
	 }
	
	/**
	 * Saves edit mode off and the current screen, closes the databases, then carries out the
	 * export, restore or import requested from preferences before unbinding and releasing the wake
	 * lock.
	 */
	@Override
	protected void onDestroy() 
    {
		
		super.onDestroy();
		Log.i(TAG, "::onDestroy() triggered");

		SettingsManager.save("editmode", false);
		SettingsManager.save("currentScreen", m_currentScreen);
		m_gdMgr.close();
		m_gaugesDB.close();
		mNotificationManager.cancelAll();
		
		// Mirrors the import in onCreate: for AIM and then trigger frame, the descriptor database
		// is created when missing, vemsfiles/<dbsPath> is made on external storage, and gauges.db
		// and gaugegroups.db are copied there. Each copy fails on its own with a log line.
		if (m_exportDBsOnExit)
		{
		    if( ContextCompat.checkSelfPermission(this,
		        permission.WRITE_EXTERNAL_STORAGE)
		        == PackageManager.PERMISSION_GRANTED)
		    {
		        String state = Environment.getExternalStorageState();
		        if (Environment.MEDIA_MOUNTED.equals(state))
		        {
		            File sdcard = Environment.getExternalStorageDirectory();

		            GaugeDescrDBHelper gddb;
		            String dbsPath;
		            String dirPath, dstPath;
		            // Aim
		            gddb = new GaugeDescrDBHelper(this, VemsDeviceType.AIM, VemsProtocolType.AIM);
		            try {
		                // createDatabase is called first so that a descriptor file exists to copy;
		                // its failures are only logged.
		                gddb.createDatabase(false);
		            } catch (IOException e1) {
		            } catch(Error e1)
		            {
		                Log.e("Error e", "Error");
		            } 
		            dbsPath = DirHelper.getDBsPath(VemsDeviceType.AIM, VemsProtocolType.AIM);
		            dirPath = sdcard.getAbsolutePath() + File.separator + "vemsfiles" + File.separator + dbsPath;
		            File dir = new File(dirPath);
		            if (!dir.exists())
		            {
		                if (dir.mkdirs()) {
		                    Log.i(TAG, "created database export dir: " + dir.toString() );
		                } else {
		                    Log.e(TAG, "failed to create database export dir: " + dir.toString() );
		                }
		            }
		            else {
		                Log.i(TAG, "database export dir: " + dir.toString() );
		            }
		    
		            // When the directory could not be created, this configuration's files are
		            // skipped.
		            if (dir.exists())
		            {
		                                    
		                File gaugesDbFile = new File(gddb.getDatabaseFilename(VemsProtocolType.AIM));
		    
		                File gaugesExportFile = new File(dirPath + "gauges.db");
		                gddb.close();
		                try {
		                    copy(gaugesDbFile, gaugesExportFile);
		                    Log.i(TAG, "database exported: " +  gaugesExportFile.getPath());
		                } catch (Exception e) {
		                    e.printStackTrace() ;
		                    Log.i(TAG, "database export failed: " +  gaugesExportFile.getPath());
		                }
		                
		                File groupsDbFile = new File(m_gaugesDB.getDatabaseFilename(VemsProtocolType.AIM));
		    
		                File groupsExportFile = new File(dirPath + "gaugegroups.db");
		                try {
		                    copy(groupsDbFile, groupsExportFile);
		                    Log.i(TAG, "database exported: " +  groupsExportFile.getPath());
		                } catch (Exception e) {
		                    e.printStackTrace() ;
		                    Log.i(TAG, "database export failed: " +  groupsExportFile.getPath());
		                }
		                
		            }
		    
		    
		            // Trigger frame
		            gddb = new GaugeDescrDBHelper(this, VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME);
		            try {
		                gddb.createDatabase(false);
		            } catch (IOException e1) {
		            } catch(Error e1)
		            {
		                Log.e("Error e", "Error");
		            } 
		            dbsPath = DirHelper.getDBsPath(VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME);
		            dirPath = sdcard.getAbsolutePath() + File.separator + "vemsfiles" + File.separator + dbsPath;
		            dir = new File(dirPath);
		            if (!dir.exists())
		            {
		                if (dir.mkdirs()) {
		                    Log.i(TAG, "created database export dir: " + dir.toString() );
		                } else {
		                    Log.e(TAG, "failed to create database export dir: " + dir.toString() );
		                }
		            }
		            else {
		                Log.i(TAG, "database export dir: " + dir.toString() );
		            }
		    
		            if (dir.exists())
		            {
		                                    
		                File gaugesDbFile = new File(gddb.getDatabaseFilename(VemsProtocolType.TRIGGER_FRAME));
		    
		                File gaugesExportFile = new File(dirPath + "gauges.db");
		                gddb.close();
		                try {
		                    copy(gaugesDbFile, gaugesExportFile);
		                    Log.i(TAG, "database exported: " +  gaugesExportFile.getPath());
		                } catch (Exception e) {
		                    e.printStackTrace() ;
		                    Log.i(TAG, "database export failed: " +  gaugesExportFile.getPath());
		                }
		                
		                File groupsDbFile = new File(m_gaugesDB.getDatabaseFilename(VemsProtocolType.TRIGGER_FRAME));
		    
		                File groupsExportFile = new File(dirPath + "gaugegroups.db");
		                try {
		                    copy(groupsDbFile, groupsExportFile);
		                    Log.i(TAG, "database exported: " +  groupsExportFile.getPath());
		                } catch (Exception e) {
		                    e.printStackTrace() ;
		                    Log.i(TAG, "database export failed: " +  groupsExportFile.getPath());
		                }
		                
		            }
		        }
		    }
		}
		// The export setting is cleared whatever the outcome, so a later run does not export again
		// unless asked.
		SettingsManager.save("exportdatabases", false);
		// Deletes both descriptor and both groups database files. For a restore the screen size
		// preferences are also reset to the reference size, so the next start offers resizing; for
		// an import they are kept, because the imported files replace the deleted ones on the next
		// start.
		if(m_deleteDBsOnExit || m_importDBsOnStart)
		{
            GaugeDescrDBHelper gddb = new GaugeDescrDBHelper(this, VemsDeviceType.AIM, VemsProtocolType.AIM);
		    File file = new File(gddb.getDatabaseFilename(VemsProtocolType.AIM));
		    file.delete();
		    
            gddb = new GaugeDescrDBHelper(this, VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME);
		    file = new File(gddb.getDatabaseFilename(VemsProtocolType.TRIGGER_FRAME));
		    file.delete();
		    
		    file = new File(m_gaugesDB.getDatabaseFilename(VemsProtocolType.AIM));
            file.delete();
            
            file = new File(m_gaugesDB.getDatabaseFilename(VemsProtocolType.TRIGGER_FRAME));
            file.delete();
		    
		    if(!m_importDBsOnStart)
		    {
		        // Reset gauge resize preferences to default
		        SettingsManager.save("screen_width", SettingsManager.REF_SCREEN_WIDTH);
                SettingsManager.save("screen_height", SettingsManager.REF_SCREEN_HEIGHT);
                SettingsManager.save("gauges_resize_enabled", true);   
		    }
    	}
		SettingsManager.save("restoredatabases", false);
		
		try {
			unregisterGPSListener();
		}
		catch(Throwable t)
		{
			
		}
		// The service is unbound last, after the files are handled, and a held wake lock is
		// released.
		doUnbindService();
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
    }

	public GaugeGroupsDB getGroupsDB() {
		return m_gaugesDB;
	}
	
	/**
	 * Reads the new display size and, for landscape or portrait, rebuilds the viewers from that
	 * orientation's layout. The 3D table is refreshed afterwards because createViewers may have
	 * built a new overlay without data.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "::onConfigurationChanged() triggered");
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		m_screenH = display.getHeight();
		m_screenW = display.getWidth();
		switch(newConfig.orientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
				m_orientation = Orientation.LANDSCAPE;
				createViewers();
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				m_orientation = Orientation.PORTRAIT;
				createViewers();
				break;
			default:
				break;
		}
		refreshTableEditor3D();
	}

	/**
	 * Rebuilds the symbol set for the current device. An AIM device with the AIM protocol loads
	 * symbols from the asset XML with the flag manager detached, then reattaches it and adds
	 * IniFileAim.symbols; an AIM device with another protocol gets no symbols and no flag manager.
	 * A V3 device gets IniFile.symbols. The GUI symbols are reloaded in every case.
	 */
	private void createSymbols()
	{
		mSymbolManager.clear();
		VemsDeviceType device = SettingsManager.getDeviceManager().getDeviceType();
		VemsProtocolType protocol = SettingsManager.getDeviceManager().getProtocolType();
        switch (device) {
        case AIM:
        	VemsGaugeTypes.setAIMMode(true);
        	mSymbolManager.setFlagManager(null);
        	switch (protocol) {
        	case AIM:
        		createAimSymbols();
        		mSymbolManager.setFlagManager(m_flagMgr);
        		mSymbolManager.add(IniFileAim.symbols);
        		break;
        	default:
        		break;
        	}
        	break;
        case V3:
        	VemsGaugeTypes.setAIMMode(false);
        	mSymbolManager.setFlagManager(m_flagMgr);
        	mSymbolManager.add(IniFile.symbols);
        	break;
        default:
        	break;
        }
        
    	mSymbolManager.reloadGuiSymbols();
	}

	/**
	 * Parses aimsymbols.xml from the device's assets path and adds one Symbol per Symbol element,
	 * taking name, nicename, an integer channel and the double coefficients a and b. A missing or
	 * non-numeric channel, a or b throws NumberFormatException, which only the caller would see.
	 */
	private void createAimSymbols()
	{
		String assetsPath = SettingsManager.getDeviceManager().getAssetsPath();
		Log.i(TAG, assetsPath + "aimsymbols.xml");
		try (InputStream inputStream = getAssets().open(assetsPath + "aimsymbols.xml"))
		{
			DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document dom = documentBuilder.parse(inputStream);
			dom.getDocumentElement().normalize();
			NodeList nodeList = dom.getElementsByTagName("Symbol");

			for(int i = 0; i < nodeList.getLength(); i++)
			{
				Element element = (Element) nodeList.item(i);

				String name = element.getAttribute("name");
				String channel = element.getAttribute("channel");
				String a = element.getAttribute("a");
				String b = element.getAttribute("b");
				String nicename = element.getAttribute("nicename");

				Symbol symbol = new Symbol(
						name, 
						nicename,  
						Integer.parseInt(channel), 
						Double.parseDouble(a),
						Double.parseDouble(b));
				mSymbolManager.add(symbol);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot read Symbols file!");
		}
		catch (ParserConfigurationException e)
		{
			Log.e(TAG, "Parse error");
		}
		catch (SAXException e)
		{
			Log.e(TAG, "Parse error");
		}
	}

	/**
	 * Tears down every gauge on every screen, then builds the screens again from m_groupElements
	 * for the current orientation. Each built gauge is themed, registered with the dispatcher,
	 * placed by margins, made long-clickable with a context menu, and entered in both hashes. AIM
	 * adds a final statistics screen.
	 */
	void createViewers()
	{
		getGroupElementsFromDatabase();

		ViewFlipper vf = m_screenflipper;
		
		// Clean up the gauges of the previous layout
		for (int i = 0; i < vf.getChildCount(); i++) {
			View v  = vf.getChildAt(i);
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int j = 0; j < vg.getChildCount(); j++) {
					if (vg.getChildAt(j) instanceof GaugeBase) {
						GaugeBase gaugeBase = (GaugeBase) vg.getChildAt(j);
						gaugeBase.onClean();
						if (gaugeBase instanceof MultipleSymbolViewer) {
							m_dispatcher.unregister((MultipleSymbolViewer) gaugeBase);
						} else {
							m_dispatcher.unregister(gaugeBase);
						}
					}
				}
				vg.removeAllViews();
			}
		}
		vf.removeAllViews();
		System.gc();
		
		// Initialise hashes
		m_viewer2idHash.clear();
		m_id2gaugeHash.clear();
		
		// Both arrays have room for every screen, including the statistics screen that AIM fills
		// after the loop.
		m_screens = new FrameLayout[m_maxNoOfScreens];
		m_csi = new CurrentScreenIndicator[m_maxNoOfScreens];

		int maxNoOfGaugeScreens = m_maxNoOfScreens;
		
		if( SettingsManager.getProtocolType() == VemsProtocolType.AIM )
			maxNoOfGaugeScreens = m_maxNoOfScreens - 1;
			
		int i;
	
		for (i = 0; i < maxNoOfGaugeScreens; i++) {
			
			FrameLayout sg = new FrameLayout(this);
			m_screens[i] = sg;
	
			// Expects m_groupElements to hold a list for every screen number from 1 to the gauge
			// screen count.
			Vector<GroupElement> elems = m_groupElements.get(i+1);
			for (int j = 0; j < elems.size(); j++) {
				GroupElement e = elems.get(j);
				
				// Portrait shows only elements marked showOnPortrait and landscape only the
				// others; an element marked for portrait is skipped in landscape.
				if(	(m_orientation != Orientation.PORTRAIT || e.showOnPortrait ) &&
					(m_orientation != Orientation.LANDSCAPE || !e.showOnPortrait ))
				{
					// The stored x, y, width and height become a Rect; for example x 10, y 20,
					// width 200, height 150 gives right 210 and bottom 170.
					Rect r = new Rect(e.x, e.y, e.x + e.width,
							e.y + e.height);
					GaugeBase gauge = null;
					if (e.type.compareTo("round") == 0)
					{
						gauge = new VemsGaugeRound(this, r, e.symbol, m_gdMgr, e.gaugeDescr);
					}
					else if(e.type.compareTo("digital") == 0)
					{
						gauge = new VemsGaugeDigital(this, r, e.symbol, m_gdMgr, e.gaugeDescr);
					}
					else if(e.type.compareTo("arcbar") == 0)
					{
						gauge = new VemsGaugeArcBar(this, r, e.symbol, m_gdMgr, e.gaugeDescr);
					}
					else if(e.type.compareTo("graph") == 0)
					{															
						gauge = new VemsGraphWidget(this, r, e.symbol, m_gdMgr, e.gaugeDescr);
					}
					else if (e.type.contentEquals("flag"))
					{
						gauge = new VemsFlagViewer(this, r, e.symbol, m_flagMgr);
					}
					else if (e.type.contentEquals("compass"))
					{
						gauge = new VemsGPSCompassGauge(this, r);
					}
					else if (e.type.contentEquals("differ"))
					{
						gauge = new VemsGaugeDiffer(this, r, e.symbol);
					}
					else if (e.type.contentEquals("table3d"))
					{
						// A table3d element is built only when OpenGL ES 2.0 is available; its
						// screen is recorded for paging, and the field keeps only the last overlay
						// made.
						if (GLES20Helper.checkGL20Support(this)) {
							addTableView3D(i + 1);
							mVemsTableView3D = new VemsTableView3DOverlay(this);
							gauge = mVemsTableView3D;
						}
					}
					else
					{
			    		Log.e(TAG, "Not supported gauge: '" + e.type + "'");
					}
					
					if(gauge != null)
					{
						View view = (View) gauge;
						
						gauge.setTheme(getTheme(e.theme));
						gauge.setShownOnScreen(i+1);
						
						// Gauges showing several symbols register without their element;
						// single-symbol gauges are bound to the symbol the element names.
						if (gauge instanceof MultipleSymbolViewer) {
							m_dispatcher.register((MultipleSymbolViewer) gauge );
						} else {
							m_dispatcher.register(gauge, e);
						}
						
						// Position is kept in the margins with top-left gravity; dragging in
						// onTouch writes the same margins.
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.leftMargin = r.left;
						lp.topMargin = r.top;
						lp.gravity = Gravity.LEFT | Gravity.TOP;
						view.setLayoutParams(lp);
						m_screens[i].addView(view);
						
						view.setOnTouchListener(this);
						view.setLongClickable(true);
						registerForContextMenu(view);
						
						m_viewer2idHash.put(view, e.id);
						m_id2gaugeHash.put(e.id, gauge);
					}
				}
			}
			// Every screen has its own indicator, bottom-centred 3 pixels above the edge.
			m_csi[i] = new CurrentScreenIndicator(this, m_screenW,  m_maxNoOfScreens, 0, this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 3;
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			m_csi[i].setLayoutParams(lp);
			m_screens[i].addView(m_csi[i]);
			vf.addView(m_screens[i], i, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	
	    
		}
		
		// For AIM the last screen holds the StatViewer, registered with the dispatcher, instead of
		// gauges.
		if( SettingsManager.getProtocolType() == VemsProtocolType.AIM ) {
			m_screens[m_maxNoOfScreens-1] = new FrameLayout(this);
			
			StatViewer statviewer = new StatViewer(this, m_startTime);
			m_dispatcher.registerStatViewer(statviewer);

			m_screens[m_maxNoOfScreens-1].addView(statviewer);

			m_csi[m_maxNoOfScreens-1] = new CurrentScreenIndicator(this, m_screenW, m_maxNoOfScreens, 0, this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 3;
			lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			m_csi[m_maxNoOfScreens-1].setLayoutParams(lp);
			
			m_screens[m_maxNoOfScreens-1].addView(m_csi[m_maxNoOfScreens-1]);
			vf.addView(m_screens[m_maxNoOfScreens-1], m_maxNoOfScreens-1, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		// The flipper index is zero-based while m_currentScreen is 1-based.
		m_screenflipper.setDisplayedChild(m_currentScreen-1);
		m_csi[m_currentScreen-1].setCurrentScreen(m_currentScreen);
	}
    
    /**
     * Menu opens preferences. Back also removes the progress dialog and then falls through to the
     * default handling. Both volume keys are consumed here, so that only onKeyUp acts on them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {    	
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		startPreferencesActivity();
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		removeDialog(DIALOG_PROGRESS);
    	}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		return true;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }

	/**
	 * Volume down pages back and volume up forward, with the matching slide animations; both keys
	 * are consumed even on the first or last screen. The 3D overlay is hidden and paused when
	 * leaving its screen and shown and resumed on arrival.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		if (m_currentScreen > 1) {
    			if (hasTableView3D(m_currentScreen)) {
    				mVemsTableView3D.setVisibility(View.GONE);
    				mVemsTableView3D.onPause();
    			}

    			m_currentScreen--;
    			m_screenflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
    			m_screenflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
    			m_screenflipper.showPrevious();
    			m_csi[m_currentScreen-1].setCurrentScreen(m_currentScreen);
    			if (hasTableView3D(m_currentScreen)) {
    				mVemsTableView3D.setVisibility(View.VISIBLE);
    				mVemsTableView3D.onResume();
    			}
    		}

    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		if (m_currentScreen < m_maxNoOfScreens) {
    			if (hasTableView3D(m_currentScreen)) {
    				mVemsTableView3D.setVisibility(View.GONE);
    				mVemsTableView3D.onPause();
    			}
    			m_currentScreen++;
    			m_screenflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
    			m_screenflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out)); 
    			m_screenflipper.showNext();
    			m_csi[m_currentScreen-1].setCurrentScreen(m_currentScreen);
    			if (hasTableView3D(m_currentScreen)) {
    				mVemsTableView3D.setVisibility(View.VISIBLE);
    				mVemsTableView3D.onResume();
    			}
    		}

    		return true;
    	}
		
		return super.onKeyUp(keyCode, event);
	}
	
    /**
     * Firmware version, compile time, serial number and signature are bundled only while firmware
     * info is held, which happens only in trigger frame mode after CONNECTED.
     */
    private void startPreferencesActivity() {
		Intent intent = new Intent (this, AimDisplayPreferences.class);
		if (mFwInfo != null) {
        	Bundle b = new Bundle();
        	b.putSerializable("pref__firmware_version", mFwInfo.getFirmwareVersion());
        	b.putSerializable("pref_firmware_compilation_time", mFwInfo.getCompTime());
        	b.putSerializable("pref_firmware_serial_number", mFwInfo.getSerialNumber());
        	b.putSerializable("pref_firmware_signature", mFwInfo.getSignature());
        	intent.putExtra("pref_firmware_info", b);
		}
		startActivityForResult(intent, REQUEST_CONNECT_DEVICE);		
    }
   
    /**
     * The preferences activity reports one changed setting per return in the Intent action, with
     * RESULT_OK meaning switched on; the Bluetooth request reports whether the user enabled
     * Bluetooth.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if(requestCode == REQUEST_CONNECT_DEVICE)
		{
			// A null result from preferences ignores the return.
			if (data == null) {
				return;
			}
			String action = data.getAction();

			// Edit mode shows a tiled background so it is visible on screen; leaving it sets an
			// empty ShapeDrawable.
			if (action.compareTo("Editmode") == 0)
			{
				m_editModeOn = (resultCode == Activity.RESULT_OK);
				Drawable bgRepeat;
				if(m_editModeOn)
				{
					bgRepeat = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bw_background) );
					((BitmapDrawable) bgRepeat).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
				else
				{
					bgRepeat = new ShapeDrawable();		
				}
		
				getWindow().setBackgroundDrawable(bgRepeat);
			}
			else if (action.compareTo("screensaver") == 0)
			{
				if (resultCode == Activity.RESULT_OK) {
					getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
					Toast.makeText(this, "Screensaver disabled", Toast.LENGTH_LONG).show();
				}
				else {
					getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
					Toast.makeText(this, "Screensaver allowed", Toast.LENGTH_LONG).show();
				}
			}
			else if (action.compareTo("powerSavingMode") == 0)
			{
				// Turning power saving off creates the wake lock when needed and acquires it;
				// turning it on releases it when held.
				if (resultCode == Activity.RESULT_OK) {
					if (m_wakeLock == null) {
						PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
						m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VemsDisplay:MyWakelockTag");
					}
					m_wakeLock.acquire();
					Toast.makeText(this, "Power save disabled", Toast.LENGTH_LONG).show();
				}
				else {
					if (m_wakeLock != null && m_wakeLock.isHeld()) {
						m_wakeLock.release();
					}
					Toast.makeText(this, "Power save allowed", Toast.LENGTH_LONG).show();
				}
			}
			else if (action.compareTo("restoredatabases") == 0)
			{

				// These three only set flags; onDestroy carries them out.
				if (resultCode == Activity.RESULT_OK) {
					m_deleteDBsOnExit = true;
					Toast.makeText(this, "Virgin configuration will be restored on next restart", Toast.LENGTH_LONG).show();
				}
				else {
					m_deleteDBsOnExit = false;
				}
			}
			else if (action.compareTo("exportdatabases") == 0)
			{
				if (resultCode == Activity.RESULT_OK) {
					m_exportDBsOnExit = true;
					Toast.makeText(this, "Configuration will be exported on exit", Toast.LENGTH_LONG).show();
				}
				else {
					m_exportDBsOnExit = false;
				}
			}
			else if (action.compareTo("importdatabases") == 0)
			{
				if (resultCode == Activity.RESULT_OK) {
					m_importDBsOnStart = true;
					Toast.makeText(this, "Configuration will be imported on next restart", Toast.LENGTH_LONG).show();
				}
				else {
					m_importDBsOnStart = false;
				}
			}
			else if (action.compareTo("resize_all_gauges") == 0)
			{
			    if (resultCode == Activity.RESULT_OK) {
                    mResizeAllGauges = true;                    
                }
            }
		}
		else if(requestCode == REQUEST_ENABLE_BT) {
			// A granted request lets the service continue with Bluetooth; a refusal disables
			// communication.
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled
				sendMessageToCommunicationService(CommunicationService.MSG_BT_ENABLED);
			} 
			else {
				// User did not enable Bluetooth or an error occurred
				setCommunicationDisabledOffline();
			}
		}
	}

    /**
     * Saves communication as disabled so later resumes stay unbound, unbinds, shows offline and
     * warns how to turn it back on.
     */
    public void setCommunicationDisabledOffline() {
        SettingsManager.save("communication_enabled", false);
        Log.i(TAG, "::setCommunicationDisabledOffline() doUnbindService() triggered");
        doUnbindService();
        setStatusTextOffline();
        showCommunicationWarningDialog();
    }

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (m_viewer2idHash.containsKey(v) && (!m_editModeOn)) {
			m_viewOnLongClick = v; 
	        
			int id = m_viewer2idHash.get(v);
			GaugeBase w = m_id2gaugeHash.get(id);
	        menu.setHeaderTitle("Edit gauge");
	        menu.add(0, MENU_ID_CHANGE_GAUGE_SETTINGS, 1, "Change gauge settings").setEnabled(w.canSizeChanged());
			menu.add(0, MENU_ID_CHANGE_SYMBOL, 2, "Change symbol").setEnabled(w.canSymbolChanged());
			if (w instanceof VemsGaugeRound || w instanceof VemsGaugeDigital || w instanceof VemsGaugeArcBar) {
				menu.add(0, MENU_ID_EDIT_DESCRIPTOR, 3, "Edit descriptor" );
			} else {
				menu.add(0, MENU_ID_EDIT_DESCRIPTOR, 3, "Edit descriptor" ).setEnabled(false);
			}
			menu.add(0, MENU_ID_DELETE_GAUGE, 4, "Delete gauge");
			if (w.isMovable()) {
				menu.add(0, MENU_ID_ENABLE_DISABLE_MOVE, 5, "Disable move");
			} else {
				menu.add(0, MENU_ID_ENABLE_DISABLE_MOVE, 5, "Enable move");
			}
			menu.add(0, MENU_ID_RESET_POINTER_PEAKS, 6, "Reset Pointer Peaks");
			if (w.getType() != GaugeBase.GaugeType.GAUGE_REGULAR) {
				return;
			}
			SubMenu duplicateMenu = menu.addSubMenu(0, MENU_ID_DUPLICATE_TO, 8, "Duplicate to...");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_RIGHT, 8, "Right");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_BOTTOM, 9, "Bottom");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_LEFT, 10, "Left");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_TOP, 11, "Top");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_LEFT_TOP, 12, "Left-top");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_LEFT_BOTTOM, 13, "Left-bottom");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_RIGHT_TOP, 14, "Right-top");
			duplicateMenu.add(0, MENU_ID_DUPLICATE_TO_RIGHT_BOTTOM, 15, "Right-bottom");
            return;
 		}
		m_viewOnLongClick = null;
	}
	

	/**
	 * Finds the element of the long-clicked gauge among the current screen's elements and runs the
	 * chosen action; when the view or element is missing the selection is just consumed. Every
	 * path returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int actionId = item.getItemId();
		
		if (m_viewOnLongClick == null) {
			return true;
		}
		if (!m_viewer2idHash.containsKey(m_viewOnLongClick)) {
			return true;
		}
		
		int id = m_viewer2idHash.get(m_viewOnLongClick);
		GaugeBase w = m_id2gaugeHash.get(id);
		
		GroupElement element = null;
		Vector<GroupElement> elems = m_groupElements.get(m_currentScreen);
		for (int i = 0; i < elems.size(); i++) {
			if(elems.get(i).id == id) {
				element = elems.get(i);
				break;
			}
		}
		
		if (element == null) {
			return true;
		}
		Log.i(TAG, String.format(Locale.US, "action: %d", actionId));
		
		switch(actionId) {
			case MENU_ID_CHANGE_GAUGE_SETTINGS:
				GaugePropertiesDlg dlg = new GaugePropertiesDlg(AimDisplayActivity.this, element, m_themes.keySet(), this, w);
				dlg.show();
				break;
			case MENU_ID_CHANGE_SYMBOL:
				SymbolChooserDialog scd = new SymbolChooserDialog(AimDisplayActivity.this, mSymbolManager, element, w, m_dispatcher, m_gaugesDB, m_gdMgr);
				scd.show();
				break;
			case MENU_ID_EDIT_DESCRIPTOR:
				GaugeDescriptorEditor gde = new GaugeDescriptorEditor(AimDisplayActivity.this, element.gaugeDescr, m_gdMgr, AimDisplayActivity.this);
				gde.show();
				break;
			case MENU_ID_DELETE_GAUGE:
				// The element is removed from the database first, then from the list, the
				// dispatcher and the screen.
				m_gaugesDB.deleteGauge(element);
				deleteGauge(element);
				break;
			case MENU_ID_ENABLE_DISABLE_MOVE:
				// Toggling movable lets onTouch drag the gauge outside edit mode; onTouch clears
				// it again when the drag ends.
				w.setMovable(!w.isMovable());
				break;
			case MENU_ID_RESET_POINTER_PEAKS:
				m_dispatcher.resetPeakValues();
				break;
			case MENU_ID_DUPLICATE_TO_RIGHT:
			case MENU_ID_DUPLICATE_TO_BOTTOM:
			case MENU_ID_DUPLICATE_TO_LEFT:
			case MENU_ID_DUPLICATE_TO_TOP:
			case MENU_ID_DUPLICATE_TO_LEFT_TOP:
			case MENU_ID_DUPLICATE_TO_LEFT_BOTTOM:
			case MENU_ID_DUPLICATE_TO_RIGHT_TOP:
			case MENU_ID_DUPLICATE_TO_RIGHT_BOTTOM:
				duplicateTo(actionId);
				break;
			case MENU_ID_DUPLICATE_TO:
				// keep the long-clicked view for the submenu selection
				return true;
			default:
				break;
		}
		m_viewOnLongClick = null;
		return true;
	}
	
	/**
	 * Re-applies the descriptor to every gauge on every screen whose descriptor name equals the
	 * edited one; gauges without a descriptor are skipped.
	 */
	public void OnGaugeDescrHasBeenChanged(String newDescription) {
		ViewFlipper vf = m_screenflipper;
		for (int i = 0; i < vf.getChildCount(); i++) {
			View v  = vf.getChildAt(i);
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int j = 0; j < vg.getChildCount(); j++) {
					if (vg.getChildAt(j) instanceof GaugeBase) {
						GaugeBase gaugeBase = (GaugeBase) vg.getChildAt(j);
						String descr = gaugeBase.getGaugeDescr();
						if ((descr != null) && (descr.contentEquals(newDescription))) {
							gaugeBase.setGaugeDescr(newDescription);
						}
					}
				}
			}
		}
	}
	
	
	
	enum DragType { START_DRAGGING,  STOP_DRAGGING };
	enum Orientation { PORTRAIT, LANDSCAPE };
	
	private boolean m_editModeOn;
	private DragType m_dragstatus;
	/**
	 * -1 means no drag has started; onTouch records the start only then and resets these on
	 * release.
	 */
	int m_oldx = -1, m_oldy = -1;	// mouse x, y position when touch began (dragging)
	int m_oldLeft = -1, m_oldTop = -1; // position of dragged view when touch began (dragging)

	/**
	 * Outside edit mode a gauge that is not movable passes touches to the gesture detector for
	 * paging. Otherwise it is dragged: down records the start, move lays the view out at the
	 * offset, and up writes the margins, saves x and y for the element and locks the gauge again.
	 * Example: view left 100, touch down at raw x 300, released at 350 gives left 150.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean isMovable = v instanceof GaugeBase ? (((GaugeBase) v).isMovable()) : false;
		
		if (!(m_editModeOn || isMovable)) {
			return m_gestdetector.onTouchEvent(event);
		}
		else
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
	        	v.bringToFront();

	        	m_dragstatus = DragType.START_DRAGGING;
	    		
	        	// The start point is taken only when no drag is pending, so further downs before
	        	// the release keep the first start.
	        	if (m_oldx == -1 && m_oldy == -1) {
	        		m_oldLeft = v.getLeft();
	        		m_oldTop = v.getTop();
	        		m_oldx = (int) event.getRawX();
	        		m_oldy = (int) event.getRawY();
	        	}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (m_dragstatus == DragType.START_DRAGGING)
				{
		        	m_dragstatus = DragType.STOP_DRAGGING;
		        	
		        	if (v instanceof GaugeBase) {
		        		((GaugeBase) v).setMovable(false);
		        	}
		        	
		        	int x = (int) event.getRawX();
		        	int y = (int) event.getRawY();
		        	int dx = x - m_oldx;
		        	int dy = y - m_oldy;
		        	int left = m_oldLeft + dx;
		        	int top = m_oldTop + dy;

		        	// layout() during the move is temporary; the margins written here keep the
		        	// position through later layout passes.
		        	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
		        	lp.topMargin = top;
		        	lp.leftMargin = left;
		        	v.setLayoutParams(lp);
		        	
		        	// Save position
		    		if(m_viewer2idHash.containsKey(v))
		    		{
		    			int id = m_viewer2idHash.get(v);
		    			// Only the current screen's elements are searched, since the dragged view
		    			// is on the displayed screen.
		    			Vector<GroupElement> elems = m_groupElements.get(m_currentScreen);
		    			for (int i = 0; i < elems.size(); i++)
		    			{
		    				GroupElement e = elems.get(i);
		    				if (e.id == id)
		    				{
		    					e.x = left;
		    					e.y = top;
		    					
		    					m_gaugesDB.saveGaugeProperties(e);
		    				}
		    			}
		    		}
		    		
		    		m_oldx = m_oldy = -1;
				}
			}	
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (m_dragstatus == DragType.START_DRAGGING)
				{
		        	int x = (int) event.getRawX();
		        	int y = (int) event.getRawY();
		        	int w = v.getMeasuredWidth();
		        	int h = v.getMeasuredHeight();
		        	int dx = x - m_oldx;
		        	int dy = y - m_oldy;
		        	int left = m_oldLeft + dx;
		        	int top = m_oldTop + dy;
		        	v.layout(left, top, left + w, top + h);
				}
			}
			return true;
		}
	}
	
	/**
	 * Handles events from a CommunicationEventHandler source: connection changes raise a
	 * notification, and AIM packets go to the dispatcher as in mHandler.
	 */
	@Override
	public void onHandleEvent(CommunicationEvent event) {
		switch(event.type) {
		case CONNECTED:
			notifyConnected();
			break;
		case DISCONNECTED:
			notifyDisconnected();
			break;
		case CANNOT_CONNECT:
			Log.v(TAG, "onHandleEvent: CANNOT_CONNECT");
			notifyError();
			break;
		case CONNECTING:
			Log.v(TAG, "onHandleEvent: CONNECTING");
			break;
		case AIM_PACKET:
			m_dispatcher.onReceive(event.packet);
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void notifyConnected() {
        // Tapping the notification opens this activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AimDisplayActivity.class), 0);
        
        // Below API 16 the notification is filled through the setLatestEventInfo method found by
        // reflection; when it cannot be found or called, nothing is posted.
        if (android.os.Build.VERSION.SDK_INT < 16) {
			
			Notification notification = new Notification();
	        notification.icon = R.drawable.aim_green; 
	 
	        CharSequence notifyTitle = "AIM Display Info";
	        CharSequence notifyText = "AIM Device connected successfully.";
	        
	        @SuppressWarnings("rawtypes")
			Class<Notification> clazz = (Class<Notification>) notification.getClass();
			try {
	        Method setLatestEventInfo = clazz.getMethod("setLatestEventInfo",
	           Context.class, CharSequence.class, CharSequence.class, PendingIntent.class );
	            setLatestEventInfo.invoke( notification, this, notifyTitle, notifyText, pendingIntent );
	        } catch (NoSuchMethodException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;             
	        } catch (IllegalAccessException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;             
	        } catch (IllegalArgumentException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;            
	        } catch (InvocationTargetException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;            
	        }
	        mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
		else {
			// All three notifications share NOTIFICATION_ID, so each one replaces the previous.
			mNotificationManager.notify(NOTIFICATION_ID, new Notification.Builder(this)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.aim_green)
				.setContentTitle("AIM Display Info")
				.setContentText("AIM Device connected successfully.")
				.build());
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void notifyDisconnected() {
        // Same pattern as notifyConnected with the gold icon and the disconnected text.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AimDisplayActivity.class), 0);
  	 
        
        if (android.os.Build.VERSION.SDK_INT < 16) {
			
			Notification notification = new Notification();
	        notification.icon = R.drawable.aim_gold; 
	 
	        CharSequence notifyTitle = "AIM Display Warning";
	        CharSequence notifyText = "AIM Device disconnected.";
	        
	        @SuppressWarnings("rawtypes")
			Class<Notification> clazz = (Class<Notification>) notification.getClass();
			try {
	        Method setLatestEventInfo = clazz.getMethod("setLatestEventInfo",
	           Context.class, CharSequence.class, CharSequence.class, PendingIntent.class );
	           setLatestEventInfo.invoke( notification, this, notifyTitle, notifyText, pendingIntent );
	        } catch (NoSuchMethodException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;             
	        } catch (IllegalAccessException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;             
	        } catch (IllegalArgumentException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;            
	        } catch (InvocationTargetException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;            
	        }
	        mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
		else {
			mNotificationManager.notify(NOTIFICATION_ID, new Notification.Builder(this)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.aim_gold)
				.setContentTitle("AIM Display Warning")
				.setContentText("AIM Device disconnected.")
				.build());
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void notifyError() {
        // Same pattern as notifyConnected with the red icon and the connection error text.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, AimDisplayActivity.class), 0);
		
        if (android.os.Build.VERSION.SDK_INT < 16) {
			
			Notification notification = new Notification();
	        notification.icon = R.drawable.aim_red; 
	 
	        CharSequence notifyTitle = "AIM Display Error";
	        CharSequence notifyText = "Cannot connect remote host";
	        
	        @SuppressWarnings("rawtypes")
			Class<Notification> clazz = (Class<Notification>) notification.getClass();
	        try {
	        Method setLatestEventInfo = clazz.getMethod("setLatestEventInfo",
	           Context.class, CharSequence.class, CharSequence.class, PendingIntent.class );
	           setLatestEventInfo.invoke( notification, this, notifyTitle, notifyText, pendingIntent );
	        } catch (NoSuchMethodException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;             
	        } catch (IllegalAccessException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;             
	        } catch (IllegalArgumentException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;            
	        } catch (InvocationTargetException e) {
	        	Log.w(TAG, "Method not found", e);
	            return;            
	        }
	        mNotificationManager.notify(NOTIFICATION_ID, notification);
			
		}
		else {
			mNotificationManager.notify(NOTIFICATION_ID, new Notification.Builder(this)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.aim_red)
				.setContentTitle("AIM Display Error")
				.setContentText("Cannot connect remote host")
				.build());
		}
	}
	
	/**
	 * Four named themes; elements refer to them by these names.
	 */
	private void createThemes()
	{
		m_themes = new HashMap<String, ThemeBase>();
		m_themes.put("Gold", new ThemeGold());
		m_themes.put("Silver", new ThemeSilver());
		m_themes.put("Zafir", new ThemeZafir());
		m_themes.put("Zafir-white", new ThemeZafirWhite());
	}
	
	/**
	 * An unknown or null name gives the Gold theme; for example "Blue" yields Gold.
	 */
	public ThemeBase getTheme(String name)
	{
		if(!m_themes.containsKey(name))	{
			return m_themes.get("Gold");
		}

		return m_themes.get(name);
	}

	private void getGroupElementsFromDatabase()
	{
		m_groupElements = m_gaugesDB.getGauges(m_orientation);
	}
	
	/**
	 * Touches outside gauge views go to the gesture detector, which calls the callbacks below.
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		return m_gestdetector.onTouchEvent(event);
	}
	
	/**
	 * In edit mode the gesture callbacks report the event as consumed and do nothing else.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (m_editModeOn) {
			return true;
		}
		return false;
	}
	
	/**
	 * A fling pages only when the horizontal speed exceeds 100 pixels per second and the
	 * horizontal distance exceeds 100 pixels; a leftward fling goes forward. Example: start x 400,
	 * end x 250, velocityX -900 gives distance 150 and the next screen.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (m_editModeOn) {
			return true;
		}
		int thresh = 100;
		float e1x = e1.getX();
		float e2x = e2.getX();
		float diffx = Math.abs(e1x - e2x);
		if( (Math.abs(velocityX) > thresh)  && diffx > 100)
		{
			// The overlay is hidden before any page change and shown again when the resulting
			// screen has one, including when the page stays the same at either end.
			if (hasTableView3D(m_currentScreen)) {
				mVemsTableView3D.setVisibility(View.GONE);
				mVemsTableView3D.onPause();
			}
			if(e1x > e2x)
			{
				
				if(m_currentScreen < m_maxNoOfScreens )
				{
					m_currentScreen++;
					m_screenflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					m_screenflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					m_screenflipper.showNext();
					m_csi[m_currentScreen-1].setCurrentScreen(m_currentScreen);
				}
			}
			else
			{
				if(m_currentScreen > 1 )
				{
					m_currentScreen--;
					m_screenflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					m_screenflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					m_screenflipper.showPrevious();
					m_csi[m_currentScreen-1].setCurrentScreen(m_currentScreen);
				}
			}
			if (hasTableView3D(m_currentScreen)) {
				mVemsTableView3D.setVisibility(View.VISIBLE);
				mVemsTableView3D.onResume();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (m_editModeOn) {
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (m_editModeOn) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// A double tap anywhere outside a gauge resets the peak values the dispatcher holds.
		m_dispatcher.resetPeakValues();
		return true;
		
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;		
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage("connecting...");
			progress.setMax(MAX_PROGRESS);
			return progress;
		}
		case DIALOG_RESIZE: {
			return createResizeDialog();
		}
		default:
			return null;
		}
	}
	
	/**
	 * Yes sets the resize flag and runs pause then resume, so the resize and rebuild happen
	 * immediately; No just closes the dialog.
	 */
	private Dialog createResizeDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(
                    "Would you like to resize all gauges?" +
                    "You can resize gauges later in Settings/Resize All Gauges menu."
               )
	           .setTitle("Resize Gauges Request")
	           .setCancelable(false)
	           .setPositiveButton("Yes",
	               new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
                       mResizeAllGauges = true;
                       pause();
                       resume();
	                   dialog.cancel();
	               }
	           })
	           .setNegativeButton("No",
	                   new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   dialog.cancel();
	               }
	           });
	    return builder.create();
    }

	private void showCommunicationWarningDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(
	               "Communication is disabled. You can enable it in Settings/Communication menu."
	           )
	           .setTitle("Warning")
	           .setCancelable(false)
	           .setPositiveButton("OK",
	               new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
    }

    private void showEnableWifiRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                   "An application on your device is requesting permission to turn on Wi-fi." +
                   "Do you want to do this?"
               )
               .setTitle("Wifi permission request")
               .setCancelable(false)
               .setPositiveButton("Yes",
                   new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // A Yes passes MSG_WIFI_ENABLED to the service. A No disables communication and shows
                       // the offline warning.
                       sendMessageToCommunicationService(CommunicationService.MSG_WIFI_ENABLED);
                       dialog.cancel();
                   }
               })
               .setNegativeButton("No",
                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       setCommunicationDisabledOffline();
                       dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends a bare message with mMessenger as reply address; while unbound or not yet connected
     * the message is dropped, and a crashed service is ignored.
     */
    public void sendMessageToCommunicationService(int what) {
        if (mIsBound && mService != null) {
            try {
                Message msg = Message.obtain(null, what);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
	public void onGeneralEvent(GeneralEvent event) 
	{
		
		if(event.GetString().contentEquals("Settings"))
		{
			startPreferencesActivity();
		}

		if(event.GetString().contentEquals(getResources().getString(R.string.ADDNEWGAUGE)) && !m_editModeOn)
		{
			// Stop refresh
			m_dispatcher.disableRefresh();
			
			// Chooser dialog
			AddGaugeDialog addgaugedlg =
			        new AddGaugeDialog(this, this, mSymbolManager, m_gdMgr);
			addgaugedlg.show();
		}
		
		if(event.GetString().contentEquals("ADDNEWGAUGE_CLOSE"))
		{
			if (event.GetLong() == 0) // Cancelled
			{
				Log.i(TAG, "Cancelled");		
			}
			else
			{
				try
				{
				if(event.GetObject() != null)
				{
					@SuppressWarnings("unchecked")
					HashMap<String, Object> params = (HashMap<String, Object>) event.GetObject();
					String type = (String) params.get("type");
					String symbol = (String) params.get("symbol");
					String descriptor = (String) params.get("descriptor");
					// An empty descriptor falls back to "tachometer".
					if (descriptor.compareTo("") == 0) {
						descriptor = "tachometer";
					}
					
					Log.i(TAG, "onGeneralEvent - params = " + params);
					
			        // A type with no default size gives null, and then no gauge is added and a
			        // toast is shown.
			        Size defaultSize = VemsGaugeTypes.getGaugeDefaultSize(type);
			        
					if(type != null && symbol != null && defaultSize != null)
					{
						// The new element starts at the top-left corner of the current screen, in
						// the current orientation, with the Gold theme and the type's default
						// size.
						GroupElement element = new GroupElement();
						element.x = 0;
						element.y = 0;
						element.symbol = symbol;
						element.type = type;
						element.shownOnPage = m_currentScreen;
						element.showOnPortrait = (m_orientation == Orientation.PORTRAIT);
						element.theme = "Gold";
						element.width =defaultSize.width();
						element.height = defaultSize.height();
						// Differ gauges take no descriptor, so none is stored for them.
						if (element.type.contentEquals("differ")) {
						    element.gaugeDescr = null;
						} else {
						    element.gaugeDescr = descriptor;
						}
						
						createNewGauge(element);
					}
					else
					{
						Toast.makeText(this, "Could not add gauge", Toast.LENGTH_SHORT).show();
					}
				}
				}
				catch(ClassCastException e)
				{					
					Log.v(TAG, "Invalid event from dialog.");
				}
			}
			
			// Start refresh again
			m_dispatcher.enableRefresh();
		} else if (event.GetString().contentEquals(GENERAL_EVENT_SAVE_DESCRIPTOR)) {
		    GroupElement element = (GroupElement)(event.GetObject());
		    m_gaugesDB.saveGaugeProperties(element);
		}
	}
	public static final String GENERAL_EVENT_SAVE_DESCRIPTOR = "GENERAL_EVENT_SAVE_DESCRIPTOR"; 
	
	/**
	 * Builds one gauge the way createViewers does, for the current screen, without the table3d
	 * type; an unknown type returns before anything is changed. The element is added to the screen
	 * list, registered and shown, inserted into the database, and only then entered in both hashes
	 * under the id it holds after insertion.
	 */
	private void createNewGauge(GroupElement element)
	{
		Rect r = new Rect(element.x, element.y, element.x + element.width, element.y + element.height);
		GaugeBase gauge = null;
		
		if(element.type.contentEquals("round"))
		{
			gauge = new VemsGaugeRound(this, r, element.symbol, m_gdMgr, element.gaugeDescr);
		}
		else if(element.type.contentEquals("digital"))
		{
			gauge = new VemsGaugeDigital(this, r, element.symbol, m_gdMgr, element.gaugeDescr);
		}
		else if(element.type.contentEquals("arcbar"))
		{
			gauge = new VemsGaugeArcBar(this, r, element.symbol, m_gdMgr, element.gaugeDescr);
		}
		else if(element.type.contentEquals("graph"))
		{
			gauge = new VemsGraphWidget(this, r, element.symbol, m_gdMgr, element.gaugeDescr);
		}
		else if (element.type.contentEquals("flag"))
		{
			gauge = new VemsFlagViewer(this, r, element.symbol, m_flagMgr);
		}
		else if (element.type.contentEquals("compass"))
		{
			gauge = new VemsGPSCompassGauge(this, r);
		}
        else if (element.type.contentEquals("differ"))
        {
            gauge = new VemsGaugeDiffer(this, r, element.symbol);
        }
		else
		{
			return;
		}
		
		Vector<GroupElement> elems = m_groupElements.get(m_currentScreen);
		elems.add(element);
		
		View view = (View) gauge;
		
		gauge.setTheme(getTheme(element.theme));
		gauge.setShownOnScreen(m_currentScreen);
		
		if (gauge instanceof MultipleSymbolViewer) {
			m_dispatcher.register((MultipleSymbolViewer) gauge );
		} else {
			m_dispatcher.register(gauge, element);
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = r.left;
		lp.topMargin = r.top;
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		view.setLayoutParams(lp);
		m_screens[m_currentScreen-1].addView(view);
		
		view.setOnTouchListener(this);
		view.setLongClickable(true);
		registerForContextMenu(view);
		
		m_gaugesDB.insertGauge(element);
		
		m_viewer2idHash.put(view, element.id);
		m_id2gaugeHash.put(element.id, gauge);
	}
	
	/**
	 * Removes the element from the current screen's list, unregisters its gauge, finds its view by
	 * a reverse lookup in m_viewer2idHash and removes that view from the current screen.
	 */
	private void deleteGauge(GroupElement element)
	{
		Vector<GroupElement> elems = m_groupElements.get(m_currentScreen);
		elems.remove(element);
		
		int id = element.id;
		GaugeBase gauge = m_id2gaugeHash.get(id);
		if (gauge instanceof MultipleSymbolViewer) {
			m_dispatcher.unregister((MultipleSymbolViewer) gauge );
		} else {
			m_dispatcher.unregister(gauge);
		}
		
		View gaugeView = null;
		Set<Entry<View, Integer>> set = m_viewer2idHash.entrySet();
	    Iterator<Entry<View, Integer>> it = set.iterator();
	    while(it.hasNext())
	    {
	    	Entry<View, Integer> e = it.next();
	    	// getValue() is unboxed here, so ids are compared by value.
	    	if (e.getValue() == id)
	    	{
	    		gaugeView = e.getKey();
	    		break;
	    	}
	    }
	    
	    if (gaugeView != null)
	    {
	    	m_screens[m_currentScreen - 1].removeView(gaugeView);
	    	m_viewer2idHash.remove(gaugeView);
	    }
		
		System.gc();
	}

	private void addTableView3D(int screenNo) {
		mScreensWithTableView3D.add(screenNo);
	}
	
	private boolean hasTableView3D(int screenNo) {
		return (mScreensWithTableView3D.contains(screenNo));
	}

	/**
	 * Status colours: red for offline and disconnected, orange for connecting, green for
	 * connected, white for demo; each also clears the frequency readout.
	 */
	private void setStatusTextOffline() {
		clearRealtimeFrequency();
		TextView infoTextView = findViewById(R.id.app_status_text);
		if (infoTextView != null) {
			infoTextView.setTextColor(Color.rgb(255, 0, 0));
			infoTextView.setText(R.string.app_status_offline);
		}
	}

	private void setStatusTextConnecting() {
		clearRealtimeFrequency();
		TextView infoTextView = findViewById(R.id.app_status_text);
		if (infoTextView != null) {
			infoTextView.setTextColor(Color.rgb(255, 80, 0));
			infoTextView.setText(R.string.app_status_connecting);
		}
	}
	
	private void setStatusTextConnected() {
		clearRealtimeFrequency();
		TextView infoTextView = findViewById(R.id.app_status_text);
		if (infoTextView != null) {
			infoTextView.setTextColor(Color.rgb(0, 255, 0));
			infoTextView.setText(R.string.app_status_connected);
		}
	}
	
	private void setStatusTextDisconnected() {
		clearRealtimeFrequency();
		TextView infoTextView = findViewById(R.id.app_status_text);
		if (infoTextView != null) {
			infoTextView.setTextColor(Color.rgb(255, 0, 0));
			infoTextView.setText(R.string.app_status_disconnected);
		}
	}

	private void setStatusTextDemo() {
		clearRealtimeFrequency();
		TextView infoTextView = findViewById(R.id.app_status_text);
		if (infoTextView != null) {
			infoTextView.setTextColor(Color.rgb(255, 255, 255));
			infoTextView.setText(R.string.app_status_demo);
		}
	}

	/**
	 * Pads the rate to three digits, so 50 shows as "( 50 Hz )".
	 */
	private void updateRealtimeFrequency(int realtimeFrequency) {
		TextView freqTextView = findViewById(R.id.app_realtime_frequency_text);
		if (freqTextView != null) {
			freqTextView.setTextColor(Color.rgb(255, 255, 255));
			freqTextView.setText(String.format(Locale.US, "(%3d Hz )", realtimeFrequency));
		}
	}

	private void clearRealtimeFrequency() {
		TextView freqTextView = findViewById(R.id.app_realtime_frequency_text);
		if (freqTextView != null) {
			freqTextView.setText("");
		}
	}
	
	/**
	 * Runs when either resize flag is set and clears both. The display size is turned into
	 * landscape dimensions when the configuration is portrait, then stored, and the gauges are
	 * resized only when it differs from the stored size. Example: stored 800x480 and a portrait
	 * 1080x1920 display give 1920x1080, which differs, so all gauges are resized.
	 */
	private void resizeAllGaugesIfNeeded() {
        if (SettingsManager.getBoolean("gauges_resize_enabled", true) || SettingsManager.getBoolean("resize_all_gauges", true)) {
            SettingsManager.save("gauges_resize_enabled", false);
            SettingsManager.save("resize_all_gauges", false);
            Log.i(TAG, "::resizeAllGaugesIfNeeded() executing resize");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels; 
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int tmp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = tmp;
            }
            int prefScreenWidth = SettingsManager.getInt("screen_width", SettingsManager.REF_SCREEN_WIDTH);
            int prefScreenHeight = SettingsManager.getInt("screen_height", SettingsManager.REF_SCREEN_HEIGHT);
            SettingsManager.save("screen_width", screenWidth);
            SettingsManager.save("screen_height", screenHeight);
            if ((prefScreenWidth != screenWidth) || (prefScreenHeight != screenHeight)) {
                GaugeGroupsDB.resizeGauges(this);
            }
        }
    }

	/**
	 * Compares the display, swapped so the longer side is the width, with the stored size; unlike
	 * resizeAllGaugesIfNeeded it stores nothing.
	 */
	private boolean isResizeNeeded() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels; 
        // compare in landscape dimensions
        if (screenHeight > screenWidth) {
            int tmp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = tmp;
        }
        int prefScreenWidth = SettingsManager.getInt("screen_width", SettingsManager.REF_SCREEN_WIDTH);
        int prefScreenHeight = SettingsManager.getInt("screen_height", SettingsManager.REF_SCREEN_HEIGHT);
        return ((prefScreenWidth != screenWidth) || (prefScreenHeight != screenHeight));
    }
	
	/**
	 * Needs both an overlay and firmware info, and refreshes only when the VE table has at least
	 * 254 entries; it locks the overlay while handing over the data.
	 */
	private void refreshTableEditor3D() {
		if ((mVemsTableView3D != null) && (mFwInfo != null)) {
			synchronized (mVemsTableView3D) {
				ArrayList<Integer> veTable = mFwInfo.getVeTable();
				Log.i(TAG, String.format(Locale.US, "veTable.size() = %d", veTable.size()));
				if (veTable.size() >= 254) {
					mVemsTableView3D.refreshTableData(veTable);
				}
			}
		}
	}
	
	/**
	 * Copies the long-clicked element and shifts the copy by its own width and height in the
	 * chosen direction; the copy is created only if it lies wholly on the display. Example: x 0,
	 * width 200: Right puts the copy at x 200, while Left gives x -200, which is off screen, so
	 * nothing is created.
	 */
	private void duplicateTo(final int actionId) {
		Log.i(TAG, "1");
		if (m_viewOnLongClick == null) {
			return;
		}
		if (!m_viewer2idHash.containsKey(m_viewOnLongClick)) {
			return;
		}
		
		final int id = m_viewer2idHash.get(m_viewOnLongClick);

		final GroupElement groupElement = getGroupElementById(id);
		if (groupElement == null) {
			Log.i(TAG, "groupElement == null");
			return;
		}
		final GroupElement element = new GroupElement(groupElement);
		final Rect newPosition = new Rect(element.x, element.y, element.x + element.width, element.y + element.height); 
		
		switch (actionId) {
		case MENU_ID_DUPLICATE_TO_BOTTOM:
			element.y = newPosition.bottom;
			break;
		case MENU_ID_DUPLICATE_TO_LEFT:
			element.x = newPosition.left - newPosition.width();
			break;
		case MENU_ID_DUPLICATE_TO_LEFT_BOTTOM:
			element.x = newPosition.left - newPosition.width();
			element.y = newPosition.bottom;
			break;
		case MENU_ID_DUPLICATE_TO_LEFT_TOP:
			element.x = newPosition.left - newPosition.width();
			element.y = newPosition.top - newPosition.height();
			break;
		case MENU_ID_DUPLICATE_TO_RIGHT:
			Log.i(TAG, "2");
			element.x = newPosition.right;
			break;
		case MENU_ID_DUPLICATE_TO_RIGHT_BOTTOM:
			element.x = newPosition.right;
			element.y = newPosition.bottom;
			break;
		case MENU_ID_DUPLICATE_TO_RIGHT_TOP:
			element.x = newPosition.right;
			element.y = newPosition.top - newPosition.height();
			break;
		case MENU_ID_DUPLICATE_TO_TOP:
			element.y = newPosition.top - newPosition.height();
			break;
		}
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Rect screen = new Rect(0, 0, display.getWidth(), display.getHeight());
		newPosition.set(element.x, element.y, element.x + element.width, element.y + element.height);
		if (screen.contains(newPosition)) {
			createNewGauge(element);
		} else {
			Log.i(TAG, "new gauge is out of the screen");
		}
	}
	
	/**
	 * Searches every screen's list and returns the first element with the id, or null.
	 */
	private GroupElement getGroupElementById(int id)
	{
		Set<Entry<Integer, Vector<GroupElement>>> set = m_groupElements.entrySet();
	    Iterator<Entry<Integer, Vector<GroupElement>>> it = set.iterator();
	    while (it.hasNext())
	    {
	    	Entry<Integer, Vector<GroupElement>> e = it.next();
	    	Vector<GroupElement> elems = e.getValue();
	    	for (int i = 0; i < elems.size(); i++)
    		{
    			GroupElement element = elems.get(i);
    			if (element.id == id)
    			{
    				return element;
    			}
    		}
	    }
	    return null;
	}

	/**
	 * When the installed version code is above the stored one, -1 on a first run, it stores the
	 * new code and deletes both descriptor database files; the groups databases are kept. A
	 * missing package only prints the stack trace.
	 */
	private void deleteDatabaseIfAppIsUpgraded() {
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = pInfo.versionCode;
			int prefVersionCode = SettingsManager.getInt("vems_display_version", -1);
			Log.i(TAG, String.format(Locale.US, "prefVersionCode = %d, versionCode = %d", prefVersionCode, versionCode));
			if (prefVersionCode < versionCode) {
				SettingsManager.save("vems_display_version", versionCode);

				GaugeDescrDBHelper gddb = new GaugeDescrDBHelper(this, VemsDeviceType.AIM, VemsProtocolType.AIM);
				File file = new File(gddb.getDatabaseFilename(VemsProtocolType.AIM));
				file.delete();
				
				gddb = new GaugeDescrDBHelper(this, VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME);
				file = new File(gddb.getDatabaseFilename(VemsProtocolType.TRIGGER_FRAME));
				file.delete();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * While power saving is on, the default, plugging in a charger keeps the screen on and
	 * unplugging clears that flag; with power saving off these receivers do nothing.
	 */
	private BroadcastReceiver mPowerConnetcedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (SettingsManager.getBoolean("powerSavingMode", true)) {
                getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        	}
        }
    };
	
    private BroadcastReceiver mPowerDisconnetcedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (SettingsManager.getBoolean("powerSavingMode", true)) {
                getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        	}
        }
    };
    

}
