/*
 * A monospaced text view that redraws, at most once a second, a table of packet counts per channel
 * with each channel's symbol name and average packets per second. setSymbolManager must be called
 * before updateStatistics receives any entries, since a name is looked up for every row.
 */
package hu.brarivan.display.android;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import hu.brarivan.display.StatViewerInterface;
import hu.brarivan.display.Symbol;
import hu.brarivan.display.SymbolManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.TreeMap;

/*********************************************************************
 * Shows some information about the most recently received messages 
 * (symbols) and their rate.
 *********************************************************************/

public class StatViewer extends TextView implements StatViewerInterface
{
    private long 	m_startTime;
    /**
     * Minimum time in milliseconds between two redraws; calls arriving sooner are dropped, and
     * since m_lastRefreshed starts at construction time the first table appears after a second.
     */
    private final int   	m_refrPeriod = 1000;
    private long	m_lastRefreshed;
    private SymbolManager mSymbolManager;

    public StatViewer(Context context, long startTime)
    {
        super(context);
        m_startTime = startTime;
        m_lastRefreshed = System.currentTimeMillis(); // Init with system time
        this.setTypeface(Typeface.MONOSPACE);
    }

    public void updateStatistics(TreeMap<Integer, Integer> stats)
    {
        long t = System.currentTimeMillis();
        // Refresh only if refresh time elapsed
        if(t - m_lastRefreshed < m_refrPeriod) return;
        m_lastRefreshed = System.currentTimeMillis();

        String text = "Statistics\n\n"; 
        // Set the header of the table
        text += String.format(Locale.US, "%3s %-18s %-5s %-7s\n", "ch", "name", "pps", "packets");
        // Set all the rows
        for(Iterator<Entry<Integer, Integer>> i = stats.entrySet().iterator(); i.hasNext(); ) 
        { 
            // TreeMap iterates keys in ascending order, so rows are sorted by channel number.
            Entry<Integer, Integer> entry = i.next(); 
            Integer channel = entry.getKey(); // Get channel ID
            Integer received = entry.getValue(); // Get the received packet number
            Symbol s = mSymbolManager.getAimSymbolByChannel(channel);
            // Channels without a known symbol show " (???)" in the name column.
            String name = (s != null) ? (" (" + s.name + ")") : ("" + " (???)");
            
            // Average since m_startTime, not a recent rate: 500 packets after 10000 ms give 500 /
            // 10000 * 1000 = 50.0.
            float pps = ((float)received / ((float)(t - m_startTime)) * 1000.0f);
            
            text += String.format(Locale.US, "%3d %-18s %4.1f %7s\n", channel, name, pps, received);
        } 
        this.setText(text);
    }

	public void setSymbolManager(SymbolManager symbolManager)
	{
		mSymbolManager = symbolManager;
	}
}
