/*
 * Runs a multi-page gauge display: gauges stored per screen in a database become viewer views
 * placed on the pages of a ViewFlipper, and one last page holds a statistics viewer. Packets
 * arrive from a bound communication service, either through the Messenger handler or as
 * communication events, and an AimPacketDispatcher forwards them to the viewers registered with
 * it. Outside edit mode, horizontal flings switch pages and long presses open a per-gauge context
 * menu. In edit mode, touches drag gauges and write their new positions back to the database.
 * onCreate must open the description manager and load symbols and group elements before
 * createViewers builds the pages.
 */
package hu.brarivan.display;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Acts as the touch listener for every gauge view, as the receiver of communication events, and as
 * the gesture listener that turns flings into page changes.
 */
public class AimDisplayActivity extends Activity implements
		View.OnTouchListener, CommunicationEventHandler, GestureDetector.OnGestureListener {

	// Message types received from the communication service
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 3;
	public static final int MESSAGE_TOAST = 4;
	/**
	 * Used in both directions: the service sends it to ask for Bluetooth to be enabled, and the
	 * activity sends it back after the user agrees.
	 */
	public static final int MESSAGE_REQUEST_ENABLE_BT = 5;
	public static final int MESSAGE_CONNECTING = 6;

	/**
	 * Bundle keys under which the service puts the device name and the toast text in its messages.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	/**
	 * Dialog id passed to showDialog on MESSAGE_CONNECTING and matched in onCreateDialog.
	 */
	private static final int DIALOG_PROGRESS = 1;
	private static final int MAX_PROGRESS = 100;

	private static String TAG = "AimDisplayActivity";
	/**
	 * Set in onCreate when the device model string contains "sdk".
	 */
	public static boolean RUNNING_ON_EMU = false;

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request code for the system Bluetooth-enable dialog, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Request code for the preferences activity; its result carries the changed setting's name as
	 * the intent action.
	 */
	static final int SETTINGS_HAS_CHANGED = 1;

	enum Orientation {
		PORTRAIT, LANDSCAPE
	};

	enum DragType {
		START_DRAGGING, STOP_DRAGGING
	};

	/**
	 * Maps each gauge view to its GroupElement id, and m_id2aimviewerHash maps that id back to the
	 * viewer; createViewers clears and refills both.
	 */
	private HashMap<View, Integer> m_viewer2idHash;
	private HashMap<Integer, AimViewer> m_id2aimviewerHash;
	/**
	 * Symbols keyed by channel number; a later Symbol element with the same channel replaces the
	 * earlier one.
	 */
	private HashMap<Integer, AimSymbol> m_symbols = new HashMap<Integer, AimSymbol>();

	private ProgressDialog mProgressDialog;

	/**
	 * Read once in onCreate and used only to pick the starting orientation.
	 */
	private int m_screenW, m_screenH;

	/**
	 * START_DRAGGING is set on ACTION_DOWN in edit mode; MOVE and UP act only while it holds.
	 */
	private DragType m_dragstatus;

	/**
	 * One indicator per flipper page, each added to its own page.
	 */
	CurrentScreenIndicator[] m_csi;
	/**
	 * Gauge view whose context menu is open; cleared after an item is handled, so a stale view is
	 * never acted on.
	 */
	private View m_viewOnLongClick = null;

	/**
	 * When true, touches drag gauges instead of feeding the gesture detector, and the context menu
	 * is suppressed.
	 */
	private boolean m_editModeOn;

	private static final String m_url_forapp = "http://gauges.example/vt";

	private GaugeDescMgr m_gdMgr;

	ViewFlipper m_screenflipper;
	ScrollView m_scrollview;
	GestureDetector m_gestdetector;
	/**
	 * 1-based number of the page shown; static so getCurrentScreen can report it without an
	 * instance.
	 */
	private static int m_currentScreen;
	/**
	 * Number of gauge screens from the database plus one for the statistics page; for 3 gauge
	 * screens it is 4.
	 */
	private static int m_maxNoOfScreens;

	private static Orientation m_orientation;

	/**
	 * Pages in flipper order: index i is screen i+1, and the last index is the statistics page.
	 */
	private FrameLayout[] m_screens;

	private AimPacketDispatcher m_dispatcher;

	private HashMap<String, ThemeBase> m_themes;

	private GaugeGroupsDB m_gaugesDB;

	// Gauges of each screen, keyed by the screen number
	private HashMap<Integer, Vector<GroupElement>> m_groupElements;

	private NotificationManager mNotificationManager;

	/**
	 * Start of this activity instance, handed to the StatViewer.
	 */
	private long m_startTime;

	/**
	 * All three connection notifications use this id, so each new status replaces the one before
	 * it.
	 */
	private static int NOTIFICATION_ID = 0;

	/**
	 * Set from the preferences result; onDestroy deletes the database files only when it is true.
	 */
	private boolean m_deleteDBsOnExit = false;

	// currently not used
	Animation m_animleftin = null;
	Animation m_animleftout = null;
	Animation m_animrightin = null;
	Animation m_animrightout = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.v("INFO", "AimDisplayActivity.onCreate");
		super.onCreate(savedInstanceState);

		// Must run before any SettingsManager read below.
		SettingsManager.setContext(this);

		RUNNING_ON_EMU = Build.MODEL.contains("sdk");

		m_startTime = System.currentTimeMillis();

		m_gaugesDB = new GaugeGroupsDB(this);

		// The extra page holds the statistics viewer.
		m_maxNoOfScreens = m_gaugesDB.getNumberOfScreens() + 1;

		// restore editmode
		m_editModeOn = SettingsManager.getBoolean("editmode", false);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Android requires window features to be requested before setContentView, so this call
		// stays above it.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.main);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.customtitle);

			// The custom title contains a link view; LinkMovementMethod makes the HTML anchor
			// clickable.
			final TextView tv = findViewById(R.id.gotohomepage);
			if (tv != null) {
				TextView tv1 = findViewById(R.id.gotohomepage);
				tv1.setMovementMethod(LinkMovementMethod.getInstance());
				String text = "Visit <a href=\"" + m_url_forapp + "\">Gauges</a>";
				tv1.setText(Html.fromHtml(text));
			}
		}

		// Passing this as listener routes gesture callbacks (onFling, onDown and so on) back into
		// this activity.
		m_gestdetector = new GestureDetector(this, this);

		// Create ViewFipper
		m_screenflipper = findViewById(R.id.ViewFlipper);
		m_screenflipper.setInAnimation(m_animleftin);
		m_screenflipper.setOutAnimation(m_animleftout);
		m_screenflipper.setFlipInterval(500);
		m_screenflipper.setAnimateFirstView(true);

		createAnimations();

		// Clamps the stored page into 1..m_maxNoOfScreens; a stored 7 with 4 pages becomes 4, and
		// a stored 0 becomes 1.
		m_currentScreen = SettingsManager.getInt("currentScreen", 1);
		if (m_currentScreen < 1)
			m_currentScreen = 1;
		else if (m_currentScreen > m_maxNoOfScreens)
			m_currentScreen = m_maxNoOfScreens;

		boolean ds = SettingsManager.getBoolean("disablescreensaver", false);

		if (ds) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Orientation is taken from the raw display size; 480 wide by 800 high gives PORTRAIT, and
		// equal sides give LANDSCAPE.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		m_screenH = display.getHeight();
		m_screenW = display.getWidth();

		if (m_screenH > m_screenW)
			m_orientation = Orientation.PORTRAIT;
		else
			m_orientation = Orientation.LANDSCAPE;

		m_viewer2idHash = new HashMap<View, Integer>();
		m_id2aimviewerHash = new HashMap<Integer, AimViewer>();

		createThemes();

		m_gdMgr = new GaugeDescMgr(this);

		// Do this before the Gauges or other objects need the DB
		m_gdMgr.open();

		// The dispatcher is built with the symbol map, so symbols must be loaded first.
		createSymbols();
		m_dispatcher = new AimPacketDispatcher(m_symbols);

		// createViewers reads m_groupElements, so the gauges must be fetched before it runs.
		getGroupElementsFromDatabase();

		createViewers();
	}

	@Override
	public synchronized void onResume() {

		super.onResume();

		// Reads the saved setting rather than m_editModeOn; when edit mode is saved as on, no
		// service is bound and no packets arrive.
		boolean editModeOn = SettingsManager.getBoolean("editmode", false);

		if (editModeOn == false) {
			doBindService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pairs with the bind in onResume; any Throwable is logged so pausing always
			// completes.
			doUnbindService();
		} catch (Throwable t) {
			Log.e("MainActivity", "Failed to unbind from the service", t);
		}
	}

	/**
	 * Static accessors for the page state kept in the static fields.
	 */
	public static int getCurrentScreen() {
		return m_currentScreen;
	}

	public static int getMaxNoOfScreens() {
		return m_maxNoOfScreens;
	}

	@Override
	protected void onDestroy() {

		Log.i("INFO", "AimDisplayActivity.onDestroy");

		super.onDestroy();

		// Edit mode is reset so the next start shows gauges, and the current page is stored for
		// the clamp in onCreate.
		SettingsManager.save("editmode", false);
		SettingsManager.save("currentScreen", m_currentScreen);
		SettingsManager.save("restoredatabases", false);

		m_gdMgr.close();

		m_gaugesDB.close();

		// Removes the connection status notification posted under NOTIFICATION_ID.
		mNotificationManager.cancelAll();

		// Delete the databases if restoring them was requested
		if (m_deleteDBsOnExit) {
			// The files are deleted only after both databases are closed above; the toast in
			// onActivityResult tells the user they are restored on the next restart.
			File f = new File(GaugeDescrDBHelper.getDatabaseFilename());
			f.delete();

			f = new File(GaugeGroupsDB.getDatabaseFilename());
			f.delete();
		}
	}

	public GaugeGroupsDB getGroupsDB() {
		return m_gaugesDB;
	}

	/*
	 * Called on orientation change; rebuilds the viewers for the new
	 * orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only portrait and landscape trigger a rebuild; any other orientation value leaves the
		// current viewers untouched.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			m_orientation = Orientation.PORTRAIT;
			createViewers();
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			m_orientation = Orientation.LANDSCAPE;
			createViewers();
			break;
		}
	}

	private void createSymbols() {

		// Each Symbol element supplies name, nicename, an integer channel and doubles a and b. A
		// missing or non-numeric channel, a or b makes the parse call throw NumberFormatException,
		// which none of the catch clauses below handles.
		try (InputStream is = getAssets().open("aimsymbols.xml")) {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			try {
				// If the parser rejects either feature, the exception is ignored and parsing goes
				// on with its default settings.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			// Merges adjacent text nodes so the DOM has a single consistent shape.
			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("Symbol");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// getElementsByTagName returns only elements, so the cast holds for every node.
				Element e = (Element) node;
				String name = e.getAttribute("name");
				String channel = e.getAttribute("channel");
				String a = e.getAttribute("a");
				String b = e.getAttribute("b");
				String nicename = e.getAttribute("nicename");

				AimSymbol symbol = new AimSymbol(name, nicename,
						Integer.parseInt(channel), Double.parseDouble(a),
						Double.parseDouble(b));
				m_symbols.put(new Integer(symbol.channel), symbol);
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot read Symbols file!");
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "Parse error");
		} catch (SAXException e) {
			Log.e(TAG, "Parse error");
		}
	}

	// Create AIM viewer from the parameter file
	void createViewers() {

		// First free the resources
		ViewGroup maingroup = m_screenflipper;
		// Calls onClean on each viewer before its page is emptied, so viewers can release their
		// resources before the views are dropped.
		for (int i = 0; i < maingroup.getChildCount(); i++) {
			View v = m_screenflipper.getChildAt(i);
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;

				for (int j = 0; j < g.getChildCount(); j++) {
					if (g.getChildAt(j) instanceof AimViewer)
						((AimViewer) g.getChildAt(j)).onClean();
				}

				g.removeAllViews();
			}
		}

		maingroup.removeAllViews();

		// Force the GC to remove unreferenced things...
		System.gc();

		// The view-to-id maps refer to the views being discarded, so they are emptied before new
		// views are created.
		m_viewer2idHash.clear();
		m_id2aimviewerHash.clear();

		// Both arrays hold every page; the loop below fills the gauge pages and the code after it
		// fills the last slot with the statistics page.
		m_screens = new FrameLayout[m_maxNoOfScreens];
		m_csi = new CurrentScreenIndicator[m_maxNoOfScreens];

		// Loop index i builds screen i+1; with m_maxNoOfScreens 4 it builds screens 1 to 3 at
		// indices 0 to 2.
		for (int i = 0; i < m_maxNoOfScreens - 1; i++) {

			m_screens[i] = new FrameLayout(this);

			Vector<GroupElement> gauges = m_groupElements.get(new Integer(i + 1));

			// A screen without stored gauges still gets its frame and indicator.
			if (gauges == null)
				gauges = new Vector<GroupElement>();

			// Loop through the gauges
			for (int j = 0; j < gauges.size(); j++) {

				GroupElement e = gauges.get(j);

				// A gauge with showOnPortrait true appears only in portrait and one with false
				// only in landscape, so each gauge is shown in exactly one orientation.
				if ((m_orientation == Orientation.PORTRAIT && !e.showOnPortrait) ||
						(m_orientation == Orientation.LANDSCAPE && e.showOnPortrait))
					continue;

				// Converts position plus size into edges; x 10, y 20, width 100, height 50 gives
				// the Rect (10,20,110,70).
				Rect size = new Rect(e.x, e.y, e.x + e.width, e.y + e.height);

				AimViewer v;

				// The stored type string picks the viewer class; any other value is logged and the
				// gauge is skipped.
				if (e.type.compareTo("round") == 0) {

					v = new VemsGaugeRound(this, size, e.symbol, m_gdMgr,
							e.gaugeDescr);

				} else if (e.type.compareTo("digital") == 0) {

					v = new VemsGaugeDigital(this, size, e.symbol, m_gdMgr,
							e.gaugeDescr);

				} else if (e.type.compareTo("arcbar") == 0) {

					v = new VemsGaugeArcBar(this, size, e.symbol, m_gdMgr,
							e.gaugeDescr);

				} else {

					Log.e(TAG, "Not supported gauge: '" + e.type + "'");
					v = null;
				}

				if (v != null) {

					View gv = (View) v;
					// getTheme falls back to Gold for unknown theme names.
					v.setTheme(getTheme(e.theme));
					v.setShownOnScreen(i + 1);

					// Register this element to the Aim Packet Dispatcher
					m_dispatcher.register(v);

					// TOP|LEFT gravity makes the margins act as absolute pixel coordinates inside
					// the page.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = size.left;
					params.topMargin = size.top;
					params.gravity = Gravity.TOP | Gravity.LEFT;
					gv.setLayoutParams(params);

					m_screens[i].addView(gv);

					// The touch listener drives dragging or gestures, and long-click plus
					// context-menu registration lets a long press open onCreateContextMenu for
					// this view.
					gv.setOnTouchListener(this);
					gv.setLongClickable(true);
					registerForContextMenu(gv);

					// Both maps use the database id, which is how the context menu and dragging
					// find the GroupElement again.
					m_viewer2idHash.put(gv, new Integer(e.id));
					m_id2aimviewerHash.put(new Integer(e.id), v);

				}
			}

			// Each indicator is told the total page count; only the one on the shown page gets
			// setCurrentScreen.
			m_csi[i] = new CurrentScreenIndicator(this, m_maxNoOfScreens, 0);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 3;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			m_csi[i].setLayoutParams(params);

			m_screens[i].addView(m_csi[i]);
			// Adding at index i keeps flipper child index equal to screen number minus one, which
			// setDisplayedChild and showNext rely on.
			maingroup.addView(m_screens[i], i, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}

		// The statistics page always occupies the final slot.
		m_screens[m_maxNoOfScreens - 1] = new FrameLayout(this);
		StatViewer sv = new StatViewer(this, m_startTime);

		// Register the viewer to the dispacher
		m_dispatcher.registerStatViewer(sv);

		m_screens[m_maxNoOfScreens - 1].addView(sv);

		m_csi[m_maxNoOfScreens - 1] = new CurrentScreenIndicator(this,
				m_maxNoOfScreens, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 3;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		m_csi[m_maxNoOfScreens - 1].setLayoutParams(params);

		m_screens[m_maxNoOfScreens - 1].addView(m_csi[m_maxNoOfScreens - 1]);
		maingroup.addView(m_screens[m_maxNoOfScreens - 1], m_maxNoOfScreens - 1,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));

		// Shows the restored page and marks it on that page's indicator.
		m_screenflipper.setDisplayedChild(m_currentScreen - 1);
		m_csi[m_currentScreen - 1].setCurrentScreen(m_currentScreen);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// The menu key opens the preferences; their result returns through onActivityResult under
    	// SETTINGS_HAS_CHANGED. Any other key goes to the default handling.
    	boolean retval = true;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	Intent preferences_intent = new Intent(this, AimDisplayPreferences.class);
        	startActivityForResult(preferences_intent, SETTINGS_HAS_CHANGED);
        } else {
        	retval = super.onKeyDown(keyCode, event);
        }

        return retval;
    }

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		switch (reqCode) {

		case SETTINGS_HAS_CHANGED:

			// Parameter settings:
			if (data != null) {
				// The action names which preference changed, and RESULT_OK means it was switched
				// on.
				String action = data.getAction();
				if (action.compareTo("Editmode") == 0) {

					// Edit mode gets a tiled bitmap window background, and leaving it installs an
					// empty ShapeDrawable.
					m_editModeOn = (resultCode == Activity.RESULT_OK);

					Drawable bg;

					if (m_editModeOn) {
							bg = new BitmapDrawable(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.bw_background));
							((BitmapDrawable) bg)
									.setTileModeXY(
											Shader.TileMode.REPEAT,
											Shader.TileMode.REPEAT);
					} else {
						bg = new ShapeDrawable();
					}

					Window win = getWindow();
					win.setBackgroundDrawable(bg);
				} else if (action.compareTo("disablescreensaver") == 0) {

					if (resultCode == Activity.RESULT_OK) {
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}

				} else if (action.compareTo("restoredatabases") == 0) {

					// Only the flag changes here; deletion happens in onDestroy, and a later
					// non-OK result cancels an earlier request.
					if (resultCode == Activity.RESULT_OK) {
						m_deleteDBsOnExit = true;

						Toast.makeText(
								this,
								"Databases will be restored on next restart",
								Toast.LENGTH_LONG).show();
					} else {
						m_deleteDBsOnExit = false;
					}
				}
			}

			break;

		case REQUEST_ENABLE_BT:

			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, let the service continue
				sendMessageToCommunicationService(MESSAGE_REQUEST_ENABLE_BT);

			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
			}

			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Only gauge views get a menu, and only outside edit mode. Item ids 0 to 2 are the
		// positions in actions and match the switch in onContextItemSelected.
		if (m_viewer2idHash.containsKey(v) && !m_editModeOn) {

			String[] actions = { "Change gauge settings", "Set font sizes",
					"Change channel" };

			menu.setHeaderTitle("Edit gauge");
			for (int i = 0; i < actions.length; i++) {
				menu.add(0, i, i, actions[i]);
			}

			m_viewOnLongClick = v;

		} else {
			m_viewOnLongClick = null;
		}
	}

	// Kezeli, ha a felhasznalo valasztott egy menupontot a gaugehoz tartozo
	// context menubol
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The gauge is looked up by id in the current screen's list; a long-pressed gauge is on
		// the visible page, so its element should be there.
		int action = item.getItemId();

		if (m_viewOnLongClick != null
				&& m_viewer2idHash.containsKey(m_viewOnLongClick)) {

			Integer iid = m_viewer2idHash.get(m_viewOnLongClick);
			int id = iid.intValue();

			AimViewer aimv = m_id2aimviewerHash.get(iid);

			// Get the gauges of the current screen
			Vector<GroupElement> gauges = m_groupElements.get(new Integer(
					m_currentScreen));

			// Get the current gauge
			GroupElement gauge = null;
			for (int i = 0; i < gauges.size(); i++) {
				if (gauges.get(i).id == id) {
					gauge = gauges.get(i);
					break;
				}
			}

			// No matching element: the selection is still reported as consumed.
			if (null == gauge)
				return true;

			// For arcbar gauges only channel change (item 2) is allowed; items 0 and 1 show a
			// toast and stop.
			if (gauge.type.compareTo("arcbar") == 0) {
				if (action == 0 || action == 1) {

					Toast.makeText(
							this,
							"Currently this operation is not enabled",
							Toast.LENGTH_LONG).show();

					return true;
				}
			}

			switch (action) {

			// Change size/coordinate/theme and other properties of the gauge
			case 0:
				// The dialog gets the available theme names and this activity, which acts as its
				// callback, together with the viewer to update.
				GaugePropertiesDlg gdlg = new GaugePropertiesDlg(this, gauge,
						m_themes.keySet(), this, aimv);
				gdlg.show();
				break;

			// Change the fontsizes of the gauge
			case 1:

				new FontSizesDialog(this, gauge.gaugeDescr, m_gdMgr, this).show();

				break;

			// Set the new symbol - channel - for the gauge
			case 2:

				new SymbolChooserDialog(this, m_symbols, gauge, m_gdMgr,
						aimv, m_dispatcher, m_gaugesDB).show();

				break;

			default:
				break;
			}

			m_viewOnLongClick = null;
		}
		// Always reports the item as handled, including when no gauge view was recorded.
		return true;
	}

	// Reapplies the changed gauge description to every viewer that uses it
	public void OnGaugeDescrHasBeenChanged(String gdName) {

		// Walks every page; children that are not AimViewer instances are skipped, and matching is
		// by exact name through compareTo.
		ViewGroup maingroup = m_screenflipper;
		for (int i = 0; i < maingroup.getChildCount(); i++) {
			View v = m_screenflipper.getChildAt(i);
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;

				for (int j = 0; j < g.getChildCount(); j++) {
					if (g.getChildAt(j) instanceof AimViewer) {
						AimViewer av = (AimViewer) g.getChildAt(j);

						if (av.getGaugeDescr().compareTo(gdName) == 0)
							av.setGaugeDescr(gdName);
					}
				}
			}
		}
	}

	/*
	 * Drag and Drop of the gauges in edit mode
	 */
	int m_oldx = -1;
	/**
	 * A value of -1 in m_oldx and m_oldy means no drag anchor is recorded; ACTION_UP resets both
	 * to -1.
	 */
	int m_oldy = -1;
	/**
	 * View position at drag start; the new position is this plus the raw finger movement.
	 */
	int m_oldTop = -1;
	int m_oldLeft = -1;

	@Override
	public boolean onTouch(View v, MotionEvent e) {

		boolean retval;

		// Outside edit mode, touches on a gauge go to the gesture detector, so flings starting
		// over a gauge still switch pages.
		if (m_editModeOn == false) {
			retval = m_gestdetector.onTouchEvent(e);
		} else {

			if (e.getAction() == MotionEvent.ACTION_DOWN) {

				// Raised so the dragged gauge draws above its neighbours.
				v.bringToFront();
				m_dragstatus = DragType.START_DRAGGING;

				// The anchor is recorded only while none is pending, so a repeated DOWN without an
				// UP keeps the first anchor.
				if (m_oldx == -1 && m_oldy == -1) {
					m_oldLeft = v.getLeft();
					m_oldTop = v.getTop();

					m_oldx = (int) e.getRawX();
					m_oldy = (int) e.getRawY();
				}

			} else if (e.getAction() == MotionEvent.ACTION_UP) {

				if (m_dragstatus == DragType.START_DRAGGING) {

					m_dragstatus = DragType.STOP_DRAGGING;

					int x = (int) e.getRawX();
					int y = (int) e.getRawY();

					int w = v.getMeasuredWidth();
					int h = v.getMeasuredHeight();

					// Raw screen coordinates are used so the delta does not depend on the moving
					// view; left 50, down at x 200, up at x 260 gives newX 110.
					int delta_x = x - m_oldx;
					int delta_y = y - m_oldy;

					int newX = m_oldLeft + delta_x;
					int newY = m_oldTop + delta_y;

					v.layout(newX, newY, newX + w, newY + h);

					// The final position is written into the matching element of the current
					// screen and saved, so createViewers later places the gauge there through its
					// margins.
					if (m_viewer2idHash.containsKey(v)) {

						Integer Id = m_viewer2idHash.get(v);
						int id = Id.intValue();

						Integer pageInt = new Integer(m_currentScreen);
						Vector<GroupElement> group = m_groupElements
								.get(pageInt);

						for (int i = 0; i < group.size(); i++) {
							GroupElement gauge = group.get(i);
							if (gauge.id == id) {
								gauge.x = newX;
								gauge.y = newY;
								m_gaugesDB.saveGaugeProperties(gauge);

								Log.i(TAG, "Settings of gauge has been saved");
							}
						}
					}

					m_oldx = -1;
					m_oldy = -1;
				}
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {

				// MOVE repositions the view live but saves nothing; only UP persists.
				if (m_dragstatus == DragType.START_DRAGGING) {

					int x = (int) e.getRawX();
					int y = (int) e.getRawY();

					int w = v.getMeasuredWidth();
					int h = v.getMeasuredHeight();

					int delta_x = x - m_oldx;
					int delta_y = y - m_oldy;

					int newX = m_oldLeft + delta_x;
					int newY = m_oldTop + delta_y;

					v.layout(newX, newY, newX + w, newY + h);
				}
			}

			// In edit mode every touch is consumed.
			retval = true;
		}

		return retval;
	}

	@Override
	public void onHandleEvent(CommunicationEvent event) {

		// Connection changes become status notifications, and packets go straight to the
		// dispatcher; CONNECTING is only logged.
		switch (event.type) {

		case CONNECTING:
			Log.v(TAG, "onHandleEvent: CONNECTING");
			break;

		case CONNECTED:
			notifyConnected();

			break;

		case DISCONNECTED:
			notifyDisconnected();

			break;

		case AIM_PACKET:
			m_dispatcher.onReceive(event.packet);

			break;

		case CANNOT_CONNECT:

			Log.v(TAG, "onHandleEvent: CANNOT_CONNECT");
			notifyError();

			break;
		}

	}

	private void notifyConnected() {

		// The three notify methods differ only in icon and text; all post under NOTIFICATION_ID,
		// and DEFAULT_ALL enables the default sound, vibration and lights.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, null,
				0);
		CharSequence text = "Device Connected";

		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.aim_green,
				text, when);
		notification.setLatestEventInfo(this, "AIM Display Info",
				"AIM Device connected successfully.", contentIntent);
		notification.defaults = Notification.DEFAULT_ALL;

		mNotificationManager.notify(NOTIFICATION_ID, notification);

	}

	private void notifyDisconnected() {

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, null,
				0);
		CharSequence text = "Device Disconnected";

		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.aim_gold, text,
				when);

		notification.setLatestEventInfo(this, "AIM Display Warning",
				"AIM Device disconnected.", contentIntent);
		notification.defaults = Notification.DEFAULT_ALL;

		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void notifyError() {

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, null,
				0);
		CharSequence text = "Cannot connect";

		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.aim_red, text,
				when);
		notification.setLatestEventInfo(this, "AIM Display Error",
				"Cannot connect remote host", contentIntent);
		notification.defaults = Notification.DEFAULT_ALL;

		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void createThemes() {

		// These names are the values stored in a gauge's theme field and the choices offered by
		// GaugePropertiesDlg.
		m_themes = new HashMap<String, ThemeBase>();

		m_themes.put("Gold", new ThemeGold());
		m_themes.put("Silver", new ThemeSilver());
		m_themes.put("Zafir", new ThemeZafir());
		m_themes.put("Zafir-white", new ThemeZafirWhite());
	}

	public ThemeBase getTheme(String themeName) {
		// Unknown names, including null, fall back to the Gold theme.
		if (m_themes.containsKey(themeName) == false) {
			return m_themes.get("Gold");
		} else {
			return m_themes.get(themeName);
		}
	}

	private void getGroupElementsFromDatabase() {
		// Replaces the whole map; the pages only change when createViewers runs again.
		m_groupElements = m_gaugesDB.getGauges();
	}

	private void setupBluetoohService() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a gauge view reach here, so flings on empty page areas also
		// switch pages.
		return m_gestdetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The simple gesture callbacks return the edit-mode flag: consumed in edit mode, not
		// consumed otherwise.
		return m_editModeOn;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (m_editModeOn == true) {
			return true;
		}

		float e1x = e1.getX();
		float e2x = e2.getX();
		float xd = Math.abs(e1x - e2x);

		// A fling switches pages only when horizontal speed exceeds 100 and horizontal travel
		// exceeds 100 pixels; start x 400 and end x 250 gives travel 150 leftward, which moves to
		// the next page.
		if (Math.abs(velocityX) > 100 &&
			xd > 100) {

			if (e1x > e2x) {

				// Paging stops at the ends with no wraparound; the index changes before showNext
				// so the new page's indicator is updated.
				if (m_currentScreen < m_maxNoOfScreens) {
					m_currentScreen++;
					m_screenflipper.setInAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_left_in));
					m_screenflipper.setOutAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_left_out));
					m_screenflipper.showNext();

					m_csi[m_currentScreen - 1]
							.setCurrentScreen(m_currentScreen);
				}
			} else {

				if (m_currentScreen > 1) {
					m_currentScreen--;

					m_screenflipper.setInAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_right_in));
					m_screenflipper.setOutAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_right_out));

					m_screenflipper.showPrevious();
					m_csi[m_currentScreen - 1]
							.setCurrentScreen(m_currentScreen);
				}

			}
		}

		// Always returns false, even after switching pages.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		return;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return m_editModeOn;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return m_editModeOn;
	}

	private void createAnimations() {

		// Slides in from one parent width on the right or out to the left, and the mirror pair for
		// the other direction, each taking 1000 ms with an overshoot at the end.
		m_animleftin = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT,
				0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
		m_animleftout = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				0, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT,
				0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
		m_animrightin = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				-1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT,
				0, TranslateAnimation.RELATIVE_TO_PARENT, 0);
		m_animrightout = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);

		m_animleftin.setDuration(1000);
		m_animleftin.setInterpolator(new OvershootInterpolator());
		m_animleftout.setDuration(1000);
		m_animleftout.setInterpolator(new OvershootInterpolator());
		m_animrightin.setDuration(1000);
		m_animrightin.setInterpolator(new OvershootInterpolator());
		m_animrightout.setDuration(1000);
		m_animrightout.setInterpolator(new OvershootInterpolator());

	}
	
	class IncomingHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        // Handles the two value messages only by logging; other codes go to the base Handler.
	        switch (msg.what) {
	        case CommunicationService.MSG_SET_INT_VALUE: // set int value
	            Log.i(TAG, "MyService.MSG_SET_INT_VALUE");
	            break;
	        case CommunicationService.MSG_SET_STRING_VALUE: // set string value
	            String str1 = msg.getData().getString("str1");
	            Log.i(TAG, "MyService.MSG_SET_STRING_VALUE");
	            break;
	        default:
	            super.handleMessage(msg);
	        }
	    }
	}

	/**
	 * The Handler that gets information back from the communication service
	 */
	private final Handler mHandler = new Handler() {

		// Holds the last name reported by MESSAGE_DEVICE_NAME.
		private String mConnectedDeviceName;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AimDisplayActivity.MESSAGE_STATE_CHANGE:
				// State codes 0 to 2 are only logged; other values are ignored.
				switch (msg.arg1) {
				case 0:
					Log.i("AimDisplayActivity", "STATE_NONE");
					break;
				case 1:
					Log.i("AimDisplayActivity", "STATE_CONNECTING");
					break;
				case 2:
					Log.i("AimDisplayActivity", "STATE_CONNECTED");
					break;
				}
				break;

			case AimDisplayActivity.MESSAGE_READ:

				// The service passes the packet in obj; this path and onHandleEvent both feed the
				// same dispatcher.
				AimPacket packet = (AimPacket) msg.obj;
				m_dispatcher.onReceive(packet);

				break;

			case AimDisplayActivity.MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						"Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;

			case AimDisplayActivity.MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				// A toast from the service also closes the progress dialog opened by
				// MESSAGE_CONNECTING, if one was created.
				if (mProgressDialog != null)
					mProgressDialog.cancel();
				break;

			case AimDisplayActivity.MESSAGE_REQUEST_ENABLE_BT:

				// The user's answer comes back to onActivityResult under REQUEST_ENABLE_BT.
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

				break;

			case AimDisplayActivity.MESSAGE_CONNECTING:
				// The dialog is built by onCreateDialog the first time this id is shown.
				showDialog(DIALOG_PROGRESS);
				break;
			}
		}
	};

	/**
	 * Target we publish for the service to send messages to.
	 */
	final Messenger mMessenger = new Messenger(mHandler);

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The connection with the service has been established; register
			// our messenger as a client.
			mService = new Messenger(service);
			// Registration sends mMessenger as replyTo, which is how service messages reach
			// mHandler.
			Log.i(TAG, "Attached");
			try {
				// register client
				Message msg = Message.obtain(null, CommunicationService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};

	/**
	 * mService stays null until onServiceConnected runs asynchronously, so messages sent before
	 * then are dropped by sendMessageToCommunicationService. mIsBound records that onPause must
	 * unbind.
	 */
	void doBindService() {

		// Establish a connection with the service
		bindService(new Intent(this, CommunicationService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		// Unregistering before unbinding stops the service from sending to this messenger; the
		// unregister step is skipped when the service never connected.
		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService != null) {
				try {
					// unregister client
					Message msg = Message.obtain(null, CommunicationService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Shared by the bind, unbind and send methods; mService is non-null only between connect and
	 * disconnect callbacks.
	 */
	boolean mIsBound = false;
	Messenger mService = null;

	/**
	 * Does nothing when not bound or not yet connected, and a RemoteException is swallowed, so
	 * callers get no signal of failure.
	 */
	void sendMessageToCommunicationService(int msgId) {
		if (mIsBound && mService != null) {
			try {
				Message msg = Message.obtain(null, msgId);
				msg.replyTo = mMessenger;
				mService.send(msg);

			} catch (RemoteException e) {
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case DIALOG_PROGRESS:

			// The dialog is kept in mProgressDialog so MESSAGE_TOAST can cancel it; other ids
			// return null.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(
					"connecting...");
			mProgressDialog.setMax(MAX_PROGRESS);

			return mProgressDialog;

		default:
			return null;
		}

	}
}
