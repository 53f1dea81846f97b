/*
 * A value range from minvalue to maxvalue paired with a colour name; both bounds start at 0.
 */
package hu.brarivan.display;

public class ColoredArea {
	public String colorname;
	public float  minvalue;
	public float  maxvalue;
	
	public ColoredArea() {
		minvalue = 0.f;
		maxvalue = 0.f;
	}
}
