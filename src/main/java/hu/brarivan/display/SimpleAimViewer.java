/*
 * Shows the latest value of one symbol as plain text in a TextView, for example "x = 3.5" after
 * update(3.5). The theme, refresh, descriptor and cleanup calls do nothing here, and getGaugeDescr
 * always returns an empty string.
 */
package hu.brarivan.display;

import android.widget.TextView;

public class SimpleAimViewer implements AimViewer {
	private TextView m_view = null;
	private GaugeDescMgr m_gdMgr = null;
	/**
	 * The screen number is only stored and handed back; this class does not act on it.
	 */
	private int m_shownOnScreen = 0;
	private String m_symbolName;
	
	public SimpleAimViewer(TextView view, GaugeDescMgr gdMgr, String symbolName) {
		m_gdMgr = gdMgr;
		m_view = view;
		m_symbolName = symbolName; 
	}
	
	@Override
	public void update(double value) {
		m_view.setText(m_symbolName+" = "+Double.toString(value));
	}

	@Override
	public void setTheme(ThemeBase theme) {
	}

	@Override
	public void refresh(int dialWidth, int dialHeight, ThemeBase theme) {
	}

	@Override
	public void setSymbol(String symbol) {
		// The new name is shown only from the next update call onward; the current text stays as
		// it is.
		m_symbolName = symbol;
	}

	@Override
	public void setGaugeDescr(String descrName) {
	}

	@Override
	public String getGaugeDescr() {
		return "";
	}

	@Override
	public int getShownOnScreen() {
		return m_shownOnScreen;
	}

	@Override
	public void setShownOnScreen(int screen) {
		m_shownOnScreen = screen;
	}

	@Override
	public String getSymbolName() {
		return m_symbolName;
	}

	@Override
	public void onClean() {
	}

}
