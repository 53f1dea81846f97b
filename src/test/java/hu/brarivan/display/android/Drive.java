package hu.brarivan.display.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user does on the main screen, done through the window as a finger or a key does it. */
final class Drive
{
	private Drive()
	{
	}

	/** Starts the app, taps the splash away and answers the first-start resize question. */
	static ActivityController<? extends Activity> launch(boolean resize) throws Exception
	{
		ActivityController<? extends Activity> controller = AppHost.launchTapped();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		question.getButton(resize ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return controller;
	}

	static void idle()
	{
		ShadowLooper.idleMainLooper();
	}

	/** Sends one touch stroke through the window: down at the first point, moves, up at the last; 50 ms apart. */
	static void stroke(Activity activity, float... xy)
	{
		View decor = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + 25 * i, action, xy[i], xy[i + 1], 0);
			decor.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	/** Two taps 100 ms apart at a point of the window. */
	static void doubleTap(Activity activity, float x, float y)
	{
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		for (long[] e : new long[][] { { t, t, MotionEvent.ACTION_DOWN }, { t, t + 50, MotionEvent.ACTION_UP },
				{ t + 150, t + 150, MotionEvent.ACTION_DOWN }, { t + 150, t + 200, MotionEvent.ACTION_UP } })
		{
			MotionEvent event = MotionEvent.obtain(e[0], e[1], (int) e[2], x, y, 0);
			decor.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** A touch outside a dialog's window, as the window manager reports it to the dialog. */
	static void touchOutside(Dialog dialog)
	{
		long now = SystemClock.uptimeMillis();
		dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 1, 1, 0));
		idle();
	}

	static void key(Activity activity, int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** Window position of a point given relative to a view's top-left corner. */
	static float[] at(View view, float dx, float dy)
	{
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		return new float[] { loc[0] + dx, loc[1] + dy };
	}

	/** One tap on the Add area (left) or the Settings area (right) of the screen's indicator. */
	static void tapIndicator(Activity activity, boolean add)
	{
		AppHost.draw(activity);
		View indicator = null;
		for (View v : children(screen(activity)))
		{
			if (v instanceof CurrentScreenIndicator)
			{
				indicator = v;
			}
		}
		float[] p = at(indicator, add ? 10 : indicator.getWidth() - 10, 25);
		stroke(activity, p[0], p[1], p[0] + 1, p[1], p[0] + 1, p[1]);
	}

	static ViewGroup screen(Activity activity)
	{
		return (ViewGroup) ((ViewFlipper) activity.findViewById(R.id.ViewFlipper)).getCurrentView();
	}

	static List<View> children(ViewGroup group)
	{
		List<View> views = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++)
		{
			views.add(group.getChildAt(i));
		}
		return views;
	}

	/** The gauges on the screen in front, in the order they were added. */
	static List<GaugeBase> gauges(Activity activity)
	{
		List<GaugeBase> gauges = new ArrayList<>();
		for (View v : children(screen(activity)))
		{
			if (v instanceof GaugeBase)
			{
				gauges.add((GaugeBase) v);
			}
		}
		return gauges;
	}

	/** The first gauge on the screen in front of this class showing this symbol. */
	static <T extends GaugeBase> T gauge(Activity activity, Class<T> type, String symbol)
	{
		for (GaugeBase g : gauges(activity))
		{
			if (type.isInstance(g) && g.getSymbolName().equals(symbol))
			{
				return type.cast(g);
			}
		}
		return null;
	}

	/**
	 * Long press on a view, then the context menu items by title (a submenu's title opens it). The
	 * looper does not run meanwhile, so no new value reaches a gauge in between.
	 */
	static void menu(View view, String... titles)
	{
		view.performLongClick();
		for (String title : titles)
		{
			AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView list = menu.getListView();
			int position = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				if (list.getAdapter().getItem(i).toString().equals(title))
				{
					position = i;
				}
			}
			if (position < 0)
			{
				throw new AssertionError("no menu item " + title);
			}
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
	}

	/** Dialogs on the screen of this class. */
	static <T extends Dialog> List<T> shown(Class<T> type)
	{
		List<T> dialogs = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			if (type.isInstance(d) && d.isShowing())
			{
				dialogs.add(type.cast(d));
			}
		}
		return dialogs;
	}

	static Object field(Object owner, String name) throws Exception
	{
		Class<?> c = owner.getClass();
		while (true)
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
				if (c == null)
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Opens the settings screen from the indicator; there the check box of this key is set, which
	 * the settings screen stores and answers by finishing with the key as its result action.
	 */
	static void setting(ActivityController<? extends Activity> controller, String key)
	{
		Activity activity = controller.get();
		tapIndicator(activity, false);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller.pause();
		activity.getSharedPreferences("hu.brarivan.display_preferences", Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent(key.equals("editmode") ? "Editmode" : key));
		controller.resume();
		idle();
	}
}
