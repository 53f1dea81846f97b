// Stand-in for the engine control unit (a device, not rebuilt): speaks the AIM stream and the trigger-frame protocol as the app's parsers read them, over TCP on a loopback port or over a pair of streams.
package ecu;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AIM: every 20 ms one 5-byte packet (channel, 0xA3, data high, data low, sum mod 256) for each of
 * the channels 1 rpm, 33 battery, 45 throttle and 125 error flags; what it is sent is ignored.
 * <p>
 * Trigger frame: answers "Mat" with "OK\r\n" and each frame (payload, type, CRC-16 0xA001 low byte
 * first, 0x7E, with 0x7D/0x7E escaped) with the answer to its type: ECU details, page lengths,
 * config pages, EEPROM and realtime, or an error frame (0x7F) for any other type.
 * <p>
 * Values follow the time since the stand-in started. Faults can be asked for: bad AIM checksums,
 * bad CRCs, error frames, or silence.
 */
public class EcuStandIn
{
	public enum Protocol { AIM, TRIGGER_FRAME }

	public enum Fault { NONE, BAD_CHECKSUM, BAD_CRC, ERROR_FRAME, SILENT }

	public static final int[] AIM_CHANNELS = { 1, 33, 45, 125 };

	/** Sizes of ECU pages 0..10 as the page-length answer gives them; the app stores 0, 3, 7 and 10 (the VE table). */
	public static final int[] PAGE_SIZES = { 64, 0, 0, 200, 0, 0, 0, 64, 0, 0, 254 };

	public static final int REALTIME_SIZE = 72;

	/** EEPROM bytes 0-5: ADC channel calibration, bits 0-3 type, bit 4 imperial. */
	public static final int[] EEPROM_ADC = { 2, 0x10 | 1, 13, 10, 0, 7 };

	public static final String COMPILE_TIME = "2026-12-17 10:00";
	public static final String SIGNATURE = "VEMS v3.3_u,1.2.38";
	public static final String MTCODEVER = "mtcode 1.2.38";

	private final Protocol mProtocol;
	private final long mStart = System.currentTimeMillis();
	private volatile Fault mFault = Fault.NONE;
	private final AtomicInteger mFaultCount = new AtomicInteger();
	private volatile ServerSocket mServer;
	private volatile Thread mAccept;
	private final List<Closeable> mOpen = new CopyOnWriteArrayList<>();

	private final Map<Integer, Set<Integer>> mAimSent = new ConcurrentHashMap<>();
	private final Map<Integer, Set<Integer>> mAimBad = new ConcurrentHashMap<>();
	private final List<int[]> mRealtimeSent = new CopyOnWriteArrayList<>();
	private final Map<Integer, AtomicInteger> mRequests = new ConcurrentHashMap<>();
	private final AtomicInteger mSessions = new AtomicInteger();

	public EcuStandIn(Protocol protocol)
	{
		mProtocol = protocol;
	}

