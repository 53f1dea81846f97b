/*
 * Keeps flag descriptions read from the database that GaugeDescMgr returns. reload reads every
 * flags row and, for each one, its rows from flags_states. Flags are keyed by symbol name, and a
 * second map turns titles into symbol names. Nothing is loaded until reload runs, and an
 * SQLiteException just stops loading, keeping what was read. The symbol and name lists are built
 * on first request and kept until the next reload.
 */
package hu.brarivan.display.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;

import hu.brarivan.display.FlagDescr;
import hu.brarivan.display.FlagState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class FlagManager {

	private SQLiteDatabase m_db = null;
	private HashMap<String, FlagDescr> m_flags;
	private Vector<String> m_symbolnames = null;
	private Vector<String> m_nicenames = null;
	private HashMap<String, String> m_nice2symbol = null;
	private GaugeDescMgr m_gdMgr = null;
	
	public FlagManager(GaugeDescMgr gdMgr)
	{
		m_flags = new HashMap<String, FlagDescr>();
		m_nice2symbol = new HashMap<String, String>();
		m_gdMgr = gdMgr;
	}
	
	public void reload()
	{
		// The name map and the cached lists from getFlagSymbols/getFlagNames go too, so they are
		// built again from the flags loaded now.
		m_flags.clear();
		m_nice2symbol.clear();
		m_symbolnames = null;
		m_nicenames = null;
		m_db = m_gdMgr.getDatabase();
		
		try {
			Cursor c = m_db.rawQuery("SELECT id, name, title FROM flags", null);
			
			if (c != null && c.moveToFirst()) {
				do {
					FlagDescr f = new FlagDescr();
					f.db_id = c.getInt(0);
					f.symbol_name = c.getString(1);
					f.nice_name = c.getString(2);
					f.states = new Vector<FlagState>();
					getFlagStates(f);
					// A repeated name replaces the earlier entry in its map.
					m_flags.put(f.symbol_name, f);
					m_nice2symbol.put(f.nice_name, f.symbol_name);
				}
				while (c.moveToNext());				
			}
			
			if (c != null && !c.isClosed())
				c.close();
		}
		catch (SQLiteException e)
		{
		}		
	}
	
	public String getSymbolName(String nicename)
	{
		if (m_nice2symbol.containsKey(nicename))
			return m_nice2symbol.get(nicename);
		else
			return "";
	}
	
	/**
	 * Linear search of the title map; returns null when nothing matches, unlike getSymbolName,
	 * which returns "".
	 */
	public String getNiceName(String symname)
	{
		for (String key : m_nice2symbol.keySet()) {
			if (m_nice2symbol.get(key).equals(symname))
				return key;
		}
		return null;
	}
	
	public Vector<String> getFlagSymbols()
	{
		if (m_symbolnames == null)
		{
			// The order is the HashMap's iteration order, not the database order.
			m_symbolnames = new Vector<String>(m_flags.keySet());
		}

		return m_symbolnames;
	}
	
	public Vector<String> getFlagNames()
	{
		if (m_nicenames == null)
		{
			m_nicenames = new Vector<String>();
			
			Iterator<Map.Entry<String, FlagDescr>> it = m_flags.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, FlagDescr> pairs = it.next();
		        m_nicenames.add((pairs.getValue()).nice_name);
		    }
		}

		return m_nicenames;
	}
	
	public FlagDescr getFlag(String symname)
	{
		return m_flags.get(symname);
	}
	
	private void getFlagStates(FlagDescr f)
	{
		try
		{
			// Formatted with Locale.US so the id is plain ASCII digits, bound to the ?
			// placeholder.
			String ar[] = { String.format(Locale.US, "%d", f.db_id)};
			
			Cursor c = m_db.rawQuery("SELECT value, text, fgcolor, bgcolor, flash_time_ms FROM flags_states WHERE flag_id = ?", ar);
			
			if (c != null && c.moveToFirst()) {
				do {
					FlagState s = new FlagState();
					s.value = c.getInt(0);
					s.text = c.getString(1);
					// Colour columns must hold strings Color.parseColor accepts, such as #rrggbb;
					// its IllegalArgumentException is not an SQLiteException and leaves reload.
					s.foreground = Color.parseColor(c.getString(2));
					s.background = Color.parseColor(c.getString(3));
					s.flashtime = c.getInt(4);
					f.states.add(s);
				}
				while (c.moveToNext());
			}
			
			if (c != null && !c.isClosed())
				c.close();
		}
		catch (SQLiteException e)
		{
			
		}
	}
}
