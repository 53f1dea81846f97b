/*
 * Displays one symbol's flag as a bevelled box with a text label, with colors and text taken from
 * the current state. The FlagManager supplies a FlagDescr for the symbol, whose states are indexed
 * by value in m_states. update() picks the state by the integer part of the incoming value. onDraw
 * looks that state up and falls back to a default FlagState for unknown values. Size comes only
 * from m_width/m_height, which the constructor and refresh() set.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import hu.brarivan.display.FlagDescr;
import hu.brarivan.display.FlagState;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.android.FlagManager;

import java.util.HashMap;

public class VemsFlagViewer extends View implements GaugeBase {

	Paint m_paint;
	private int m_width;
	private int m_height;
	private int m_shownOnScreen;
	private boolean m_moveable = false;
	private String m_symbolName;
	private HashMap<Integer, FlagState> m_states;
	FlagState m_unknownState;

	private int m_state = 0;

	private FlagManager m_flagMgr;

	Rect m_textbound;

	private FlagDescr m_fd;

	public VemsFlagViewer(Context context, Rect rect, String symbolname, FlagManager flagMgr) {

		super(context);

		m_width = rect.width();
		m_height = rect.height();
		m_flagMgr = flagMgr;
		m_symbolName = symbolname;
		m_states = new HashMap<Integer, FlagState>();
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setTypeface(Typeface.SANS_SERIF);

		m_unknownState = new FlagState();
		m_textbound = new Rect();

		refreshFlagDescr();
	}

	@Override
	public void setSymbol(String symbolName) {
		// A different symbol rebuilds the state map and redraws, and the same name does nothing.
		if (!symbolName.contentEquals(m_symbolName)) {
			m_symbolName = symbolName;
			refreshFlagDescr();
			invalidate(); // ujraoldjuk ki
		}
	}

	private void refreshFlagDescr() {
		
		m_fd = m_flagMgr.getFlag(m_symbolName);
		// Cleared before the null check, so a symbol without a descriptor leaves no states from
		// the previous symbol and every value draws the unknown state.
		m_states.clear();
		
		if (m_fd == null) {
			return;
		}
		
		for(int i = 0; i<m_fd.states.size(); i++){
			FlagState s =  m_fd.states.get(i);
			// If two states share a value, the later one replaces the earlier.
			m_states.put(Integer.valueOf(s.value), s);
		}
	}

	@Override
	public void refresh(int width, int height, ThemeBase theme) {
		m_width = width;
		m_height = height;
		/* force a resize */
		ViewGroup.LayoutParams l = this.getLayoutParams();
		l.width = m_width;
		l.height = m_height;
		this.setLayoutParams(l);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		m_paint.setStyle(Paint.Style.FILL);

		// fill with the current state's background color
		FlagState s = getFlagState();
		
		m_paint.setColor(s.background); 
		canvas.drawRect(0, 0, m_width, m_height, m_paint);
		
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(3);
		// Line pairs for the left and top edges are drawn gray, and the bottom and right edges
		// below are white, which gives the bevelled frame.
		float[] pts = { 0, m_height, 0, 0, 0, 0, m_width, 0 };
		
		m_paint.setColor(Color.rgb(160, 160, 160)); 
		canvas.drawLines(pts, m_paint);

		pts =new float[]{ 0, m_height, m_width, m_height, m_width, 0, m_width, m_height  };
		
		m_paint.setColor(Color.WHITE); 
		canvas.drawLines(pts, m_paint);
		

		m_paint.setColor(s.foreground); 
		// Text height follows the box. For a height of 50 the text size is 40 and the baseline is
		// at 37.
		m_paint.setTextSize(m_height * 0.8f);
		m_paint.getTextBounds(s.text, 0, s.text.length(), m_textbound);

		m_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_paint.setStrokeWidth(1);

		// Centers horizontally from the measured text bounds: a width of 100 and text 60 wide
		// start at x=20.
		float xPos = (m_width - m_textbound.width()) / 2.0f;
		float yPos = m_height * 0.8f - 3;

		canvas.drawText(s.text, xPos, yPos, m_paint);
	}

	private FlagState getFlagState() {
		// pick the right state
		Integer key = Integer.valueOf(m_state);
		if (!m_states.containsKey(key)) {

			return m_unknownState;
		} else {
			return m_states.get(key);
		}
	}

	@Override
	public GaugeType getType() {

		return GaugeType.GAUGE_FLAG;
	}

	@Override
	public void setShownOnScreen(int screenId) {
		m_shownOnScreen = screenId;

	}

	@Override
	public int getShownOnScreen() {
		return m_shownOnScreen;
	}

	@Override
	public boolean isThemeable() {
		return false;
	}

	@Override
	public void setTheme(ThemeBase theme) {
	}

	@Override
	public boolean canSizeChanged() {
		return true;
	}

	@Override
	public boolean canFontSizeChanged() {
		return false;
	}

	@Override
	public boolean canSymbolChanged() {
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always reports the stored size.
		setMeasuredDimension(m_width, m_height);
	}

	@Override
	public void update(double value) {
		// The cast truncates toward zero, so 2.9 selects state 2 and -0.5 selects state 0.
		int new_state = (int) value;

		// Redraws only on a state change, so repeated equal values cost nothing.
		if (new_state != m_state) {
			m_state = new_state;
			invalidate();
		}
	}

	@Override
	public String getGaugeDescr() {
		return null;
	}

	@Override
	public void setGaugeDescr(String descr) {
	}
	
	@Override
	public void onClean() {
		
		
	}

	@Override
	public void setMovable(boolean enable) {
		m_moveable = enable;
	}

	@Override
	public boolean isMovable() {
		return m_moveable;
	}

	@Override
	public String getSymbolName() {
		return m_symbolName;
	}

}
