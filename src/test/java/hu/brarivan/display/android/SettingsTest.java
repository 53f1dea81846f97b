/*
 * Opens the preferences with the menu key, taps rows by key as a user would, and checks what each
 * setting changes. The changes checked are the status line, the window background, the
 * keep-screen-on flag, the wake lock, sensor listeners, how a round gauge draws, the screen layout
 * and the databases. toggle() opens the settings, taps one row and returns to the main activity.
 * Settings that act only on start are checked after restartMain(), which finishes the activity and
 * starts a new one by intent. hasMarker() and a marker table added to the exported copy show which
 * database file is installed after import and restore.
 */
package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;
import hu.brarivan.display.android.widgets.VemsGaugeDiffer;
import hu.brarivan.display.android.widgets.VemsGaugeRound;
import hu.brarivan.utils.FirmwareInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/** Taps the row of the preference with this key, as the user does. */
	static void tap(ListView list, String key)
	{
		// Pending main-looper work runs first so the adapter's rows match the current preferences
		// before they are searched.
		ShadowLooper.idleMainLooper();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey()))
			{
				// A row view is built fresh from the adapter for the click, since the list may not
				// have laid out that row.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached when no row has a Preference with this key, for example when the key is on a
		// nested screen.
		throw new AssertionError("no row for " + key);
	}

	static PreferenceActivity openSettings(Activity main) throws Exception
	{
		// Only the key down is sent; the activity that it starts is taken from AppHost.next.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return (PreferenceActivity) AppHost.next(main);
	}

	/** Opens the settings, taps the key's row, and comes back to the main screen (by BACK if still open). */
	static void toggle(Activity main, String key) throws Exception
	{
		PreferenceActivity prefs = openSettings(main);
		tap(prefs.getListView(), key);
		// Some taps finish the settings on their own, so BACK is sent only when they are still
		// open and is not pressed twice.
		if (!prefs.isFinishing())
		{
			prefs.onBackPressed();
		}
		AppHost.back(prefs, main);
	}

	static String status(Activity main)
	{
		return ((TextView) main.findViewById(R.id.app_status_text)).getText().toString();
	}

	static Activity restartMain(Activity main) throws Exception
	{
		// The old activity is finished and handed back before a new one is started by its intent
		// action and run for 200 ms, so settings read at start take effect.
		main.finish();
		AppHost.back(main, null);
		return AppHost.run(AppHost.start(new Intent("hu.brarivan.display.AimDisplayActivity")), 200);
	}

	@Test
	public void freshInstallOpensSettingsFromTheIndicator() throws Exception
	{
		Activity main = AppHost.launch(3500);
		ViewFlipper flipper = main.findViewById(R.id.ViewFlipper);
		ViewGroup screen = (ViewGroup) flipper.getCurrentView();
		View indicator = null;
		// Scans the shown screen's children for the CurrentScreenIndicator; if there were several,
		// the last one would win.
		for (int i = 0; i < screen.getChildCount(); i++)
		{
			if (screen.getChildAt(i) instanceof CurrentScreenIndicator)
			{
				indicator = screen.getChildAt(i);
			}
		}
		// The Settings area is laid out when the indicator is drawn.
		indicator.draw(new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// A down event 10 px in from the bottom right corner lands in the Settings area and is
		// enough to open the preferences.
		indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, indicator.getWidth() - 10, indicator.getHeight() - 10, 0));
		PreferenceActivity prefs = (PreferenceActivity) AppHost.next(main);

		assertTrue(prefs instanceof AimDisplayPreferences);
		assertEquals("Demo", prefs.findPreference("aimInput").getSummary().toString());
		assertEquals("Device: AIM Protocol: AIM", prefs.findPreference("device_settings").getSummary().toString());
		// On a fresh install the trigger-frame log and firmware entries are disabled, and the
		// firmware summary reads Not available.
		assertFalse(prefs.findPreference("trigger_frame_log_enabled").isEnabled());
		assertFalse(prefs.findPreference("pref_firmware_info").isEnabled());
		assertEquals("Not available", prefs.findPreference("pref_firmware_info").getSummary().toString());
	}

	@Test
	public void choosingTheV3DeviceShowsTheTriggerFrameLayout() throws Exception
	{
		Activity main = AppHost.launch(3500);
		ViewFlipper flipper = main.findViewById(R.id.ViewFlipper);
		// The AIM layout has 5 screens; after switching to V3 the trigger-frame layout has 6.
		assertEquals(5, flipper.getChildCount());

		PreferenceActivity prefs = openSettings(main);
		tap(prefs.getListView(), "device_settings");
		PreferenceScreen deviceSettings = (PreferenceScreen) prefs.findPreference("device_settings");
		tap((ListView) deviceSettings.getDialog().findViewById(android.R.id.list), "device");
		// The second entry of the device list is the one the summary then names as V3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();

		assertEquals("Device: V3 Protocol: Trigger frame", deviceSettings.getSummary().toString());
		assertTrue(prefs.findPreference("trigger_frame_log_enabled").isEnabled());
		// The nested device_settings dialog is dismissed first, so BACK reaches the preference
		// activity.
		deviceSettings.getDialog().dismiss();
		prefs.onBackPressed();
		AppHost.back(prefs, main);

		assertEquals(6, flipper.getChildCount());
		boolean differ = false;
		ViewGroup page2 = (ViewGroup) flipper.getChildAt(1);
		for (int i = 0; i < page2.getChildCount(); i++)
		{
			// Ored over all children, so one VemsGaugeDiffer anywhere on screen 2 is enough.
			differ |= page2.getChildAt(i) instanceof VemsGaugeDiffer;
		}
		assertTrue(differ);

		// Once the ECU has connected and told its firmware, the firmware entries open.
		((AimDisplayActivity) main).mMessenger.send(Message.obtain(null, 101, new FirmwareInfo()));
		ShadowLooper.idleMainLooper();
		prefs = openSettings(main);
		assertTrue(prefs.findPreference("pref_firmware_info").isEnabled());
	}

	@Test
	public void communicationOffShowsOffline() throws Exception
	{
		Activity main = AppHost.launch(3500);

		toggle(main, "communication_enabled");
		// The status line is checked after 300 ms of running, once the activity has had time to
		// update it.
		AppHost.run(main, 300);

		assertEquals(main.getString(R.string.app_status_offline), status(main));
	}

	@Test
	public void editModeTilesTheBackgroundAndGoesOffline() throws Exception
	{
		Activity main = AppHost.launch(3500);

		toggle(main, "editmode");

		// In edit mode the decor background becomes a BitmapDrawable, the tiled background.
		assertTrue(main.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
		assertEquals(main.getString(R.string.app_status_offline), status(main));
	}

	@Test
	public void screensaverAndPowerSaving() throws Exception
	{
		Activity main = AppHost.launch(3500);
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// By default the window keeps the screen on and no wake lock has been taken.
		assertTrue((main.getWindow().getAttributes().flags & keepOn) != 0);
		assertEquals(null, ShadowPowerManager.getLatestWakeLock());

		toggle(main, "screensaver");
		assertEquals(0, main.getWindow().getAttributes().flags & keepOn);

		toggle(main, "powerSavingMode");
		// Power saving takes a wake lock and holds it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Counts the paths a round gauge draws: the pointer, and the two peak pointers when shown. */
	static int pathsDrawn(View gauge)
	{
		// A one-element array serves as the counter, since the anonymous Canvas can only capture
		// effectively final locals.
		int[] paths = { 0 };
		Canvas canvas = new Canvas(Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888))
		{
			// Counts each path without drawing it; other drawing calls are left as they are.
			@Override
			public void drawPath(Path path, Paint paint)
			{
				paths[0]++;
			}
		};
		gauge.draw(canvas);
		return paths[0];
	}

	@Test
	public void pointerPeaksSwitchOff() throws Exception
	{
		Activity main = AppHost.launch(3500);
		GaugeBase rpm = StartTest.gaugesShown(main).get("rpm");
		assertTrue(rpm instanceof VemsGaugeRound);
		int withPeaks = pathsDrawn((View) rpm);

		toggle(main, "settings_gui_enable_pointer_peaks");

		// Switching peaks off removes the two peak pointer paths and leaves the rest.
		assertEquals(withPeaks - 2, pathsDrawn((View) rpm));
	}

	@Test
	public void accelerometerJoinsOnTheNextStart() throws Exception
	{
		Activity main = AppHost.launch(3500);
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added first so the app has one to register with; none is registered
		// yet.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		toggle(main, "use_accelerometer");
		main = restartMain(main);

		// Only after the restart is exactly one listener registered, so the toggle alone does not
		// join the sensor.
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	static boolean hasMarker(File db)
	{
		// Opened read-only; a table named marker is present when the query returns a row, and both
		// the cursor and the database are closed on every path.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE name = 'marker'", null))
		{
			return c.moveToFirst();
		}
		finally
		{
			d.close();
		}
	}

	@Test
	public void exportImportAndRestoreTheDatabases() throws Exception
	{
		// Storage permissions and a mounted external state are set so export and import can write
		// under vemsfiles.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File vems = new File(Environment.getExternalStorageDirectory(), "vemsfiles");
		// The installed AIM layout database that import overwrites and restore replaces.
		File installed = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/aim/aim/gaugegroups.db");
		Activity main = AppHost.launch(3500);

		toggle(main, "exportdatabases");
		main = restartMain(main);
		// The trigger-frame layout was never opened, so it has no gaugegroups.db to export.
		for (String db : new String[] { "aim/aim/gauges.db", "aim/aim/gaugegroups.db", "v3/trigger_frame/gauges.db" })
		{
			// Each exported file must exist and be non-empty.
			assertTrue(db, new File(vems, db).length() > 0);
		}

		SQLiteDatabase exported = SQLiteDatabase.openDatabase(new File(vems, "aim/aim/gaugegroups.db").getPath(), null, 0);
		// The marker table exists only in the exported copy, so finding it in the installed file
		// proves the import copied it in.
		exported.execSQL("CREATE TABLE marker (x INTEGER)");
		exported.close();
		toggle(main, "importdatabases");
		main = restartMain(main);
		assertTrue(hasMarker(installed));

		toggle(main, "restoredatabases");
		main = restartMain(main);
		// After restore the marker is gone, so the installed file was replaced by one without it.
		assertFalse(hasMarker(installed));
	}
}
