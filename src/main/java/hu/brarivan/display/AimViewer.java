/*
 * Declares the contract for a gauge viewer: redraw at a given screen size and theme, take new
 * values, and expose its description, symbol, theme and movability.
 */
package hu.brarivan.display;

public interface AimViewer {

	void refresh(int screenXSize, int screenYSize, ThemeBase theme);
	
	void onClean();

	boolean canSizeChanged();
	
	boolean canSymbolChanged();

	String getGaugeDescr();

	void setGaugeDescr(String gaugeDescr);

	/**
	 * Each implementation decides how the aimed gauge value is displayed.
	 */
	void update(double aimedGaugeValue);
	
	void setShownOnScreen(int shown_on_screen);

	int getShownOnScreen();

	void setTheme(ThemeBase theme);

	void setMoveable(boolean moveable);
	
	boolean isMoveable();

	void setSymbol(String symbol);
	
	String getSymbolName();

	boolean canFontSizeChanged();
}