	/** Listens on 127.0.0.1:port and serves each connection on its own thread. */
	public void serveTcp(int port) throws IOException
	{
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		mServer = server;
		Thread accept = new Thread("ecu accept " + port)
		{
			@Override
			public void run()
			{
				while (!server.isClosed())
				{
					try
					{
						Socket socket = server.accept();
						socket.setTcpNoDelay(true);
						mOpen.add(socket);
						serveInBackground(socket.getInputStream(), socket.getOutputStream());
					}
					catch (IOException e)
					{
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		mAccept = accept;
	}

	/** Serves one session over the pair of streams on a thread of its own. */
	public Thread serveInBackground(final InputStream in, final OutputStream out)
	{
		mOpen.add(in);
		mOpen.add(out);
		Thread thread = new Thread("ecu session")
		{
			@Override
			public void run()
			{
				try
				{
					serve(in, out);
				}
				catch (IOException | InterruptedException e)
				{
					// the other side went away, or stop()
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Stops listening and closes every connection and stream it serves. */
	public void stop()
	{
		try
		{
			if (mServer != null)
			{
				mServer.close();
				// the port is free only once the thread blocked in accept() has left it
				mAccept.join(2000);
			}
		}
		catch (IOException | InterruptedException e)
		{
		}
		for (Closeable c : mOpen)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
			}
		}
		mOpen.clear();
	}

	public void setFault(Fault fault, int count)
	{
		mFaultCount.set(count);
		mFault = fault;
	}

	/** AIM data values sent with a good checksum on a channel. */
	public Set<Integer> aimSent(int channel)
	{
		return mAimSent.getOrDefault(channel, Set.of());
	}

	/** AIM data values sent with a bad checksum on a channel. */
	public Set<Integer> aimBadSent(int channel)
	{
		return mAimBad.getOrDefault(channel, Set.of());
	}

	/** Every realtime page sent with a good CRC, oldest first. */
	public List<int[]> realtimeSent()
	{
		return new ArrayList<>(mRealtimeSent);
	}

	/** How many well-formed requests of a type (or 'M' for "Mat") came in. */
	public int requests(int type)
	{
		AtomicInteger n = mRequests.get(type);
		return n == null ? 0 : n.get();
	}

	public int sessions()
	{
		return mSessions.get();
	}

	/** Content of ECU config page id at offset i. */
	public static int pageByte(int pageId, int i)
	{
		if (pageId == 7)
		{
			// mcp3208 channel 0: offset byte 137 (+10), scale 100, multiplier 1, offset multiplier 1
			switch (i)
			{
				case 4: return 137;
				case 11: return 100;
				case 17: return 1;
				case 18: return 1 << 4;
			}
		}
		if (pageId == 10)
		{
			// VE table: 14 rows of 16 cells, then 16 rpm/100 and 14 kPa/2 headers (254 bytes, the least the 3D table takes)
			return i < 224 ? 40 + 5 * (i % 16) + 3 * (i / 16) : i < 240 ? 5 + 10 * (i - 224) : 10 + 8 * (i - 240);
		}
		return (pageId * 31 + i * 7 + 3) & 0xff;
	}

	public static int eepromByte(int i)
	{
		return i < EEPROM_ADC.length ? EEPROM_ADC[i] : (i * 11) & 0xff;
	}

	int elapsed()
	{
		return (int) (System.currentTimeMillis() - mStart);
	}

	/** AIM channel value at time t (ms). */
	static int aimValue(int channel, int t)
	{
		switch (channel)
		{
			case 1: return 800 + (t / 3) % 6000;         // rpm
			case 33: return 1150 + (t / 20) % 300;       // battery, 1/100 V
			case 45: return (t / 4) % 1000;              // throttle, 1/10 %
			case 125: return (t / 100) & 0xffff;         // error flags, bit 0 warning light
			default: return t & 0xffff;
		}
	}

	/** Realtime page at time t (ms). */
	static int[] realtime(int t)
	{
		int[] rt = new int[REALTIME_SIZE];
		for (int i = 0; i < rt.length; i++)
		{
			rt[i] = (i * 13 + t / 50) & 0xff;
		}
		int rpm = 800 + (t / 3) % 6000;
		rt[2] = (t / 100) & 0x3f;                        // engine status bits, bit 3 warning light
		rt[8] = (t / 10) & 0xff;                         // tpsADC
		rt[9] = 100 + (t / 40) % 40;                     // batADC
		rt[10] = 120 + (t / 30) % 120;                   // egoADC
		rt[14] = rpm >> 8;                               // rpmVHR
		rt[15] = rpm & 0xff;
		int adc = (t / 2) % 4096;                        // raw_adc_ch0
		rt[34] = adc >> 8;
		rt[35] = adc & 0xff;
		return rt;
	}

	/** Serves one session until the streams close. */
	public void serve(InputStream in, OutputStream out) throws IOException, InterruptedException
	{
		mSessions.incrementAndGet();
		if (mProtocol == Protocol.AIM)
		{
			serveAim(in, out);
		}
		else
		{
			serveTriggerFrame(in, out);
		}
	}

	private void serveAim(InputStream in, OutputStream out) throws IOException, InterruptedException
	{
		byte[] drain = new byte[64];
		while (true)
		{
			while (in.available() > 0)
			{
				if (in.read(drain) < 0)
				{
					return;
				}
			}
			int t = elapsed();
			if (mFault != Fault.SILENT)
			{
				ByteArrayOutputStream packets = new ByteArrayOutputStream();
				for (int channel : AIM_CHANNELS)
				{
					int data = aimValue(channel, t);
					int sum = (channel + 0xa3 + (data >> 8) + (data & 0xff)) & 0xff;
					boolean bad = mFault == Fault.BAD_CHECKSUM && mFaultCount.getAndDecrement() > 0;
					if (bad)
					{
						sum = (sum + 1) & 0xff;
						mAimBad.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(data);
					}
					else
					{
						mAimSent.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(data);
					}
					packets.write(new byte[] { (byte) channel, (byte) 0xa3, (byte) (data >> 8), (byte) data, (byte) sum });
				}
				out.write(packets.toByteArray());
				out.flush();
			}
			Thread.sleep(20);
		}
	}

	private void serveTriggerFrame(InputStream in, OutputStream out) throws IOException, InterruptedException
	{
		List<Integer> frame = new ArrayList<>();
		boolean escaped = false;
		while (true)
		{
			// polled, as a pipe's reader is woken only once a second when its writer does not flush
			if (in.available() == 0)
			{
				Thread.sleep(1);
				continue;
			}
			int b = in.read();
			if (b < 0)
			{
				return;
			}
			if (escaped)
			{
				escaped = false;
				if (b == 0x5e || b == 0x5d)
				{
					frame.add(b ^ 0x20);
				}
				else
				{
					frame.clear();
				}
				continue;
			}
			if (b == 0x7d)
			{
				escaped = true;
				continue;
			}
			if (b != 0x7e)
			{
				frame.add(b);
				if (frame.size() == 3 && frame.get(0) == 'M' && frame.get(1) == 'a' && frame.get(2) == 't')
				{
					frame.clear();
					count('M');
					if (mFault != Fault.SILENT)
					{
						out.write("OK\r\n".getBytes(StandardCharsets.US_ASCII));
						out.flush();
					}
				}
				continue;
			}
			List<Integer> request = new ArrayList<>(frame);
			frame.clear();
			if (request.size() < 3 || crc(request, request.size() - 2) != (request.get(request.size() - 2) | request.get(request.size() - 1) << 8))
			{
				continue;
			}
			List<Integer> payload = request.subList(0, request.size() - 2);
			int type = payload.get(payload.size() - 1);
			count(type);
			if (mFault == Fault.SILENT)
			{
				continue;
			}
			int[] realtime = null;
			List<Integer> answer = new ArrayList<>();
			switch (type)
			{
				case 0xf2: // ECU details [sub, F2] -> [text, sub, 72]
				{
					int sub = payload.size() >= 2 ? payload.get(payload.size() - 2) : 0;
					String text;
					switch (sub)
					{
						case 2: text = COMPILE_TIME; break;
						case 3: text = serialNumber(); break;
						case 4: text = SIGNATURE + "\0\0"; break; // NUL padded
						case 5: text = MTCODEVER; break;
						default: text = "";
					}
					for (byte c : text.getBytes(StandardCharsets.US_ASCII))
					{
						answer.add(c & 0xff);
					}
					answer.add(sub);
					answer.add(0x72);
					break;
				}
				case 0xf8: // page lengths: page ids, page addresses, page sizes, 78
					for (int i = 0; i < PAGE_SIZES.length; i++)
					{
						answer.add(i);
					}
					for (int i = 0; i < PAGE_SIZES.length; i++)
					{
						answer.add(0xff);
					}
					for (int size : PAGE_SIZES)
					{
						answer.add(size);
					}
					answer.add(0x78);
					break;
				case 0xf4: // config page [FF, id, F4] -> [page bytes, FF, id, 74]
				{
					int id = payload.size() >= 2 ? payload.get(payload.size() - 2) : 0;
					int size = id < PAGE_SIZES.length ? PAGE_SIZES[id] : 0;
					for (int i = 0; i < size; i++)
					{
						answer.add(pageByte(id, i));
					}
					answer.add(0xff);
					answer.add(id);
					answer.add(0x74);
					break;
				}
				case 0xf5: // EEPROM [0C, F5] -> [64 bytes, 00, 0C, 75]
					for (int i = 0; i < 64; i++)
					{
						answer.add(eepromByte(i));
					}
					answer.add(0);
					answer.add(payload.size() >= 2 ? payload.get(payload.size() - 2) : 0);
					answer.add(0x75);
					break;
				case 0xa0: // realtime -> [realtime bytes, 20]
					realtime = realtime(elapsed());
					for (int v : realtime)
					{
						answer.add(v);
					}
					answer.add(0x20);
					break;
				case 0xb1: // exit -> [31]
					answer.add(0x31);
					break;
				default:
					answer.add(0x7f);
			}
			boolean faulty = (mFault == Fault.BAD_CRC || mFault == Fault.ERROR_FRAME) && mFaultCount.getAndDecrement() > 0;
			if (faulty && mFault == Fault.ERROR_FRAME)
			{
				answer.clear();
				answer.add(0x7f);
				realtime = null;
			}
			if (faulty && mFault == Fault.BAD_CRC)
			{
				realtime = null;
			}
			// recorded before it is written, as the app may show it before this thread runs again
			if (realtime != null)
			{
				mRealtimeSent.add(realtime);
			}
			out.write(frame(answer, faulty && mFault == Fault.BAD_CRC));
			out.flush();
		}
	}

	private String serialNumber()
	{
		return "SN" + (100000 + mSessions.get());
	}

	private void count(int type)
	{
		mRequests.computeIfAbsent(type, k -> new AtomicInteger()).incrementAndGet();
	}

	static int crc(List<Integer> data, int n)
	{
		int crc = 0xffff;
		for (int i = 0; i < n; i++)
		{
			crc ^= data.get(i) & 0xff;
			for (int bit = 0; bit < 8; bit++)
			{
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xa001 : crc >> 1;
			}
		}
		return crc;
	}

	/** Payload, CRC low byte first (spoilt when asked), escaped, then 0x7E. */
	public static byte[] frame(List<Integer> payload, boolean badCrc)
	{
		int crc = crc(payload, payload.size()) ^ (badCrc ? 1 : 0);
		List<Integer> all = new ArrayList<>(payload);
		all.add(crc & 0xff);
		all.add(crc >> 8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int v : all)
		{
			if (v == 0x7e || v == 0x7d)
			{
				bytes.write(0x7d);
				bytes.write(v ^ 0x20);
			}
			else
			{
				bytes.write(v);
			}
		}
		bytes.write(0x7e);
		return bytes.toByteArray();
	}

	/** Starts a stand-in on a loopback port: {@code EcuStandIn aim|trigger_frame PORT}. */
	public static void main(String[] args) throws Exception
	{
		Protocol protocol = args.length > 0 && args[0].equals("trigger_frame") ? Protocol.TRIGGER_FRAME : Protocol.AIM;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1000;
		new EcuStandIn(protocol).serveTcp(port);
		System.out.println("ECU stand-in (" + protocol + ") on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
