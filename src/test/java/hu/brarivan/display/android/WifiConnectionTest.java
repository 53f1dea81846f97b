package hu.brarivan.display.android;

import static hu.brarivan.display.android.EcuLink.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import hu.brarivan.display.CommunicationEvent;
import hu.brarivan.display.CommunicationEventHandler;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import ecu.EcuStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectionTest
{
	private final List<EcuStandIn> mStandIns = new ArrayList<>();
	private final List<CommunicationEvent.Type> mEvents = new CopyOnWriteArrayList<>();
	/** Held here: the task keeps its handler only weakly. */
	private final CommunicationEventHandler mEventHandler = e -> mEvents.add(e.type);
	private InternetTask mTask;

	@After
	public void stopStandIns() throws Exception
	{
		if (mTask != null)
		{
			mTask.cancel(false);
		}
		endService();
		mStandIns.forEach(EcuStandIn::stop);
	}

	private EcuStandIn standIn(EcuStandIn.Protocol protocol, int port) throws Exception
	{
		EcuStandIn ecu = new EcuStandIn(protocol);
		ecu.serveTcp(port);
		mStandIns.add(ecu);
		return ecu;
	}

	/** Checks the AIM gauges on screen 1 against what the stand-in sent: data / a + b of aimsymbols.xml. */
	static void assertAimGauges(Activity front, EcuStandIn ecu) throws Exception
	{
		Map<String, GaugeBase> gauges = StartTest.gaugesShown(front);
		// rpm: a = 1, battery: a = 100, errors bit 0 drives isWarningLight
		assertOneOf("rpm", value(gauges.get("rpm")), ecu.aimSent(1).stream().map(v -> (double) v).collect(Collectors.toList()));
		assertOneOf("battery", value(gauges.get("battery")), ecu.aimSent(33).stream().map(v -> v / 100.0).collect(Collectors.toList()));
		assertOneOf("isWarningLight", flag(gauges.get("isWarningLight")), ecu.aimSent(125).stream().map(v -> (double) (v & 1)).collect(Collectors.toList()));
	}

	/** Checks the trigger-frame gauges on screen 1 against the realtime pages the stand-in sent. */
	static void assertTriggerFrameGauges(Activity front, EcuStandIn ecu) throws Exception
	{
		Map<String, GaugeBase> gauges = StartTest.gaugesShown(front);
		List<int[]> sent = ecu.realtimeSent();
		// rpmVHR: big-endian bytes 14-15; batteryVoltage: byte 9 / 255 * 30; isWarningLight: bit 3 of byte 2
		assertOneOf("rpm", value(gauges.get("rpm")), sent.stream().map(rt -> (double) (rt[14] << 8 | rt[15])).collect(Collectors.toList()));
		assertOneOf("batteryVoltage", value(gauges.get("batteryVoltage")), sent.stream().map(rt -> rt[9] / 255.0 * 30.0).collect(Collectors.toList()));
		assertOneOf("isWarningLight", flag(gauges.get("isWarningLight")), sent.stream().map(rt -> (double) ((rt[2] >> 3) & 1)).collect(Collectors.toList()));
	}

	@Test
	public void aimOverTcpShowsTheStandInsValuesAndReconnects() throws Exception
	{
		int port = freePort();
		settings("wifi", "aim", "aim");
		prefs().edit().putString("ipAddresAndPort", "127.0.0.1:" + port).commit();
		EcuStandIn ecu = standIn(EcuStandIn.Protocol.AIM, port);

		Activity front = connected(AppHost.launch(3000));
		AppHost.run(front, 300);
		assertAimGauges(front, ecu);

		// the stand-in goes away: the link times out and shows Connecting; back again, Connected
		List<String> trail = statusTrail(front);
		ecu.stop();
		EcuStandIn back = standIn(EcuStandIn.Protocol.AIM, port);
		String connecting = front.getString(R.string.app_status_connecting);
		String connected = front.getString(R.string.app_status_connected);
		front = waitFor(front, "Connecting, then Connected", 8000,
			() -> trail.contains(connecting) && trail.lastIndexOf(connected) > trail.indexOf(connecting));
		assertTrue(back.sessions() == 1);
		AppHost.run(front, 200);
		assertAimGauges(front, back);
	}

	@Test
	public void triggerFrameOverTcpShowsTheRealtimeValues() throws Exception
	{
		EcuStandIn ecu = triggerFrameOverWifi();
		mStandIns.add(ecu);

		Activity front = connected(AppHost.launch(3000));
		AppHost.run(front, 300);
		assertTriggerFrameGauges(front, ecu);

		// an ADC channel 0 gauge and lambda, added as digital gauges through the add-gauge dialog
		int[] spinners = { R.id.addnewgaugetype, R.id.addnewgaugesymbolgroup, R.id.addnewgaugechannel };
		for (String[] pick : new String[][] { { "Digital", "ADC inputs", "ADC CH0 Pre." }, { "Digital", "Values", "lambda" } })
		{
			Drive.tapIndicator(front, true);
			AddGaugeDialog add = Drive.shown(AddGaugeDialog.class).get(0);
			for (int i = 0; i < 3; i++)
			{
				GaugeEditTest.choose((Spinner) add.findViewById(spinners[i]), pick[i]);
			}
			add.findViewById(R.id.addnewgaugeok).performClick();
		}
		AppHost.run(front, 300);
		Map<String, GaugeBase> gauges = StartTest.gaugesShown(front);
		// the ADC gauge takes the descriptor that the EEPROM's calibration of channel 0 selects (type 2, metric)
		GaugeBase adc = gauges.get("mcp3208_ch0_pre");
		assertEquals("Oil Pressure Metric", adc.getGaugeDescr());
		assertEquals("bar", ((GaugeDescr) Drive.field(adc, "m_gd")).unit);
		// page 16 (ECU page 7): scale 100, multiplier 1, offset 137 - 127, offset multiplier 1
		assertOneOf("mcp3208_ch0_pre", value(adc), ecu.realtimeSent().stream()
			.map(rt -> 100.0 / 4096.0 * (rt[34] << 8 | rt[35]) + 10.0).collect(Collectors.toList()));
		// lambda from egoADC (byte 10): (adc + 306) / 470 up to 211, ((adc * 8 - 1171) / 32) / 14.7 above
		assertOneOf("lambda", value(gauges.get("lambda")), ecu.realtimeSent().stream()
			.map(rt -> rt[10] > 211 ? (rt[10] * 8 - 1171) / 32.0 / 14.7 : (rt[10] + 306) / 470.0).collect(Collectors.toList()));
	}

	/** Lets the main looper hand on the task's events until the condition holds, failing after ms. */
	private static void until(String what, long ms, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			AppHost.run(null, 40);
		}
	}

	/** Runs an InternetTask to 127.0.0.1:port on a thread of its own, as its executor would. */
	private InternetTask startTask(int port)
	{
		mTask = new InternetTask(mEventHandler, "127.0.0.1", port);
		Thread loop = new Thread(mTask::doInBackground);
		loop.setDaemon(true);
		loop.start();
		return mTask;
	}

	private static SocketChannel channel(InternetTask task)
	{
		try
		{
			return (SocketChannel) Drive.field(task, "m_socketChannel");
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void internetTaskReconnectsAndReportsWhenTheLinkEnds() throws Exception
	{
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(3000);
		startTask(server.getLocalPort());

		// the peer closes before a first packet: the task connects again
		server.accept().close();
		Socket peer = server.accept();
		EcuStandIn ecu = new EcuStandIn(EcuStandIn.Protocol.AIM);
		mStandIns.add(ecu);
		ecu.serveInBackground(peer.getInputStream(), peer.getOutputStream());
		until("Connected", 3000, () -> mEvents.contains(CommunicationEvent.Type.CONNECTED));

		// the link is reset after packets came: Disconnected
		peer.setSoLinger(true, 0);
		peer.close();
		server.close();
		until("Disconnected", 3000, () -> mEvents.contains(CommunicationEvent.Type.DISCONNECTED));
	}

	@Test
	public void internetTaskClosesTheChannelOfAConnectThatTimesOut() throws Exception
	{
		// a server whose queue is full leaves the next connects pending
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		List<Socket> queued = new ArrayList<>();
		try
		{
			while (true)
			{
				queued.add(new Socket());
				queued.get(queued.size() - 1).connect(server.getLocalSocketAddress(), 300);
			}
		}
		catch (SocketTimeoutException e)
		{
			// full
		}
		InternetTask task = startTask(server.getLocalPort());
		until("a first attempt", 3000, () -> channel(task) != null);
		SocketChannel first = channel(task);
		until("the next attempt", 3000, () -> channel(task) != first);
		assertFalse("the timed-out attempt's channel is still open", first.isOpen());
		server.close();
		for (Socket s : queued)
		{
			s.close();
		}
	}
}
