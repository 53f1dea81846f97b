/*
 * One state: the value it matches, its text, colour ints and flashtime.
 */
package hu.brarivan.display;

public class FlagState
{
	public int value = 0;
	public String text = "N/A";
	public int background = 0xFF444444;
	public int foreground = 0xFFFFFFFF;
	public int flashtime;
}
