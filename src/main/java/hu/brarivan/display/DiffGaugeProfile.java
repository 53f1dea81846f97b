/*
 * Describes a gauge showing several symbols: name, title and min/max range, plus a name, title and
 * format entry per symbol.
 */
package hu.brarivan.display;

import java.util.Vector;

public class DiffGaugeProfile {
	public String name;
	public String title;
	public double min;
	public double max;
		
	/**
	 * A non-static inner class, so each SymbolDescr is created through a DiffGaugeProfile
	 * instance.
	 */
	public class SymbolDescr {
		public String name;
		public String title;
		public String format;
	}
	
	public Vector <SymbolDescr> symbols = new Vector <SymbolDescr> ();
}
