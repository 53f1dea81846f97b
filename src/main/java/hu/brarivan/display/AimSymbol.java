/*
 * Describes one AIM channel: internal name, display name, channel number, and the scale and
 * translate factors for its values.
 */
package hu.brarivan.display;

import java.util.Locale;

public class AimSymbol
{
	public AimSymbol(String aname, String anicename, int ach, double ascale, double atranslate)
	{
		name = aname;
		nicename = anicename;
		channel = ach;
		scale = ascale;
		translate = atranslate;
	}

	public String name;
	public String nicename;
	public int channel;
	public double scale;
	public double translate;

	@Override
	public String toString()
	{
		String toString = "name = " + name;
		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		toString += String.format(Locale.US, " ch = %d, scale = %f, translate = %f ", channel, scale, translate);
		return toString;
	}
}
