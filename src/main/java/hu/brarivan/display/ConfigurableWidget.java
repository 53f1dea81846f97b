/*
 * Contract for widgets that can take on the look given by a ThemeBase.
 */
package hu.brarivan.display;

public interface ConfigurableWidget 
{
	public void setTheme(ThemeBase theme);
}
