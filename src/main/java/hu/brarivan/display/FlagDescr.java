/*
 * Holds a symbol name, readable name, FlagState list and db_id.
 */
package hu.brarivan.display;

import java.util.Vector;

public class FlagDescr
{
	public String symbol_name, nice_name;
	public Vector<FlagState> states;
	public int db_id;
}
