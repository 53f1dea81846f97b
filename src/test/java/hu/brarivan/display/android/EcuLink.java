package hu.brarivan.display.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.R;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ecu.EcuStandIn;

import org.robolectric.RuntimeEnvironment;

/** What the connection tests share: settings as the settings screen stores them, waiting, reading gauges. */
final class EcuLink
{
	private EcuLink()
	{
	}

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("hu.brarivan.display_preferences", Context.MODE_PRIVATE);
	}

	/** Stores input ("wifi", "bluetooth", "usb") and device/protocol ("aim"/"aim" or "v3"/"trigger_frame"). */
	static void settings(String input, String device, String protocol) throws Exception
	{
		AppHost.forgetSettings();
		prefs().edit().putString("aimInput", input).putString("device", device).putString("protocol", protocol)
			.putBoolean("first_start", false).commit();
	}

	/** Points the app's Wi-Fi input at a trigger-frame stand-in on a free port of this machine, and returns it serving. */
	static EcuStandIn triggerFrameOverWifi() throws Exception
	{
		int port = freePort();
		settings("wifi", "v3", "trigger_frame");
		prefs().edit().putString("ipAddresAndPort", "127.0.0.1:" + port).commit();
		EcuStandIn ecu = new EcuStandIn(EcuStandIn.Protocol.TRIGGER_FRAME);
		ecu.serveTcp(port);
		return ecu;
	}

	/** Ends the service that the app is bound to, and with it the input manager's thread; then the stand-ins given. */
	static void endService(EcuStandIn... standIns) throws Exception
	{
		if (AppHost.service() != null)
		{
			AppHost.service().onDestroy();
		}
		AppHost.forgetSettings();
		for (EcuStandIn ecu : standIns)
		{
			if (ecu != null)
			{
				ecu.stop();
			}
		}
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Runs the app until the condition holds, failing after ms. */
	static Activity waitFor(Activity front, String what, long ms, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what + "; status: " + status(front) + " " + rate(front));
			}
			front = AppHost.run(front, 40);
		}
		return front;
	}

	static String status(Activity a)
	{
		return ((TextView) a.findViewById(R.id.app_status_text)).getText().toString();
	}

	static String rate(Activity a)
	{
		return ((TextView) a.findViewById(R.id.app_realtime_frequency_text)).getText().toString();
	}

	/** Every text the status line shows from now on. */
	static List<String> statusTrail(Activity a)
	{
		List<String> trail = new CopyOnWriteArrayList<>();
		((TextView) a.findViewById(R.id.app_status_text)).addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				trail.add(s.toString());
			}
		});
		return trail;
	}

	/** Waits for Connected and a realtime rate above 0 Hz. */
	static Activity connected(Activity front) throws Exception
	{
		String connected = front.getString(R.string.app_status_connected);
		final Activity a = front;
		front = waitFor(front, "Connected", 15000, () -> connected.equals(status(a)));
		return waitFor(front, "a realtime rate", 4000, () -> rate(a).matches("\\(\\s*[1-9]\\d* Hz \\)"));
	}

	static double field(Object gauge, String name) throws Exception
	{
		Class<?> c = gauge.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(gauge)).doubleValue();
	}

	static double value(GaugeBase gauge) throws Exception
	{
		return StartTest.value(gauge);
	}

	static double flag(GaugeBase gauge) throws Exception
	{
		return field(gauge, "m_state");
	}

	static void assertOneOf(String what, double shown, Collection<Double> sent)
	{
		for (double v : sent)
		{
			if (Math.abs(v - shown) < 1e-9)
			{
				return;
			}
		}
		assertTrue(what + " shows " + shown + ", which the stand-in never sent (" + sent.size() + " values)", false);
	}

	/** A field of the input manager that the service runs, once it is set. */
	static Object managerField(String name) throws Exception
	{
		Field manager = CommunicationService.class.getDeclaredField("mInputManager");
		manager.setAccessible(true);
		Object m = manager.get(AppHost.service());
		if (m == null)
		{
			return null;
		}
		Field f = m.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(m);
	}
}
