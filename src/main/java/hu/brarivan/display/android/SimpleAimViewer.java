/*
 * A minimal gauge that writes its symbol name and latest value as plain text into a supplied
 * TextView. It ignores themes, descriptors and sizing, reports false for font size, size and
 * symbol changes, and only keeps the screen index and movable flag it is given.
 */
package hu.brarivan.display.android;

import android.widget.TextView;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.ThemeBase;

public class SimpleAimViewer implements GaugeBase {
	
	private TextView m_view;
	private GaugeDescMgr m_gdMgr;
	private String m_symbolName;
	private int    m_shownOnScreen;
    private boolean mIsMovable = false;
	
	public SimpleAimViewer(TextView view, GaugeDescMgr gd, String symbolName) {
		m_gdMgr = gd;
		m_view = view;
		m_symbolName = symbolName;
	}

	public void update(double v) {
		// Example: symbol "rpm" and value 1500 give the text "rpm = 1500.0", since Double.toString
		// always shows a decimal part.
		m_view.setText(m_symbolName + " = " + Double.toString(v));
	}

	public void refresh(int width, int height, ThemeBase theme) {
	}
	
	public void setSymbol(String symbol) {
		m_symbolName = symbol;
	}
	
	public String getSymbolName() {
		return m_symbolName;
	}

	public void setTheme(ThemeBase theme) {
	}

	public boolean isThemeable() {
		return false;
	}

	public int getShownOnScreen() {
		return m_shownOnScreen;
	}

	public void setShownOnScreen(int screen) {
		m_shownOnScreen = screen;
	}

	public boolean canFontSizeChanged() {
		return false;
	}

	public boolean canSizeChanged() {
		return false;
	}

	public boolean canSymbolChanged() {
		return false;
	}

	public void onClean() {
		
	}

	public GaugeType getType() {
		return GaugeBase.GaugeType.GAUGE_REGULAR;
	}

	public void setGaugeDescr(String name) {
	}

	public String getGaugeDescr() {
		// Returns an empty string rather than null, whatever setGaugeDescr was given.
		return "";
	}

	@Override
	public void setMovable(boolean isMovable) {
		mIsMovable = isMovable;
	}
	@Override
	public boolean isMovable() {
		return mIsMovable;
	}
	
}
