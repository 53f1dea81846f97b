/*
 * Contract a display gauge fulfils: it reports its description, type and which editing options it
 * allows, is re-laid out by refresh with a size and theme, takes readings through update and
 * releases resources in onClean.
 */
package hu.brarivan.display;

public interface GaugeBase
{
	public static enum GaugeType { GAUGE_REGULAR, GAUGE_FLAG, GAUGE_COMPASS, GAUGE_DIFFERENTIAL };
	
	public String getGaugeDescr();
	public GaugeType getType();
	public int getShownOnScreen();
	public boolean isMovable();
	public boolean isThemeable();
	public boolean canSymbolChanged();
	public boolean canSizeChanged();
	public boolean canFontSizeChanged();
	public String getSymbolName();
	
	public void setGaugeDescr(String gaugeDescr);
	public void setShownOnScreen(int shownOnScreen);
	public void setMovable(boolean movable);
	public void setTheme(ThemeBase theme);
	public void setSymbol(String symbol_name);
	
	public void refresh(int width, int height, ThemeBase theme);
	public void update(double value);
	public void onClean();
}
