/*
 * Viewer fed several named symbols, then maps of name-to-value readings through update.
 */
package hu.brarivan.display;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public interface MultipleSymbolViewer
{
	public void setSymbols( Collection<String> c );
	public Vector<String> getSymbols();
	public void update(HashMap<String, Double> values);
}
