package hu.brarivan.display.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the phone's part for the app under Robolectric, and no more: starts the launcher activity and
 * each activity that an Intent resolves to through the manifest, creates CommunicationService and hands
 * its binder to the bind, and lets the main looper run.
 */
public final class AppHost
{
	private AppHost()
	{
	}

	/** Starts the app as the launcher does and runs it for runMs; returns the activity in front. */
	public static Activity launch(long runMs) throws Exception
	{
		preferences();
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, CommunicationService.class);
		CommunicationService service = Robolectric.buildService(CommunicationService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), service.onBind(bind));
		return run(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), runMs);
	}

	/**
	 * The settings file the app reads (the one the settings screen writes). SettingsManager keeps the
	 * store it opened in a static field, which outlives a test's application under Robolectric; that
	 * is dropped here, as a new process would start without it, so the app reads what a test put here.
	 */
	public static SharedPreferences preferences() throws Exception
	{
		Field opened = SettingsManager.class.getDeclaredField("m_settings");
		opened.setAccessible(true);
		opened.set(null, null);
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
		return Robolectric.buildActivity(activity, intent).setup().get();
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
