/*
 * Draws a digital gauge as an Android view: a rounded themed background, a horizontal bar colored
 * by the descriptor's ranges with the part above the current value greyed out, a centered title
 * and the formatted value with its unit. The constructor and the setters load the gauge descriptor
 * and paints through init, which calls recalcSizes to lay out the bar and drop the cached bitmaps.
 * onDraw rebuilds those bitmaps lazily on the next pass. update stores a new value and, when it
 * enters or leaves a "bg danger" range, drops the cached background so it is redrawn with the
 * danger tint.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import hu.brarivan.display.ColoredArea;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.android.GaugeDescMgr;

import java.util.Locale;

public class VemsGaugeDigital extends View implements GaugeBase {
    private final static String TAG = "VemsGaugeDigital";

	private int m_shownOnScreen;

	@Override
	public int getShownOnScreen() { return m_shownOnScreen; }

	@Override
	public void setShownOnScreen(int shownOnScreen) { m_shownOnScreen = shownOnScreen; }

	private boolean mIsMovable;  // Indicates whether this gauge can be moved
	
	private GaugeDescMgr m_gdMgr;
	private String m_symbolName;
    private String m_descrName;
	private GaugeDescr m_gd;
	/**
	 * Pixel size from the constructor's rectangle or from refresh; onMeasure reports exactly these
	 * and ignores the parent's measure specs.
	 */
	private int m_width;
	private int m_height;
    private double m_value;
    private ThemeBase m_theme;
    /**
     * Cached bar image of size m_tSize, rebuilt by onDraw whenever it is null.
     */
    private Bitmap m_barBackgroundBmp = null;
    private Bitmap m_bgBmp = null;
    private Rect m_textBound = new Rect();
    private Paint m_valuePaint = null;
    private Paint m_titlepaint = null;
    private Paint m_paint;
    /**
     * m_tPos is the bar's top-left corner and m_tSize its width and height, both set in
     * recalcSizes.
     */
    private PointF m_tPos;
    private PointF m_tSize;
    /**
     * Equals min(width, height) / 30 once computed, e.g. 3 for a 300x90 gauge.
     */
    private float m_borderWidth;
    /**
     * Set to hi - lo in DrawBarBackground; onDraw builds the bar before reading it.
     */
    private float m_fullValue;

	/**
	 * Current x of the value text; it starts at the right edge so the first draw snaps it to its
	 * target.
	 */
	private float m_valueMinx;

	/**
	 * Last result of checkWithinBgColoredAreaDanger, which decides whether the cached background
	 * carries the danger tint.
	 */
	private boolean m_WithinBgColoredAreaDanger = false;
	
    public VemsGaugeDigital(Context context, Rect r, String gaugeSymbolName, GaugeDescMgr gdMgr, String gaugeDescName) {
        super(context);
		mIsMovable = false;
        m_gdMgr = gdMgr;
		m_symbolName = gaugeSymbolName;
        m_descrName = gaugeDescName;
        m_width = r.width();
        m_height = r.height();
        m_borderWidth = 1;
        m_valueMinx = m_width;
        init();
    }
    
    public void update(double valueToShow) {
        // The first update after init always passes, because m_value is NaN, so the difference is
        // NaN and the comparison is false.
        if (Math.abs(m_value - valueToShow) < 0.001) {
            return;
        }

		m_value = valueToShow;
        
        // The background is dropped only when the danger state flips, so ordinary value changes
        // reuse the cached bitmap.
        boolean withinBgColoredAreaDanger = checkWithinBgColoredAreaDanger();
        if (withinBgColoredAreaDanger != m_WithinBgColoredAreaDanger) {
            if (m_bgBmp != null) {
                m_bgBmp.recycle();
                m_bgBmp = null;
            }
            m_WithinBgColoredAreaDanger = withinBgColoredAreaDanger;
        }
        
		invalidate();
    }
    
	/**
	 * recalcSizes drops both cached bitmaps, so they are redrawn with the new theme colors.
	 */
	public void setTheme(ThemeBase theme) {
	    m_theme = theme;
	    recalcSizes();
	    invalidate();
	}
	
	/**
	 * init resets the value to NaN, so "N/A" shows until the next update.
	 */
	public void setSymbol(String symbol) {
		m_symbolName = symbol;
		init();
		invalidate();
	}
    
    public void setGaugeDescr(String descrName) {
        m_descrName = descrName;
        init();
        invalidate();
    }

    public String getGaugeDescr() {
        return m_descrName;
    }
    
    public String getSymbolName() {
        return m_symbolName;
    }
    
    /**
     * Needs the view to already have layout params, because the new size is written into them.
     */
    public void refresh(int width, int height, ThemeBase theme) {
        m_width = width;
        m_height = height;
        m_theme = theme;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = m_width;
        params.height = m_height;
        this.setLayoutParams(params);
        recalcSizes();
        invalidate();
    }
    
    private void init() {
    	m_value = Double.NaN;
        m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);
        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_titlepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_tSize = new PointF();
        m_tPos = new PointF();
        m_titlepaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        // The value font is loaded from the app's assets on every init.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "liberation.ttf");
        m_valuePaint.setTypeface(tf);
        // Set here so recalcSizes has a border width before any background bitmap exists.
        m_borderWidth = (Math.min(m_width, m_height) / 30.0f);
        m_WithinBgColoredAreaDanger = false;
        recalcSizes();
    }
    
    /**
     * Example for 300x90 with border 3: bar at (12, 4.5), title height falls back to 0.125, so the
     * bar is 276 by 11.25 and the value text size is 90 - 4.5 - 11.25 - 12 = 62.25.
     */
    private void recalcSizes() {
        if (m_barBackgroundBmp != null) {
            m_barBackgroundBmp.recycle();
            m_barBackgroundBmp = null;
        }
        if (m_bgBmp != null) {
            m_bgBmp.recycle();
            m_bgBmp = null;
        }
        m_tPos.x = m_borderWidth * 4;
        m_tPos.y = m_borderWidth * 1.5f;
        float titleHeight = m_gd.TitleTextHeightDigi;
        if (titleHeight <= 0) {
            titleHeight = 0.125f;
        }
        m_tSize.x = m_width - 8 * m_borderWidth;
        m_tSize.y = titleHeight * m_height;
        m_valuePaint.setTextSize(m_height - m_tPos.y - m_tSize.y - 4 * m_borderWidth);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(m_width, m_height);
    }

    /**
     * onDraw recreates both bitmaps if the view is drawn again after this.
     */
    @Override
    public void onClean() {
        if (m_barBackgroundBmp != null) {
            m_barBackgroundBmp.recycle();
        }
        m_barBackgroundBmp = null;
        
        if (m_bgBmp != null) {
            m_bgBmp.recycle();
        }
        m_bgBmp = null;
        
        System.gc();
    }
    
    @Override
    protected void onDraw(Canvas cn) {
    	int w = m_width;
    	int h = m_height;
        // Built first because GetBackgroundBitmap recomputes m_borderWidth, which the rest of the
        // drawing reads.
        if (m_bgBmp == null) {
            GetBackgroundBitmap(m_width, m_height);
        }
        if (m_barBackgroundBmp == null) {
            m_barBackgroundBmp = Bitmap.createBitmap((int) m_tSize.x, (int) m_tSize.y, Bitmap.Config.ARGB_4444);
            DrawBarBackground();
        }
        // the border width may have been recalculated by GetBackgroundBitmap
    	float borderWidth = m_borderWidth;
        cn.drawBitmap(m_bgBmp, 0, 0, m_paint);
        cn.drawBitmap(m_barBackgroundBmp, m_tPos.x, m_tPos.y, m_paint);
        
        double val = m_value;
        
        // With no value yet, the bar is positioned as if the value were 0, while the text still
        // shows "N/A".
        if(Double.isNaN(val)) {
        	val = 0;
        }
        
        // x where the value falls on the bar. With lo 0, hi 100, bar at 12 and 276 wide, value 25:
        // 288 - 2.76 * 75 + 1 = 82, so 82 to 288 is greyed out. Values at or above hi push it past
        // the end.
        float done = (int)(m_tPos.x+m_tSize.x - (m_tSize.x / m_fullValue)*(m_gd.hi-val) + 1.0);
        if (done < m_tPos.x + m_tSize.x - 1) {
			m_paint.setStyle(Paint.Style.FILL);
			m_paint.setColor(m_theme.ColorSymbols.get("inactive"));

			// Values below lo would start the grey area left of the bar, so it is clamped to the
			// bar's left edge.
			float x = Math.max(done, m_tPos.x);
			cn.drawRect(
                x,
                m_tPos.y,
                m_tPos.x+m_tSize.x,
                m_tPos.y + m_tSize.y,
                m_paint);
			// The paint is shared with the background and unit drawing, so its style is put back.
			m_paint.setStyle(Paint.Style.STROKE);
        }
        
        // Draw title
        String symText = m_gd.GetSymbolTitle();
        // Title size follows the bar height, e.g. 11.25 * 0.65 + 2 ≈ 9.3.
        m_titlepaint.setTextSize(m_tSize.y*0.65f+2);
        m_titlepaint.getTextBounds(symText, 0, symText.length(), m_textBound);
        m_titlepaint.setColor(Color.WHITE);
        // The baseline at m_tSize.y lies inside the bar, since the bar starts at m_tPos.y, so the
        // title is drawn over it.
        cn.drawText(symText, (w-m_textBound.width()) / 2, m_tSize.y, m_titlepaint);

        // draw value
        float suffixWidth = 4*borderWidth;
        String valueText;
        if(Double.isNaN(m_value)) {
        	valueText = "N/A";
        }
        else {
			m_paint.setTextSize(h*0.25f);
			m_paint.setColor(m_theme.SuffixColor);
			// The unit is right-aligned, and its width plus margin is reserved so the value ends
			// left of it.
			if (m_gd.unit.length() > 0) {
				m_paint.getTextBounds(m_gd.unit, 0, m_gd.unit.length(), m_textBound);
				suffixWidth = m_textBound.width() + 4 * borderWidth;
				cn.drawText(m_gd.unit, w - suffixWidth, h - 2.5f * borderWidth, m_paint);
			}
        	
			suffixWidth += 2*borderWidth;
			// Locale.US keeps the decimal separator a period whatever the device locale is.
			valueText = String.format(Locale.US, m_gd.numformat, m_value);
        }
        
		m_valuePaint.setColor(m_theme.ValueColor);
		m_valuePaint.getTextBounds(valueText, 0, valueText.length(), m_textBound);
		// Right-aligns the value just left of the unit, with an extra 8 pixel margin.
		float targetx = w - m_textBound.width() - suffixWidth - 8;
		// For "12.5" measuring 100 px, one character is 25 px, so the text moves only when its
		// target shifts by more than 12.5 px. An empty string gives NaN here, both tests fail and
		// the old position stays.
		float oneCharWidth = (1.0f * m_textBound.width()) / valueText.length();
		// only move the text once the target drifts by more than half a character
		if (m_valueMinx > targetx + oneCharWidth / 2) {
			m_valueMinx = targetx;
		}
		else if (m_valueMinx < targetx - oneCharWidth / 2) {
			m_valueMinx = targetx;
		}
		cn.drawText(valueText, m_valueMinx, h - 2.5f * borderWidth, m_valuePaint);
        
    }
    
    /**
     * Builds the background at the given size and updates m_borderWidth from that size.
     */
    private void GetBackgroundBitmap(int w, int h) {
        if (m_bgBmp != null) {
            m_bgBmp.recycle();
            m_bgBmp = null;
            System.gc();
        }
        m_bgBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas cn = new Canvas(m_bgBmp);
        
        // Clears to transparent so the corners outside the rounded rectangle stay see-through.
        cn.drawARGB(0, 0, 0, 0);
        
        m_borderWidth = (Math.min(w, h) / 30.0f);

        // Inset by half the stroke so the border line lies fully inside the bitmap.
        float hBWd = m_borderWidth / 2.0f;
        RectF rect = new RectF();
        rect.top = hBWd;
        rect.left = hBWd;
        rect.right = w - hBWd;
        rect.bottom = h - hBWd;

        float borderRadius = 3.0f * m_borderWidth;
        float originalStrokeWidth = m_paint.getStrokeWidth();

        // Draw the entire background using the base color
        m_paint.setColor(m_theme.BackgroundColor);
        m_paint.setStyle(Paint.Style.FILL);
        cn.drawRoundRect(rect, borderRadius, borderRadius, m_paint);

        // If the value is within a "bg danger" area, colorize the background as well
        if (m_WithinBgColoredAreaDanger) {
	        // Painted over the base fill with the same shape.
	        m_paint.setColor(m_theme.getBgColoredAreaDangerColor());
	        m_paint.setStyle(Paint.Style.FILL);
	        cn.drawRoundRect(rect, borderRadius, borderRadius, m_paint);
        }
        
		// Draw a border around the entire widget
		m_paint.setColor(m_theme.BorderColor);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(m_borderWidth);
		cn.drawRoundRect(rect, borderRadius, borderRadius, m_paint);

        // restore original line width
		m_paint.setStrokeWidth(originalStrokeWidth);
	}
    
    /**
     * Returns true for the first "bg danger" area whose inclusive range holds the value; a NaN
     * value never matches.
     */
    private boolean checkWithinBgColoredAreaDanger() {
        for (int i = 0; i < m_gd.ColoredAreas.size(); i++) {
            ColoredArea area = m_gd.ColoredAreas.get(i);
            if (area.colorname.equals("bg danger") &&
            		!Double.isNaN(m_value) &&
                    m_value >= area.minvalue &&
                    m_value <= area.maxvalue) {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Returns false without drawing when there is no descriptor, which leaves m_fullValue
	 * unchanged.
	 */
	private boolean DrawBarBackground() {
        if(m_gd == null) {
        	return false;
        }
		RectF rect = new RectF();
        Canvas bar = new Canvas(m_barBackgroundBmp);

        // Set a default background
        bar.drawColor(Color.WHITE);
        m_fullValue = (m_gd.hi - m_gd.lo);

        // Calculate the coordinate of 0
        float zeroPos = 0 - ((m_gd.lo / m_fullValue) * m_tSize.x);

        // Draw the main normal color for the background
        m_paint.setColor(m_theme.ColorSymbols.get("normal"));
        m_paint.setStyle(Paint.Style.FILL);

        rect.top = 0;
        rect.left = 0;
        rect.right = m_tSize.x;
        rect.bottom = m_tSize.y;

        bar.drawRect(rect, m_paint);

        // Loop through colored areas and draw them on the bar background bitmap
        for (int i = 0; i < m_gd.ColoredAreas.size(); i++) {
            ColoredArea area = m_gd.ColoredAreas.get(i);

            // Areas whose color name the theme does not define are not drawn.
            if (!m_theme.ColorSymbols.containsKey(area.colorname)) {
                continue;
            }

            // With lo -20, hi 100 and a 276 px bar, zeroPos is 46, and an area from 0 to 50 spans
            // 0 to 115 px, shifted to 46 to 161.
            float left = (area.minvalue / m_fullValue) * m_tSize.x;
            float right = (area.maxvalue / m_fullValue) * m_tSize.x;

            m_paint.setColor(m_theme.ColorSymbols.get(area.colorname));
            m_paint.setStyle(Paint.Style.FILL);

            rect.top = 0;
            rect.left = left + zeroPos;
            rect.right = right + zeroPos;
            rect.bottom = m_tSize.y;

            bar.drawRect(rect, m_paint);
        }

        return true;
	}


	@Override
	public void setMovable(boolean movable) {
		mIsMovable = movable;	
	}

	@Override
	public boolean isMovable() {
		return mIsMovable;
	}

	@Override
	public GaugeBase.GaugeType getType() {
		return GaugeBase.GaugeType.GAUGE_REGULAR;
	}
	
	/**
	 * Text sizes here always follow from the view height in recalcSizes and onDraw.
	 */
	@Override
	public boolean canFontSizeChanged() {
		return false;
	}

	@Override
	public boolean canSizeChanged() {
		return true;
	}

	@Override
	public boolean canSymbolChanged() {
		return true;
	}

	@Override
	public boolean isThemeable() {
		return true;
	}
	
	
}
