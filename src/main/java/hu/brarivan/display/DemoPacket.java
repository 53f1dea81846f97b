/*
 * Parameters for one simulated channel: name and channel number, the min..max range, step size and
 * a change string, with value starting at min and isIncreasing true.
 */
package hu.brarivan.display;

import java.util.Locale;

public class DemoPacket {
	public DemoPacket(String aname, int achannel, double amin, double amax, double astep, String achange) {
		name = aname;
		channel = achannel;
		min = amin;
		max = amax;
		step = astep;
		change = achange;
		isIncreasing = true;
		// State only; value and isIncreasing are public fields and hold no stepping logic here.
		value = min;
	}
	
	public String name;
	public int channel;
	public double min;
	public double max;
	public double step;
	public String change;
	public boolean isIncreasing;
	public double value;
		
	@Override
	public String toString() {
		String toString = "name = " + name;
		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		toString += String.format(Locale.US, " ch = %d, min = %f, max = %f, step = %f ", channel, min, max, step);
		toString += " change = " + change;
		return toString;
	}
}
