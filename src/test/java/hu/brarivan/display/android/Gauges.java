package hu.brarivan.display.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import hu.brarivan.display.GroupElement;
import hu.brarivan.display.TriggerFrameFsm;
import hu.brarivan.display.protocols.triggerframe.TriggerFrameResponse;
import hu.brarivan.display.protocols.triggerframe.TriggerFrameResponseFactory;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.util.ArrayList;
import java.util.List;

import ecu.EcuStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the gauge tests share: the layout rows they add, the messages they hand on and the pictures they read. */
final class Gauges
{
	private Gauges()
	{
	}

	/** Starts the app as the launcher does and lets it run until the main screen is in front (the splash takes 2.5 s or more). */
	static Activity launch() throws Exception
	{
		Activity front = AppHost.launch(2600);
		long end = System.currentTimeMillis() + 10000;
		while (!(front instanceof AimDisplayActivity) && System.currentTimeMillis() < end)
		{
			front = AppHost.run(front, 100);
		}
		return AppHost.run(front, 300);
	}

	/** Adds a portrait row to the app's copy of the layout database, as the layout stores a gauge. */
	static void addGauge(VemsDeviceType device, VemsProtocolType protocol, int page, String type, String symbol, String descriptor,
			int x, int y, int w, int h, String theme)
	{
		GaugeGroupsDB db = new GaugeGroupsDB(RuntimeEnvironment.getApplication());
		db.open(device, protocol);
		GroupElement e = new GroupElement();
		e.shownOnPage = page;
		e.showOnPortrait = true;
		e.type = type;
		e.symbol = symbol;
		e.gaugeDescr = descriptor;
		e.x = x;
		e.y = y;
		e.width = w;
		e.height = h;
		e.theme = theme;
		db.insertGauge(e);
		db.close();
	}

	/** Hands a message to the activity as CommunicationService hands on what an input posts, and lets it run. */
	static void handOn(Activity activity, int what, Object obj) throws Exception
	{
		((AimDisplayActivity) activity).mMessenger.send(Message.obtain(null, what, obj));
		ShadowLooper.idleMainLooper();
	}

	/** A realtime answer as the trigger-frame protocol gets it: payload and type, CRC low byte first, escaped, 0x7E. */
	static TriggerFrameResponse realtime(int[] payload)
	{
		List<Integer> body = new ArrayList<>();
		for (int b : payload)
		{
			body.add(b);
		}
		body.add(0x20);
		TriggerFrameFsm fsm = new TriggerFrameFsm();
		for (byte b : EcuStandIn.frame(body, false))
		{
			if (fsm.parse(b) && !fsm.wasCrcError())
			{
				fsm.removeCrc();
				fsm.getType();
				return TriggerFrameResponseFactory.create(fsm.getTriggerFrame());
			}
		}
		throw new IllegalStateException("frame not parsed");
	}

	/** Goes to the next screen as the volume-up key does. */
	static void nextScreen(Activity activity)
	{
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		ShadowLooper.idleMainLooper();
	}

	/** The view drawn as the window draws it. */
	static Bitmap draw(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** How many pixels have exactly this colour. */
	static int pixels(Bitmap bitmap, int color)
	{
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
		{
			for (int x = 0; x < bitmap.getWidth(); x++)
			{
				if (bitmap.getPixel(x, y) == color)
				{
					n++;
				}
			}
		}
		return n;
	}
}
