package hu.brarivan.display.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the phone's part for the app under Robolectric, and no more: starts the launcher activity and
 * each activity that an Intent resolves to through the manifest, lets a bind create CommunicationService
 * and the last unbind destroy it, and lets the main looper run.
 */
public final class AppHost
{
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

	private AppHost()
	{
	}

	/** The CommunicationService that the app is bound to now; null when none is. */
	public static CommunicationService service() throws Exception
	{
		Object bound = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
		for (Object record : ((Map<?, ?>) field(bound, "records")).values())
		{
			return (CommunicationService) field(record, "service");
		}
		return null;
	}

	private static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Starts the app as the launcher does and runs it for runMs; returns the activity in front. */
	public static Activity launch(long runMs) throws Exception
	{
		Application app = provideService();
		return run(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), runMs);
	}

	/**
	 * Starts the app as the launcher does, taps the splash as a user may to cut its wait short, and
	 * returns the controller of the activity that follows (to pause, resume, rotate or destroy it).
	 */
	public static ActivityController<? extends Activity> launchTapped() throws Exception
	{
		Application app = provideService();
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		long now = SystemClock.uptimeMillis();
		splash.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
			{
				ActivityController<? extends Activity> controller = CONTROLLERS.get(start(next));
				ShadowLooper.idleMainLooper();
				return controller;
			}
		}
		throw new AssertionError("the splash started nothing");
	}

	/**
	 * SettingsManager keeps the preferences it opened first in a static field, which outlives the
	 * test's application; this lets it open the preferences of the application in place.
	 */
	public static void forgetSettings() throws Exception
	{
		Field settings = SettingsManager.class.getDeclaredField("m_settings");
		settings.setAccessible(true);
		settings.set(null, null);
	}

	/** Draws the window as the phone's screen does, so views that set touch areas in onDraw have them. */
	public static void draw(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Binds as the phone does: the first bind creates CommunicationService and hands its binder, the
	 * last unbind destroys it, and the next bind creates a new one (Robolectric's real bound services).
	 */
	private static Application provideService() throws Exception
	{
		// A new process: SettingsManager must not keep the preferences of an earlier test's app.
		forgetSettings();
		CONTROLLERS.clear();
		System.setProperty("robolectric.bindRealServices", "true");
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The settings file the app reads (the one the settings screen writes). SettingsManager keeps the
	 * store it opened in a static field, which outlives a test's application under Robolectric; that
	 * is dropped here, as a new process would start without it, so the app reads what a test put here.
	 */
	public static SharedPreferences preferences() throws Exception
	{
		forgetSettings();
		return RuntimeEnvironment.getApplication().getSharedPreferences("hu.brarivan.display_preferences", Context.MODE_PRIVATE);
	}

	/** Creates, starts and resumes the activity that the Intent resolves to; null for another app's. */
	public static Activity start(Intent intent) throws Exception
	{
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null)
		{
			System.out.println("Not this app's activity: " + intent);
			return null;
		}
		Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Starts the activity that front asked for, front going behind it (or away if it finished), as
	 * the phone does; returns the new activity in front.
	 */
	public static Activity next(Activity front) throws Exception
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<? extends Activity> controller = CONTROLLERS.get(front);
		controller.pause().stop();
		if (front.isFinishing())
		{
			CONTROLLERS.remove(front).destroy();
		}
		Activity started = start(intent);
		ShadowLooper.idleMainLooper();
		return started;
	}

	/**
	 * Closes the finished activity as the phone does: its result goes to the activity under it if
	 * that one asked for it, and that one comes back to the front (none: the app is left).
	 */
	public static Activity back(Activity finished, Activity under)
	{
		CONTROLLERS.remove(finished).pause().stop().destroy();
		if (under == null)
		{
			return null;
		}
		ActivityController<? extends Activity> controller = CONTROLLERS.get(under);
		controller.restart();
		ShadowActivity.IntentForResult asked = shadowOf(under).getNextStartedActivityForResult();
		if (asked != null)
		{
			shadowOf(under).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
		controller.resume();
		ShadowLooper.idleMainLooper();
		return under;
	}

	/**
	 * Lets the main looper run for ms of real time, its clock moving along, and starts each activity
	 * that is asked for; returns the activity in front.
	 */
	public static Activity run(Activity front, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Activity started = next == null ? null : start(next);
			if (started != null)
			{
				front = started;
			}
		}
		return front;
	}

	/** Writes a PNG of the activity's window. */
	public static void screenshot(Activity activity, String path) throws IOException
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
