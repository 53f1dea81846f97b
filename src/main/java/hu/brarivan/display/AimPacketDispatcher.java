/*
 * Routes incoming values to on-screen gauges, indexed by symbol name in m_viewers. AIM packets are
 * scaled by their channel's Symbol, counted per channel and pushed to gauges on the current
 * screen, while GPS packets are mapped to fixed symbol names the same way. Trigger-frame realtime
 * responses are stored in IniFile, and each registered symbol name is read back by calling the
 * same-named static IniFile method through reflection. Gauges showing several symbols also sit in
 * a separate list and receive a map of values, and calibrated analog input gauges have their own
 * map and are refreshed whatever screen is shown.
 */
package hu.brarivan.display;

import android.util.Log;

import hu.brarivan.display.android.AimDisplayActivity;
import hu.brarivan.display.android.CommunicationService;
import hu.brarivan.display.android.widgets.VemsGaugeRound;
import hu.brarivan.display.protocols.triggerframe.ReadRealtimeResponse;
import hu.brarivan.display.protocols.triggerframe.TriggerFrameResponse;
import hu.brarivan.utils.FirmwareInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AimPacketDispatcher implements AimPacketReceiver
{
	private static final String	TAG	= "AimPacketDispatcher";
	
	private static final boolean	D = true;
	
	private SymbolManager                   m_symbolManager = null;
	private GeneralEventListener mGeneralEventListener = null;
	private Vector<StatViewerInterface>	m_statViewers = null;

	/**
	 * Symbol name to the gauges showing it; a gauge with several symbols appears in each of their
	 * lists. Also the monitor held by registration and by AIM and GPS dispatch.
	 */
	private HashMap<String, ArrayList<GaugeBase>> m_viewers;
	
	/**
	 * Latest GPS values for AIM mode, keyed by the symbol names gauges register under.
	 */
	private HashMap<String, Double> _gpshash = new HashMap<String, Double>();
	/**
	 * Latest GPS values for trigger-frame mode, keyed by that mode's own symbol names.
	 */
	private HashMap<String, Double> mGPSHash = new HashMap<String, Double>();
	private Vector<MultipleSymbolViewer> m_multisymbolViewers = new Vector<MultipleSymbolViewer>();

	/**
	 * Per-channel count of AIM packets received; the TreeMap hands statistics viewers the channels
	 * in ascending order.
	 */
	private TreeMap<Integer, Integer> m_statistics;
	private FirmwareInfo mFwInfo;
	
	/**
	 * When false, trigger-frame responses are dropped before any work is done.
	 */
	private boolean mRefreshEnabled = true;

	/**
	 * Calibrated analog input gauges with their layout element, kept out of m_viewers so AIM and
	 * GPS dispatch never touch them.
	 */
	private HashMap<GaugeBase, GroupElement> mCalibratedAnalogInputViewers = new HashMap<GaugeBase, GroupElement>();

	/**
	 * Constructor
	 * 
	 * @param symbolManager symbol manager
     * @param generalEventListener EventListener
	 */
	public AimPacketDispatcher(SymbolManager symbolManager, GeneralEventListener generalEventListener)
	{
		m_symbolManager = symbolManager;
        mGeneralEventListener = generalEventListener;
		m_viewers = new HashMap<String, ArrayList<GaugeBase>>();
		m_statistics = new TreeMap<Integer, Integer>();
	}

	/**
	 * Register statistic viewer
	 * 
	 * @param svi
	 */
	public void registerStatViewer(StatViewerInterface svi)
	{
		// Created on first registration; until then onReceive sends no statistics.
		if (m_statViewers == null) 
		{
			m_statViewers = new Vector<StatViewerInterface>();
		}

		m_statViewers.add(svi);
		
		svi.setSymbolManager(m_symbolManager);
	}

	/**
	 * Register viewer in HashMap of viewers
	 * 
	 * @param aic viewer
	 */
	public void register(MultipleSymbolViewer aic)
	{
		// Only gauges are indexed, because m_viewers holds GaugeBase lists; other viewers are
		// ignored.
		if (!(aic instanceof GaugeBase))
			return;
		
		// Added outside the m_viewers lock, under the list's own lock, which the trigger-frame
		// update loop also holds.
		m_multisymbolViewers.add(aic);
		
		synchronized (m_viewers)
		{
			Vector <String> smbs = aic.getSymbols();
			for (String symbolName : smbs)
			{
				ArrayList<GaugeBase> viewers = m_viewers.get(symbolName);
				if (viewers == null)
				{
					viewers = new ArrayList<GaugeBase>();
					m_viewers.put(symbolName, viewers);
				}

				// The gauge is added once per symbol it shows; registering it twice adds
				// duplicates.
				viewers.add((GaugeBase) aic);
			}
		}
	}

	/**
	 * Unregister viewer
	 * 
	 * @param aic viewer
	 */
	public void unregister(MultipleSymbolViewer aic)
	{
		if (!(aic instanceof GaugeBase))
			return;

        m_multisymbolViewers.remove(aic);

        synchronized (m_viewers)
		{
			Vector <String> smbs = aic.getSymbols();
			for (String s : smbs)
			{
				// Precondition: each symbol was registered before, otherwise get returns null and
				// remove throws NullPointerException; remove drops one occurrence only.
				ArrayList<GaugeBase> viewers = m_viewers.get(s);
				viewers.remove(aic);
			}
		}
	}

	/**
	 * Register gauge in HashMap
	 * 
	 * @param gaugeBase
	 * @param groupElement
	 */
	public void register(GaugeBase gaugeBase, GroupElement groupElement)
	{
		// Calibrated analog inputs go only to their own map, with the element needed to save
		// descriptor changes.
		if (CalibratedAnalogInput.isCalibratedAnalogInputSymbolName(gaugeBase.getSymbolName()))
		{
			synchronized (mCalibratedAnalogInputViewers)
			{
				mCalibratedAnalogInputViewers.put(gaugeBase, groupElement);
			}
		}
		else
		{
			synchronized (m_viewers)
			{
				ArrayList<GaugeBase> viewers = m_viewers.get(gaugeBase.getSymbolName());
				if (viewers == null)
				{
					viewers = new ArrayList<GaugeBase>();
					m_viewers.put(gaugeBase.getSymbolName(), viewers);
				}
	
				viewers.add(gaugeBase);
			}
		}
	}

	/**
	 * Unregister gauge
	 * 
	 * @param aic gauge
	 */
	public void unregister(GaugeBase aic)
	{
		if (CalibratedAnalogInput.isCalibratedAnalogInputSymbolName(aic.getSymbolName()))
		{
			synchronized (mCalibratedAnalogInputViewers)
			{
				mCalibratedAnalogInputViewers.remove(aic);
			}
		}
		else
		{
			synchronized (m_viewers)
			{
				// Same precondition as above: the gauge's symbol must already have a list.
				ArrayList<GaugeBase> viewers = m_viewers.get(aic.getSymbolName());
				viewers.remove(aic);
			}
		}
	}

	/**
	 * Receive packet
	 * 
	 * @param packet packet
	 */
	@Override
	public void onReceive(AimPacket packet)
	{
		synchronized (m_viewers)
		{
			// in demo mode channels 244..246 are not dispatched
			if (CommunicationService.isDemoMode() && packet.channel >= 244
                    && packet.channel <= 246)
			{
				return;
			}

			// Packets on channels without a Symbol are dropped before they are counted.
			Symbol sym = m_symbolManager.getAimSymbolByChannel(packet.channel);
			if (sym == null)
			{
				return;
			}
			// Raw data is divided by scale, then translate is added: data 500, scale 10, translate
			// -40 gives 10.0.
			double value = (double)packet.data / sym.scale;
			value = value + sym.translate;

			Integer chan = new Integer(packet.channel);
			// First packet on a channel stores 1, later ones add one.
			if (!m_statistics.containsKey(chan))
			{
				m_statistics.put(chan, new Integer(1));
			}
			else
			{
				m_statistics.put(chan, m_statistics.get(chan) + 1);
			}

			//update viewers registered for this packet
			if (packet.channel == 125) //Error
			{
				// Channel 125 first updates its own gauges like any other channel.
				ArrayList<GaugeBase> viewers = m_viewers.get(sym.name);
				if (viewers != null)
				{
					for (int i = 0; i < viewers.size(); i ++)
					{
						if (viewers.get(i).getShownOnScreen() == AimDisplayActivity.getCurrentScreen())
						{
							viewers.get(i).update(value);
						}
					}
                }

				// Stored before the loop below, so any IniFileAim getter reading errors_data sees
				// this packet's value.
				IniFileAim.errors_data = value;

				//also update viewers registered with symbol names generated from .ini file
				for (Map.Entry<String, ArrayList<GaugeBase>> entry : m_viewers.entrySet())
				{
					String s = entry.getKey();
					double d;
					try
					{
						// Each registered symbol name is tried as a public static no-argument
						// IniFileAim method; names without one, or whose result is not a Double,
						// end in the catch and are skipped.
						Method m = IniFileAim.class.getMethod(s);
						d = (Double)m.invoke(null);
					}
					//this is not a variable of IniFileAim, no reason to update viewers
					catch (Exception ee)
					{
						continue;
					}
					ArrayList<GaugeBase> entryViewers = entry.getValue();
					for (GaugeBase viewer : entryViewers)
					{
						if (viewer.getShownOnScreen() == AimDisplayActivity.getCurrentScreen()) 
						{
							viewer.update(d);
						}
					}
				}
			}
			else
			{
				ArrayList<GaugeBase> viewers = m_viewers.get(sym.name);
				if (viewers != null)
				{
					for (int i = 0; i < viewers.size(); i ++)
					{
						//check if viewer is visible on active screen
						if (viewers.get(i).getShownOnScreen() == AimDisplayActivity.getCurrentScreen())
						{
							viewers.get(i).update(value);
						}
					}
				}
			}

			//send statistics to statistics viewer
			if (m_statViewers != null)
			{
				// Statistics go out only while the current screen number equals
				// getMaxNoOfScreens(); otherwise the method returns after the gauges are updated.
				if (AimDisplayActivity.getMaxNoOfScreens() != AimDisplayActivity.getCurrentScreen())
					return;
				for (int i = 0; i < m_statViewers.size(); i ++)
				{
					m_statViewers.get(i).updateStatistics(m_statistics);
				}
			}
		}
	}

	/**
	 * assign GPS Packet's values
	 * 
	 * @param packet packet
	 */
	public void onReceive(GPSPacket packet)
	{
		synchronized (m_viewers)
		{
			// All five values are replaced on every packet; the loop then pushes each to gauges
			// registered under the same key on the current screen.
			_gpshash.put("gpsLatitude", new Double(packet.latitude));
			_gpshash.put("gpsLongitude", new Double(packet.longitude));
			_gpshash.put("gpsSpeed", new Double(packet.speed));
			_gpshash.put("gpsAltitude", new Double(packet.altitude));
			_gpshash.put("gpsBearing", new Double(packet.bearing));

			for (Map.Entry<String, ArrayList<GaugeBase>> entry : m_viewers.entrySet())
			{
				String s = entry.getKey();
				if (!_gpshash.containsKey(s))
					continue;
				double d = _gpshash.get(s);
				ArrayList<GaugeBase> viewers = entry.getValue();
				for (int i = 0; i < viewers.size(); i ++)
				{
					if (viewers.get(i).getShownOnScreen() == AimDisplayActivity.getCurrentScreen()) 
					{
						viewers.get(i).update(d);
					}
				}
			}
		}
	}

	/**
	 * assign GPS Packet's values (trigger firmware)
	 * 
	 * @param aGpsPacket packet
	 */
	public void onReceiveGPSInTriggerFrameMode(GPSPacket aGpsPacket)
	{
		synchronized (m_viewers)
		{
			// Trigger-frame symbol names such as latitudeDec and height differ from the AIM ones,
			// hence a separate map.
			mGPSHash.put("latitudeDec",aGpsPacket.latitude);
			mGPSHash.put("longitudeDec",aGpsPacket.longitude);
			// Speed is stored multiplied by 3.6.
			mGPSHash.put("gpsSpeed",aGpsPacket.speed * 3.6);
			mGPSHash.put("height",aGpsPacket.altitude);
			mGPSHash.put("gpsBearing",aGpsPacket.bearing);
	
			for (Map.Entry<String, ArrayList<GaugeBase>> entry : m_viewers.entrySet())
			{
				String s = entry.getKey();
				if (!mGPSHash.containsKey(s))
					continue;
				double d = mGPSHash.get(s);
				ArrayList<GaugeBase> viewers = entry.getValue();
				for (int i = 0; i < viewers.size(); i ++)
				{
					if (viewers.get(i).getShownOnScreen() == AimDisplayActivity.getCurrentScreen())
					{
						viewers.get(i).update(d);
					}
				}
			}
		}
	}

	/**
	 * assign TriggerFrame values
	 * 
	 * @param aAeResponse response
	 */
	public void onReceive(TriggerFrameResponse aAeResponse)
	{
		// Checked first, so while disabled even IniFile.pages is left unchanged.
		if (!mRefreshEnabled)
			return;

		// Collects values for multi-symbol gauges, which are updated together after the lock on
		// m_viewers is released.
		HashMap<String,Double> topDowntriggerValues = new HashMap<String,Double>();

		// Only realtime responses carry gauge data; any other response type is logged and ignored.
		if (!(aAeResponse instanceof ReadRealtimeResponse))
		{
			System.out.println("AimPacketDispatcher.onReceive() - Unhandled Response ");
			return;
		}
		ArrayList<Integer> contentBytes = ((ReadRealtimeResponse)aAeResponse).getRealtimeData();
		
		// Stored as page -1 before the getters below run, so any getter reading that page sees
		// this frame.
		IniFile.pages.put(-1, contentBytes);

		synchronized (m_viewers)
		{	
			for (Map.Entry<String, ArrayList<GaugeBase>> entry : m_viewers.entrySet())
			{
				String s = entry.getKey();

				Double d = 0.0d;
				try 
				{
					// Same reflective lookup as in AIM mode, against IniFile; failures skip the
					// symbol.
					Method m = IniFile.class.getMethod(s);
					d = (Double)m.invoke(null);
				}
				catch (Exception ee)
				{
					continue;
				}
				ArrayList<GaugeBase> viewers = entry.getValue();
				for (GaugeBase viewer : viewers)
				{
					// Multi-symbol gauges get the value through the collected map, whatever screen
					// they are on; the screen check for them comes in the next loop.
					if (viewer instanceof MultipleSymbolViewer)
					{
						topDowntriggerValues.put(s, d);
					}
					else if (viewer.getShownOnScreen() == AimDisplayActivity.getCurrentScreen())
					{
						String symbolName = viewer.getSymbolName();
						// These names are filled from mGPSHash by onReceiveGPSInTriggerFrameMode,
						// so the trigger frame does not overwrite them.
						if (symbolName.equals("latitudeDec") || symbolName.equals("longitudeDec") || 
								symbolName.equals("gpsSpeed") || symbolName.equals("height"))
						{
							continue;
						}
						viewer.update(d);
					}
				}
			}
		}

		//for active screen
		synchronized (m_multisymbolViewers)
		{
			// Each multi-symbol gauge on the current screen receives the whole map, including
			// values for symbols it does not show.
			for (MultipleSymbolViewer topDown : m_multisymbolViewers)
			{
				if (!(topDown instanceof GaugeBase))
				{
					continue;
				}
				if (((GaugeBase) topDown).getShownOnScreen() == AimDisplayActivity.getCurrentScreen())
				{
					topDown.update(topDowntriggerValues);
				}
			}
		}

		//for all screens
		synchronized (mCalibratedAnalogInputViewers)
		{
			// Runs for every screen: each frame re-derives the descriptor from the adcN_type and
			// adcN_ms settings before updating the value.
			for (Map.Entry<GaugeBase, GroupElement> entry: mCalibratedAnalogInputViewers.entrySet())
			{
				GaugeBase gaugeBase = entry.getKey();
				GroupElement groupElement = entry.getValue();
				String s = gaugeBase.getSymbolName();

				Double d = 0.0d;
				try
				{
					Method m = IniFile.class.getMethod(s);
					d = (Double)m.invoke(null);
				}
				catch (Exception ee)
				{
					continue;
				}

				// A new CalibratedAnalogInput is built per gauge on every frame; it fires a save
				// event only when the descriptor text changes.
				CalibratedAnalogInput calibratedAnalogInput = CalibratedAnalogInput.createFromGaugeBase(gaugeBase, groupElement, mGeneralEventListener);
				if (calibratedAnalogInput != null)
				{
					calibratedAnalogInput.setDescriptor();
				}

				gaugeBase.update(d);
			}
		}
	}

	public void enableRefresh()
	{
		mRefreshEnabled = true;
	}

	public void disableRefresh()
	{
		mRefreshEnabled = false;
	}

	public void print()
	{
		// Debug log limited to the rpm and throttle entries.
		for (Map.Entry<String, ArrayList<GaugeBase>> entry: m_viewers.entrySet())
		{
			String symbolName = entry.getKey();
			ArrayList<GaugeBase> gauges = entry.getValue();
			if (symbolName.compareTo("rpm") == 0 || symbolName.compareTo("throttle") == 0)
			{
				Log.i(TAG, "symbolName = " + symbolName + ", viewer count = " + gauges.size() + "gauges = " + gauges);
			}
		}
	}
	
	public void resetPeakValues()
	{
		synchronized (m_viewers)
		{
			for (Map.Entry<String, ArrayList<GaugeBase>> entry : m_viewers.entrySet())
			{
				ArrayList<GaugeBase> viewers = entry.getValue();
				for (int i = 0; i < viewers.size(); i ++)
				{
					GaugeBase viewer = viewers.get(i);
					// Only VemsGaugeRound gauges have peak values; a gauge listed under several
					// symbols is reset once per list.
					if (viewer instanceof VemsGaugeRound)
					{
						((VemsGaugeRound)viewer).resetPeakValues();
					}
				}
			}
		}
	}
	
	public void setFirmwareInfo(FirmwareInfo mFwInfo)
	{
		this.mFwInfo = mFwInfo;
	}

}
