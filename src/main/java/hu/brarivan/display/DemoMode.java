/*
 * Simulated input source that loads channel definitions from the demopackets.xml asset. Once
 * started, a background thread updates each channel's value and posts it as an AimPacket to the
 * Handler given at construction. Each channel either jumps to a random value within its range or
 * sweeps between min and max by its step. The packet list is filled once in the constructor and
 * afterwards read and changed only by the send thread.
 */
package hu.brarivan.display;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DemoMode implements InputManager {

	private static final String TAG = "DemoMode";
	private static final boolean D = true;
	
	private Handler mHandler;
	private SendThread mSendThread = null;
	private Vector<DemoPacket> mDemoPackets = new Vector<DemoPacket>();
	
	public DemoMode(Handler aHandler)
	{
		mHandler = aHandler;
		loadDemoPackets();
	}
	
	@Override
	public void start() {
		mSendThread = new SendThread();
		mSendThread.start();
	}

	/**
	 * Must follow start(), because it uses the thread that start() created. The thread checks the
	 * volatile flag at the top of its loop, so a pass already under way still completes.
	 */
	@Override
	public void stop() {
		mSendThread.requestStop();
		mSendThread = null;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	private void loadDemoPackets()
	{
		// If the asset cannot be opened or parsed, the error is only logged and the packet list
		// stays empty, so the thread posts nothing. A non-numeric channel, min, max or step
		// attribute throws NumberFormatException, which is not caught here.
		try (InputStream is = SettingsManager.getContext().getAssets().open("demopackets.xml"))
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// Open the file for reading into document.
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Packet");
			// iterate the packets
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				Element e = (Element) node;				
				String name = e.getAttribute("name");
				String channel = e.getAttribute("channel");
				String min = e.getAttribute("min");
				String max = e.getAttribute("max");
				String step = e.getAttribute("step");
				String change = e.getAttribute("change");
				
				DemoPacket packet = new DemoPacket(name, Integer.parseInt(channel), Double.parseDouble(min), Double.parseDouble(max), Double.parseDouble(step), change);
				mDemoPackets.add(packet);
			}
		}
		catch (IOException e)
		{
			if (D) Log.e(TAG, "Cannot read DemoPackets file!");
		} 
		catch (ParserConfigurationException e) {
			if (D) Log.e(TAG, "Parse error");
		} 
		catch (SAXException e) {
			if (D) Log.e(TAG, "Parse error");
		}
	}
	
	private class SendThread extends Thread
	{
		private volatile boolean stop = false;
		private boolean m_rpmInc;
		private boolean m_tpsInc;
		private int m_rpmValue;
		private int m_tpsValue;
		private byte m_counter;
		
		public SendThread()
		{
			m_rpmInc = true;
			m_tpsInc = true;
		}	
		
		public void run()
		{
			while (!stop)
			{			
				sendDemoPackets();
				try {
					// About 50 ms between passes, so each channel is posted roughly 20 times a
					// second. An interrupt is ignored, and only the stop flag ends the loop.
					sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
		
		public void requestStop()
		{
			stop = true;
		}

	    private void createPackets()
	    {
			if (m_counter % 5 == 0)
			{
				AimPacket packet = createBatteryPacket();
				sendPacket(packet);
			}
			m_counter++;
	    }

	    private AimPacket createBatteryPacket()
	    {
	    	int p = new Random().nextInt(5000);
	    	int batteryValue = 120000 + (p-2500);
	    	return AimPacket.createPacket(33, batteryValue);
	    }
	    
		private void sendDemoPackets()
		{
			for (int i=0; i < mDemoPackets.size(); i++)
			{
				DemoPacket packet;
				packet = mDemoPackets.get(i);
				if (packet.change.compareTo("random") == 0)
				{
					Random r = new Random();
				    double range = (packet.max - packet.min);
				    double middle = (packet.min + packet.max) / 2.0;
				    // Offset around the range center: for min 0 and max 100, range 100 and middle
				    // 50 give offsets from -50 to 49, so values from 0 to 99.
				    int diff = (r.nextInt((int)range) - (int)range/2);
				    packet.value = middle + diff;
				}
				else
				{
					if (packet.isIncreasing)
					{
						packet.value += packet.step;
						// Overshoot is clamped and the direction flips: with max 100 and step 30,
						// 90 goes to 120, is set to 100, and the next pass goes down.
						if (packet.value > packet.max)
						{
							packet.value = packet.max;
							packet.isIncreasing = false;
						}
					} 
					else
					{
						packet.value -= packet.step;
						if (packet.value < packet.min)
						{
							packet.value = packet.min;
							packet.isIncreasing = true;
						}
					}
				}
				AimPacket anAimPacket = AimPacket.createPacket(packet.channel, (int)packet.value);
				sendPacket(anAimPacket);
			}
		}

		private void sendPacket(AimPacket packet)
	    {
	    	mHandler.obtainMessage(2, 5, -1, packet).sendToTarget();
	    }
	}
}
