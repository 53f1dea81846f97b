/*
 * Draws a differential gauge: one horizontal track where each symbol gets a row, with an indicator
 * placed by mapping its value linearly between the profile's min and max. Each row shows the
 * symbol's title inside the track and its formatted value in a column at the right. A profile
 * name, given to the constructor or setSymbol, is looked up in the profile map shared by all
 * instances. _refillsymbols then copies that profile's symbols, titles, formats and range into
 * index-aligned lists, while setSymbols takes a bare symbol list instead. update stores the latest
 * value map and asks for a redraw only when a value moved, and onDraw redoes all layout on each
 * pass.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import hu.brarivan.display.DiffGaugeProfile;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.MultipleSymbolViewer;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.ThemeGold;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class VemsGaugeDiffer extends View implements GaugeBase, MultipleSymbolViewer {

	/**
	 * Loaded once from the profiles singleton and shared by all instances; it is the same map
	 * object that singleton holds.
	 */
	private static HashMap<String,DiffGaugeProfile> m_profiles=null; // all profiles
	
	/**
	 * m_symbols and m_niceNames are index-aligned: onDraw uses a symbol's position in m_symbols to
	 * fetch its title.
	 */
	private Vector<String> m_symbols;				// symbols in active profile
	private Vector<String> m_niceNames;		    	// symbols NICE names in active profile
	private String m_profile_name;					// active profile name
	private int m_width;
	private int m_height;
	private boolean m_movable = false;
	/**
	 * Value range mapped onto the track width; it comes from the profile, or is 0 to 1 when the
	 * profile is unknown.
	 */
	private float m_min, m_max;
    private ThemeBase m_theme;
	/**
	 * Track area, recomputed on each draw; it is kept as a field so onDraw does not allocate a new
	 * RectF.
	 */
	private RectF m_value_rect;
	private int m_shownOnScreen;
	
	// data buffer from VEMS: symbol name _> value 
	private HashMap<String, Double> m_values=null;
	/**
	 * Format string per symbol for String.format; a value whose symbol has no entry here is not
	 * drawn.
	 */
	private HashMap<String, String> m_valueFormat=null;
	private Paint m_paint;
	/**
	 * Cached size of m_symbols, used to split the height into rows; every method that changes
	 * m_symbols resets it.
	 */
	private byte m_symbolCount;
	
	public VemsGaugeDiffer(Context context, Rect rect, String gauge_name) {
		super(context);

		m_width = rect.width();
		m_height = rect.height();
		
		m_profile_name = gauge_name;
		
		// Only the first instance fetches the profiles; later ones reuse the static map.
		if (null == m_profiles)
			m_profiles = VemsGaugeDifferProfiles.getInstance().getProfiles();
		
		m_symbols = new Vector<String>();
		m_niceNames = new Vector<String>();
		m_valueFormat = new HashMap<String, String>();
		
		// fill the arrays for view
		_refillsymbols ();
		
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		m_symbolCount = (byte) m_symbols.size();
		
		m_value_rect = new RectF();
		
		// set initial theme
		m_theme = new ThemeGold();
	}
	
	@Override
	public String getGaugeDescr() {
		// not used
		return null;
	}

	@Override
	public void setGaugeDescr(String descr) {
		// not used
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
	public void onClean() {
	}

	@Override
	public boolean isThemeable() {
		return true;
	}

	@Override
	public void setSymbols(Collection<String> collection) {
		// Replaces the profile's symbols with an arbitrary list, while m_min and m_max stay as the
		// last profile set them.
		m_symbols.clear();
		m_symbols.addAll(collection);
		// symbols outside the profile show their names, with whole numbers
		m_niceNames.clear();
		m_niceNames.addAll(collection);
		// Drops the formats of symbols no longer shown, keeps those of symbols that remain, and
		// gives each new symbol whole-number formatting.
		m_valueFormat.keySet().retainAll(m_symbols);
		for (String s : m_symbols)
			if (!m_valueFormat.containsKey(s)) m_valueFormat.put(s, "%.0f");
		m_symbolCount = (byte) m_symbols.size();
		invalidate();
	}
	@Override
	public void update(double value) {
		// not used
	}

	
	@Override
	public void update(HashMap<String, Double> values) {
		// The first update always redraws. After that, a redraw needs some key of the new map to
		// be absent from the old one or to differ by more than 0.01, so keys missing only from the
		// new map do not trigger one.
		boolean changed = true;
		
		if (m_values != null) {
			changed = false;
			for (String k : values.keySet()) {
				Double v1 = values.get(k);
				Double v2 = m_values.get(k);
				
				if (v2 == null || Math.abs(v1-v2) > 0.01) {
					changed = true;
					break;
				}
			}
		}
		
		// The caller's map is kept by reference, so onDraw reads whatever it holds at draw time.
		m_values = values;

		// request redraw
		if (changed)
			invalidate();
	}

	@Override
	public Vector<String> getSymbols() {
		return m_symbols;
	}

	@Override
	public void setMovable(boolean movable) {
		m_movable = movable;
	}

	@Override
	public boolean isMovable() {
		return m_movable;
	}
	
	@Override
	public void setTheme(ThemeBase theme) {
		// An equal theme skips the redraw.
		if (m_theme.equals(theme))
			return;
		
		m_theme = theme;
		invalidate();
	}

	@Override
	public void setShownOnScreen(int screenid) {
		m_shownOnScreen = screenid;
	}

	@Override
	public int getShownOnScreen() {
		return m_shownOnScreen;
	}

	@Override
	public void setSymbol(String symbolName) {
		// The argument is a profile name, not a single symbol; an unknown name leaves the gauge
		// with no symbols, which draws as N/A.
		m_profile_name = symbolName;
		
		// re-fill the arrays for view
		_refillsymbols ();
		
		// request redraw
		invalidate();
	}

	@Override
	public void refresh(int width, int height, ThemeBase theme) {
		m_width = width;
		m_height = height;
		m_theme = theme;
		// Resizing goes through the layout params so the parent lays the view out again; the view
		// must already have layout params.
		ViewGroup.LayoutParams params = this.getLayoutParams();
	    params.width = m_width;
	    params.height = m_height;
	    setLayoutParams(params);
	    invalidate(); 
	}

	@Override
	public GaugeType getType() {
		return GaugeType.GAUGE_DIFFERENTIAL;
	}

	@Override
	public String getSymbolName() {
		return m_profile_name;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
        // clean background
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(m_theme.BackgroundColor);
        canvas.drawRect(0, 0, m_width, m_height, m_paint);
        
        // something to show???
        if (m_symbolCount < 1 || m_values == null) {
        	// With no symbols, or before the first update, the gauge draws an outlined box with
        	// N/A sized to 80% of the height instead.
        	m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setColor(m_theme.ValueColor);
            m_paint.setStrokeWidth(2);
            canvas.drawRect(0,0,m_width,m_height, m_paint);
            
        	m_paint.setStyle(Paint.Style.FILL);
        	m_paint.setColor(m_theme.TitleColor);
        	m_paint.setTextSize(m_height*0.8f);
        	canvas.drawText("N/A", 5, m_paint.getTextSize()+5, m_paint);        	
        	return;
        }
		
        // some padding
        float padding = 2;
        
        // text size
        float txtsize = (m_height-padding*2.0f)/m_symbolCount * 0.85f; // yes 85% only for nice text
        // Text size per row: for example, a height of 100 with 2 symbols gives (100-4)/2*0.85 =
        // 40.8 px.
        m_paint.setTextSize(txtsize);
        
        // compute the layout (ugly algorithm, but simple)
        float value_column_width = 0;
        // Every shown value is formatted first, so the widest string sets the width of the value
        // column to the right of the track.
        HashMap<String, String> values = new HashMap<String, String>();
        Rect rect = new Rect();
        for (String name : m_values.keySet()) {
        	Double valPtr = m_values.get(name);
        	String format = m_valueFormat.get(name);
        	
        	if (null == valPtr || null == format)
        		continue;	// if the value is null, just skip -> we have this symbol in gauge only
        	
        	String valueStr = String.format(Locale.US, format, valPtr.doubleValue());
        	
        	// get value length
        	m_paint.getTextBounds(valueStr, 0, valueStr.length(), rect);
        	if (rect.width() > value_column_width)
        		value_column_width = rect.width();
        		
        	values.put(name, valueStr);
        }
        
        // draw the body
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(m_theme.ValueColor);
        m_paint.setStrokeWidth(2);
        // The track runs from the padding up to the value column: a width of 200 with a 40 px
        // column gives right = 200-4-40-2 = 154, and the bottom is height-4.
        m_value_rect.set(padding, padding, m_width-padding*2-value_column_width-2, m_height-padding*2);
        canvas.drawRect(1,1,m_value_rect.width()+2,m_value_rect.height()+2, m_paint);
        
        // for each symbol
        byte symbolId = 0;
        // symbolId follows the position in m_symbols even for skipped symbols, so each symbol
        // keeps its own row and its title in m_niceNames.
        for (String x : m_symbols) {
        	
        	String valueStr = values.get(x);
        	Double valPtr = m_values.get(x);
        	
        	if (null == valueStr || null == valPtr) {
        		symbolId++;
        		continue;
        	}
        	
        	float value = valPtr.floatValue();

        	// paint symbol
        	float indicator_width = m_value_rect.width()*0.15f;
        	float indicator_height = m_value_rect.height()/m_symbolCount-1;
        	// Linear mapping: with min 0, max 100, track left 2 and width 152, a value of 50 gives
        	// 2+152*0.5 = 78.
        	float indicator_left = m_value_rect.left + m_value_rect.width()*(value-m_min)/(m_max-m_min);
        	// A value beyond either edge is held half an indicator inside the track and switches
        	// to the theme's danger color, which also colors its value text.
        	int color = m_theme.ValueColor;
        	
        	// require safe margin at left
        	if (indicator_left < m_value_rect.left+indicator_width/2) {
        		indicator_left = m_value_rect.left+indicator_width/2;
        		color = m_theme.ColorSymbols.get("danger");
        	}
        	
        	// require safe margin at right
        	else if (indicator_left > m_value_rect.right-indicator_width/2) {
        		indicator_left = m_value_rect.right-indicator_width/2;
        		color = m_theme.ColorSymbols.get("danger");
        	}
        	
        	float indicator_top = m_value_rect.top+1;
        	
        	m_paint.setColor(color);
        	m_paint.setStyle(Paint.Style.FILL);

        	// The first row gets a distinct marker: a narrow stem from the track top to mid-row
        	// over a full-width block in the lower half. Other rows get a plain block in their own
        	// row band.
        	if (symbolId == 0) {

            	Path path = new Path();
            	path.moveTo(indicator_left-indicator_width*0.15f/2, indicator_top+1);
            	path.lineTo(indicator_left+indicator_width*0.15f/2, indicator_top+1); 
            	path.lineTo(indicator_left+indicator_width*0.15f/2, indicator_top+indicator_height*0.5f); 
            	path.lineTo(indicator_left+indicator_width*0.5f, indicator_top+indicator_height*0.5f);
            	path.lineTo(indicator_left+indicator_width*0.5f, indicator_top+indicator_height-1);
            	path.lineTo(indicator_left-indicator_width*0.5f, indicator_top+indicator_height-1);
            	path.lineTo(indicator_left-indicator_width*0.5f, indicator_top+indicator_height*0.5f);
            	path.lineTo(indicator_left-indicator_width*0.15f/2, indicator_top+indicator_height*0.5f);
            	path.lineTo(indicator_left-indicator_width*0.15f/2, indicator_top+1); 
            	canvas.drawPath(path, m_paint);
        		
        	} else {
        		// Row n spans from top+1+h*n to top+h*(n+1)-1, which leaves a gap between
        		// neighbouring rows.
        		canvas.drawRect(indicator_left-indicator_width*0.5f, indicator_top+1 + indicator_height*symbolId, 
        					    indicator_left+indicator_width*0.5f, indicator_top + indicator_height*(symbolId+1)-1,
        	            		m_paint);
        	}

        	// paint value info
        	float baseline = (indicator_height*(symbolId+1))-(indicator_height-txtsize)/2.0f;
        	
        	m_paint.setTextSize(txtsize);
        	// The value is drawn right of the track in the indicator's color, at a baseline that
        	// centres the text in its row: the row bottom minus half the space the text leaves
        	// free.
        	canvas.drawText(valueStr, m_value_rect.right+padding+1, baseline, m_paint);

        	// paint name
        	m_paint.setColor(m_theme.TitleColor);
        	// Names are drawn at 70% size inside the track near its left edge, in the title color.
        	m_paint.setTextSize(txtsize*0.7f);
        	canvas.drawText(m_niceNames.get(symbolId), m_value_rect.left+10, baseline, m_paint);
        		
        	
        	symbolId++;
        }
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The view always reports the size set by the constructor or by refresh, ignoring the
	    // parent's constraints.
	    setMeasuredDimension(m_width, m_height);
	}
	
	private void _refillsymbols () {
			
		// All three are cleared together so they stay index-aligned with the profile's symbol
		// order.
		m_symbols.clear();
		m_niceNames.clear();
		m_valueFormat.clear();

		DiffGaugeProfile profile = m_profiles.get(m_profile_name);
		if (profile != null) {
			m_min = (float)profile.min;
			m_max = (float)profile.max;
			
			for (DiffGaugeProfile.SymbolDescr s : profile.symbols) {
				m_symbols.add(s.name);
				m_niceNames.add(s.title);
				m_valueFormat.put(s.name, s.format);
			}
		} else {
			// An unknown profile leaves no symbols and a range of 0 to 1.
			m_min = 0;
			m_max = 1;
		}
			
		m_symbolCount = (byte) m_symbols.size();
	}
}
