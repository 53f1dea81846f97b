package hu.brarivan.display;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class StatViewer extends TextView implements StatViewerInterface {
	private long m_startTime; // the time of the creation of this object, it is used for time elapsed calculation
	private HashMap<Integer, AimSymbol> m_symbolhash;
	private long m_lastRefreshed; // the last time the text of the statviewer was refreshed
	private final int m_refrPeriod = 1000; // the period the graphics should be refreshed [used to throttle the number of refreshes]
	
	/**
	 * a very simple statistics viewer, it only serves test purposes, so don't use it on low power platforms if channel data is 
	 * received on a high frequency. 
	 * @param context the activity to be used 
	 * @param startTime the time the viewing was started, this can be used for measuring during recording sessions
	 */
	public StatViewer (Context context, long startTime) {
		super(context);
		m_startTime = startTime;
		m_lastRefreshed = System.currentTimeMillis();
		setTypeface(Typeface.MONOSPACE);
	}
	
	/**
	 * sets the symbol2id hashmap: the name of the channel will be get from it
	 * @param symbolhash the symbol-id hashmap
	 */
	public void setSymbolHash (HashMap<Integer, AimSymbol> symbolhash) {
		m_symbolhash = symbolhash;
	}

	// Channel names come from the symbol hash, so the symbol manager is not needed here.
	public void setSymbolManager (SymbolManager symbolManager) {
	}
	
	/**
	 * this is the responsible function to update the text of the textview object according to the received statistics [max update once every 1000ms]
	 */
	public void updateStatistics (TreeMap<Integer, Integer> channel2hit) {
		// the text shouldn't be refreshed that often
		long current = System.currentTimeMillis();
		// Calls that arrive within 1000 ms of the last refresh are dropped. The table can
		// therefore lag the counts by up to a second.
		if (current-m_lastRefreshed < m_refrPeriod) return;
		m_lastRefreshed = System.currentTimeMillis();
		
		String text = "Statistics\n\n";
		
		// inserting the top row captions [using string.format in order to have the same amount of space for the elements on each row]
		text += String.format("%3s %-18s %-5s %-7s\n", "ch", "name", "pps", "packets");
		
		// refreshing the packet table
		Iterator<Map.Entry<Integer, Integer>> it = channel2hit.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Integer, Integer> pair = it.next();
			// write the id to the output
			Integer key = pair.getKey();
			Integer hits = pair.getValue();
			String channelName = "";
			// setSymbolHash must be called before the first refresh that gets past the throttle.
			if(m_symbolhash.containsKey(key)) {
				channelName += " ("+m_symbolhash.get(key).name+")";
			} else {
				// Channel ids without a known symbol are shown as "(???)".
				channelName += " (???)";
			}
			// Average rate since startTime. For example, 500 hits over 10000 ms gives
			// 500/10000*1000 = 50.0 pps. If current equals startTime, float division gives
			// Infinity or NaN.
			float pps = (float)hits/(float)(current-m_startTime)* 1000;
			text += String.format("%3d %-18s %4.1f %7s\n", key, channelName, pps, hits);
		}
		
		setText(text);
	}
}
