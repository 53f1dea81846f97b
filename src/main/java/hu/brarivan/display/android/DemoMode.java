/*
 * Feeds a Handler with made-up data for a demo. The constructor reads Packet entries from an XML
 * asset into DemoPackets. start launches a thread that, about every 50 ms, posts a GPS packet
 * whose bearing turns one degree, then one AIM packet per entry. Each entry's value is either
 * random within its range or walked up and down by its step. stop sets a flag the loop checks, so
 * it must follow start, and the thread ends after its current round.
 */
package hu.brarivan.display.android;

import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import hu.brarivan.display.AimPacket;
import hu.brarivan.display.DemoPacket;
import hu.brarivan.display.GPSPacket;
import hu.brarivan.display.VemsDisplayMessages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DemoMode implements InputManager {

	private static final String TAG = "DemoMode";
	private static final boolean D = true;
	
	private Handler mHandler;
	private SendThread mSendThread = null;
	private Vector<DemoPacket> mDemoPackets = new Vector<DemoPacket>();
	private String ASSET_NAME = "demopackets.xml";	
	private GPSPacket demo_gps = new GPSPacket();
	/**
	 * Prefix taken from the device manager and joined with ASSET_NAME when the asset is opened.
	 */
	private String ASSETS_PATH = SettingsManager.getDeviceManager().getAssetsPath();
	
	public DemoMode(Handler h)
	{
		mHandler = h;
		loadDemoPackets();
	}
	
	public void start()
	{
		mSendThread = new SendThread();
		mSendThread.start();
		sendDemoMessage();
	}
	
	public void stop()
	{
		mSendThread.requestStop();
		mSendThread = null;
	}
	
	public Handler getHandler() { return mHandler; }
	
	private class SendThread extends Thread {
		/**
		 * volatile so the flag set by stop on another thread is seen by the loop.
		 */
		private volatile boolean stop = false;
		
		public void run() {
			while(!stop)
			{
				sendDemoPackets();
				try {
					// Roughly 20 rounds a second; an interrupt is ignored, so only requestStop
					// ends the loop.
					sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
		
		public void requestStop()
		{
			stop = true;
		}
		
		private void sendDemoPackets()
		{
			// Send GPS
			demo_gps.bearing = demo_gps.bearing + 1;
			if (demo_gps.bearing > 359)
				demo_gps.bearing = 0;
			
			mHandler.obtainMessage(VemsDisplayMessages.GPS_PACKET_RECEIVED, 0, 0, demo_gps).sendToTarget();
			
			// Send aim packets
			for (int i = 0; i < mDemoPackets.size(); i++)
			{
				DemoPacket p = mDemoPackets.get(i);
				
				if (p.change.compareTo("random") == 0)
				{
					Random r = new Random();
					double range = p.max - p.min;
					double mean = (p.min + p.max) / 2;
					
				    // With min 0 and max 100: mean 50, nextInt(100) gives 0..99, minus 50 gives
				    // -50..49, so the value falls in 0..99. min and max must differ by at least 1,
				    // or nextInt throws.
				    p.value = mean + (r.nextInt((int) range) - ((int) range / 2));
				}
				else
				{
					// Ping-pong between the limits: with min 0, max 10 and step 4 the values run
					// 4, 8, 12 clamped to 10 (turns down), 6, 2, -2 clamped to 0 (turns up).
					if (p.isIncreasing)
					{
						p.value += p.step;
						if (p.value > p.max)
						{
							p.value = p.max;
							p.isIncreasing = false;
						}
					}
					else
					{
						p.value -= p.step;
						if (p.value < p.min)
						{
							p.value = p.min;
							p.isIncreasing = true;
						}					
					}
				}
				
				// The fractional part is dropped when the packet is built.
				AimPacket packet = AimPacket.createPacket(p.channel, (int)p.value);
				
				sendPacket(packet);
			}
		}
			
		private void sendPacket(AimPacket packet)
		{
			mHandler.obtainMessage(VemsDisplayMessages.AIM_PACKET_RECEIVED, 0, 0, packet).sendToTarget();
		}
	}
	
	private void sendDemoMessage()
	{
		mHandler.obtainMessage(VemsDisplayMessages.DEMO_MODE, 0, 0, null).sendToTarget();
	}
	
	private void loadDemoPackets()
	{
		AssetManager mngr = SettingsManager.getContext().getAssets();
		// The stream is closed when the block ends. A caught error is only logged, so the list may
		// be empty or partial and the thread then sends just the GPS data plus what did load.
		try (InputStream inStr = mngr.open(ASSETS_PATH + ASSET_NAME)) {
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(inStr);
            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("Packet");
            
            // Go through all Packet element
        	for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element)nodes.item(i);
                
                String name = el.getAttribute("name");
                String channel = el.getAttribute("channel");
                String min = el.getAttribute("min");
                String max = el.getAttribute("max");
                String step = el.getAttribute("step");
                String change = el.getAttribute("change");
                
                DemoPacket p = new DemoPacket(name, Integer.parseInt(channel), 
                		Double.parseDouble(min), Double.parseDouble(max), Double.parseDouble(step), change);
                
                mDemoPackets.add(p);
            }
            
		} catch (IOException e) {
			Log.e(TAG, "Cannot read DemoPackets file!");
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "Parse error");
		} catch (SAXException e) {
			Log.e(TAG, "Parse error");
		}
	}
}
