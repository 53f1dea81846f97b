package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import hu.brarivan.display.AimPacket;
import hu.brarivan.display.StringFsm;
import hu.brarivan.display.VemsAimBluetoothProtocol;
import hu.brarivan.display.VemsProtocol;
import hu.brarivan.display.protocols.triggerframe.VemsTriggerFrameBluetoothProtocol;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ecu.EcuStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The checks the protocols make on what the ECU sends, run against the stand-in over a pair of streams. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolErrorsTest
{
	/**
	 * Filled on the main looper as messages are handled, and filtered by count().
	 */
	private final List<Message> mMessages = new CopyOnWriteArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The looper recycles msg once handleMessage returns, so a copy is stored to keep its
			// what and obj for the asserts.
			mMessages.add(Message.obtain(msg));
		}
	};
	private EcuStandIn mEcu;
	/**
	 * Cleared by stop(), so that a loop ended by the test is not taken for a session the protocol
	 * ended.
	 */
	private volatile boolean mRunning = true;
	private volatile boolean mSessionEnded = false;

	@After
	public void stop()
	{
		mRunning = false;
		if (mEcu != null)
		{
			mEcu.stop();
		}
	}

	/** Joins the protocol to a stand-in through two pipes and runs process() on its own thread, as the transports do. */
	private void run(VemsProtocol protocol, EcuStandIn.Protocol kind) throws Exception
	{
		PipedOutputStream toEcu = new PipedOutputStream();
		PipedInputStream ecuIn = new PipedInputStream(toEcu);
		PipedOutputStream fromEcu = new PipedOutputStream();
		PipedInputStream appIn = new PipedInputStream(fromEcu);
		mEcu = new EcuStandIn(kind);
		mEcu.serveInBackground(ecuIn, fromEcu);
		protocol.reset();
		protocol.setInputStream(appIn);
		protocol.setOutputStream(toEcu);
		Thread thread = new Thread(() -> {
			try
			{
				while (mRunning && protocol.process())
				{
				}
				// If process() returns false while the test still runs, the protocol ended the
				// session itself; after stop() the flag stays false.
				mSessionEnded = mRunning;
			}
			catch (Exception e)
			{
				// An exception thrown by process() also counts as an ended session.
				mSessionEnded = true;
			}
		});
		// A daemon thread does not keep the JVM alive if process() stays blocked on a pipe read.
		thread.setDaemon(true);
		thread.start();
	}

	private void waitFor(String what, long ms, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
			// Messages posted from the loop thread reach mHandler only when the main looper is
			// idled here, so conditions that count messages can come true.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// a message posted just before the condition came true is handled before the asserts
		ShadowLooper.idleMainLooper();
	}

	private int count(int what)
	{
		return (int) mMessages.stream().filter(m -> m.what == what).count();
	}

	@Test
	public void aimPacketsWithABadChecksumAreDropped() throws Exception
	{
		run(new VemsAimBluetoothProtocol(mHandler), EcuStandIn.Protocol.AIM);
		mEcu.setFault(EcuStandIn.Fault.BAD_CHECKSUM, 8);
		waitFor("good packets", 3000, () -> count(301) > 20);

		// At least two spoilt packets must have gone out on channel 1, so the check below really
		// saw bad data being dropped.
		assertTrue(mEcu.aimBadSent(1).size() >= 2);
		for (Message m : mMessages)
		{
			if (m.what == 301)
			{
				AimPacket p = (AimPacket) m.obj;
				assertTrue("packet " + p + " was never sent good", mEcu.aimSent(p.channel).contains(p.data));
			}
		}
		// Exactly one 101 message: the faults did not make the protocol connect again.
		assertEquals(1, count(101));
		assertFalse(mSessionEnded);
	}

	@Test
	public void badCrcsAndErrorFramesAreRetriedThreeTimesThenEndTheSession() throws Exception
	{
		run(new VemsTriggerFrameBluetoothProtocol(mHandler), EcuStandIn.Protocol.TRIGGER_FRAME);
		waitFor("connected", 3000, () -> count(101) == 1);

		// three spoilt answers in a row: each request is sent again and the session goes on
		int realtime = count(401);
		int requests = mEcu.requests(0xa0);
		mEcu.setFault(EcuStandIn.Fault.BAD_CRC, 3);
		waitFor("realtime again after bad CRCs", 2000, () -> count(401) > realtime + 10);
		mEcu.setFault(EcuStandIn.Fault.ERROR_FRAME, 3);
		int after = count(401);
		waitFor("realtime again after error frames", 2000, () -> count(401) > after + 10);
		// Each of the two waits needs at least 11 more 401 messages, so at least 22 requests were
		// answered, plus 6 resends for the spoilt answers: 28, which is at least 26.
		assertTrue(mEcu.requests(0xa0) >= requests + 6 + 20);
		assertEquals(0, count(103));
		assertFalse(mSessionEnded);

		// a fourth one ends it
		mEcu.setFault(EcuStandIn.Fault.ERROR_FRAME, 4);
		waitFor("the session to end", 2000, () -> mSessionEnded);
		// Once the session has ended, at least one 103 message must have been posted.
		assertTrue(count(103) > 0);
	}

	@Test
	public void theMatReplyIsFoundRightAfterAStrayFirstByte()
	{
		// "OK\r\n" after a lone 'O': the second 'O' starts the match again
		StringFsm ok = new StringFsm(new ArrayList<>(Arrays.asList((byte) 0x4f, (byte) 0x4b, (byte) 0x0d, (byte) 0x0a)));
		boolean found = false;
		for (byte b : new byte[] { 0x4f, 0x4f, 0x4b, 0x0d, 0x0a })
		{
			// found is overwritten on every byte, so only the answer for the last byte is checked.
			found = ok.parse(b);
		}
		assertTrue(found);
	}

	@Test
	public void aSilentEcuEndsTheTriggerFrameSession() throws Exception
	{
		run(new VemsTriggerFrameBluetoothProtocol(mHandler), EcuStandIn.Protocol.TRIGGER_FRAME);
		waitFor("connected", 3000, () -> count(101) == 1);

		mEcu.setFault(EcuStandIn.Fault.SILENT, 0);
		long silent = System.currentTimeMillis();
		waitFor("the session to end", 2000, () -> mSessionEnded);
		// no answer within the 500 ms that each request allows
		assertTrue(System.currentTimeMillis() - silent >= 450);
		assertTrue(count(103) > 0);
	}
}
