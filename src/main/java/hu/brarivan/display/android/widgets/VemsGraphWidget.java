/*
 * Draws a scrolling line graph of one value inside a rounded, bordered frame, with a title band on
 * top and a current-value band at the bottom. update clamps each value to the descriptor's lo..hi
 * range, appends it to a bounded history list and requests a redraw. onDraw renders the frame,
 * division lines, scale labels and title into a cached bitmap once, then on every draw copies that
 * bitmap and paints the history path and value text over it. Changing size, theme, symbol or
 * descriptor drops the cached bitmap through recalcSizes so the next draw rebuilds it; changing
 * the symbol or descriptor also clears the history.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.android.GaugeDescMgr;

import java.util.LinkedList;
import java.util.Locale;

public class VemsGraphWidget extends View implements GaugeBase {

	private final static String TAG = "VemsGraphWidget";
	
	
	private int m_shownOnScreen; 
	
	private int m_width;
	private int m_height;
	
	private Bitmap m_barBackgroundBmp = null;
	private Bitmap m_bgBmp = null;
	
	private Paint m_paint;
	private Rect  m_textBound = new Rect(); // helper
	private Paint m_valuePaint = null;
	private Paint m_titlepaint = null;
	private Paint mMajorDivValuesPaint = null;
	/**
	 * Height in pixels of the top (title) and bottom (value) bands; the graph area lies between
	 * them, inside the border.
	 */
	private float m_frameSize = 30;

	/**
	 * Number of points actually drawn, recomputed from the width by CalcHistoryLen; the stored
	 * list is capped separately at twice m_historyLengthBase.
	 */
	private int m_historyLength = 100;
	private int m_historyLengthBase = 100;
	/**
	 * Stored oldest first, newest last; DrawGraph reads it from the end backwards.
	 */
	private LinkedList<Double> m_values = new LinkedList<Double>();

	private float mTitleHeight      = 20;
	private float mValueHeight      = 20;
	private float mMajorDivValuesHeight = 20;

	private Path mGraphPath = new Path();
	
	private float m_borderWidth;
	private ThemeBase m_theme;
    private GaugeDescMgr m_gdMgr;	
    private double m_value;
    private float m_fullValue;
	private GaugeDescr m_gd;
	private PointF m_tPos, m_tSize;
	private String m_symbolName;
	private String m_descrName;
	
	private float mDivValueLeftSpacing = 5;
	private float mDivValueBottomSpacing = 5;

	private boolean mIsMovable = false;
		
	public VemsGraphWidget(Context pContext, Rect bounds, String symbolName,
			GaugeDescMgr gdMgr, String gaugeDescr) {
		super(pContext);
		m_gdMgr = gdMgr;
		m_symbolName = symbolName;
		m_descrName = gaugeDescr;
		m_width = bounds.width();
		m_height = bounds.height();
		init();
	}
	
	public int getShownOnScreen() {
		return m_shownOnScreen;
	}

	public void setShownOnScreen(int m_shownOnScreen) {
		this.m_shownOnScreen = m_shownOnScreen;
	}

	/**
	 * Clamps to the descriptor range, e.g. with lo 0 and hi 100 an input of 120 is stored as 100
	 * and -5 as 0.
	 */
	public void update(double pValue) {
		if (pValue > m_gd.hi) {
			m_value = m_gd.hi;
		} 
		else if (pValue < m_gd.lo) {
			m_value = m_gd.lo;
		} 
		else {
			m_value = pValue;			
		}
		// Once the list holds 200 entries (base 100) the oldest is dropped before adding, so the
		// size never exceeds that cap.
		if (m_values.size() == m_historyLengthBase*2)
		{
			// maximum number of values - remove the oldest
			m_values.removeFirst();
		}
			
		m_values.add(new Double(m_value));
		
		invalidate();
	}
	

	public void setTheme(ThemeBase pTheme){
		m_theme = pTheme;
		recalcSizes();
		invalidate();
	}


	public void setSymbol(String pSymbolName) {
		m_symbolName = pSymbolName;
		init();
		invalidate();
	}

	
	public void setGaugeDescr(String pGaugeDescrName) {
		m_descrName = pGaugeDescrName;
		init();
		invalidate();		
	}
	

	public String getGaugeDescr() {
		return m_descrName;
	}

	public String getSymbolName() {
		return m_symbolName;
	}
	
	@Override
	public void refresh(int new_width, int new_height, ThemeBase new_theme) {
		m_width = new_width;
		m_height = new_height;
		m_theme = new_theme;
		
		// Requires the view to already have layout parameters, since they are modified in place
		// and set back.
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = m_width; 
        lp.height = m_height;
        this.setLayoutParams(lp);
        
        recalcSizes();
        invalidate();
	}
	
	
	/**
	 * Reloads the descriptor for the current symbol and descriptor names, so m_gdMgr must be
	 * assigned first, as the constructor does. Resets the shown value to NaN (drawn as N/A) and
	 * discards the history.
	 */
	private void init() {  
		m_value = Float.NaN;
		m_values.clear();
		m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_titlepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMajorDivValuesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_tSize = new PointF();
		m_tPos = new PointF();
		m_titlepaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD));
		m_valuePaint.setTypeface(Typeface.MONOSPACE);
		m_borderWidth = 1*4;
		recalcSizes();
	}

	/**
	 * Recycles the cached background so onDraw redraws it with the current theme and size, then
	 * recomputes the title box and the history length.
	 */
	private void recalcSizes()
	{
        if(m_bgBmp != null)
        {
            m_bgBmp.recycle();
            m_bgBmp = null;
        }
		m_tPos.x = m_borderWidth*4;
		m_tPos.y = m_borderWidth*1.5f;
		float titleHeight = m_gd.TitleTextHeightDigi;
		// A negative descriptor value falls back to one eighth of the height, e.g. 25 px for a 200
		// px tall widget.
		if (titleHeight < 0) titleHeight = 1.0f/8.0f;
		m_tSize.x = m_width - m_borderWidth*8;
		m_tSize.y = m_height*titleHeight;
		
		CalcHistoryLen();
	}
	
	/**
	 * Ignores the parent's measure specs and always reports the size given in the constructor or
	 * in refresh.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We're resizable ...
        setMeasuredDimension(m_width, m_height);
    }

	/**
	 * Both bitmaps are released; onDraw recreates the background on the next draw because m_bgBmp
	 * is null.
	 */
	public void onClean()
	{
		if(m_barBackgroundBmp != null) m_barBackgroundBmp.recycle();
		m_barBackgroundBmp = null;

		   if(m_bgBmp != null)
		   {
		       m_bgBmp.recycle();
		   }
		   m_bgBmp = null;
	        // Cleanup helpers ...
	        System.gc();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// only draw the background once
		if(m_bgBmp == null)
		{
			GetBackgroundBitmap(m_width, m_height);
			DrawMajorDivisionLines();
			DrawMajorDivValues();
			DrawTitle();
		}
		canvas.drawBitmap(m_bgBmp, 0, 0,m_paint);
		DrawGraph(canvas);
		DrawValue(canvas);
	}
	
	/**
	 * Creates a background bitmap corresponding to the width and height passed
	 * @param w The desired width.
	 * @param h The desired height.
	 */
	private void GetBackgroundBitmap(int w, int h)
	{
		if(m_bgBmp != null)
		{
			m_bgBmp.recycle();
			m_bgBmp = null;
			System.gc();
		}

		m_bgBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(m_bgBmp);

		// Clearing to fully transparent leaves the area outside the rounded rectangle see-through.
		c.drawARGB(0, 0, 0, 0);
		
		Math.min(w, h);
		
		// draw background
		RectF roundRect = new RectF();
		roundRect.top = m_borderWidth/2;
		roundRect.left = m_borderWidth/2;
		roundRect.right = w-m_borderWidth;
		roundRect.bottom = h-m_borderWidth;
		float rx = m_borderWidth*3;
		float ry = m_borderWidth*3;
		// The paint's stroke width is saved here and restored at the end, so that later use of the
		// shared m_paint is not affected.
		float strokeWidth = m_paint.getStrokeWidth();
		
		m_paint.setColor(m_theme.BackgroundColor);
		m_paint.setStyle(Paint.Style.FILL);
		c.drawRoundRect(roundRect, rx, ry, m_paint);

		m_paint.setColor(m_theme.BorderColor);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(m_borderWidth);
		c.drawRoundRect(roundRect, rx, ry, m_paint);

		m_paint.setStrokeWidth(strokeWidth);
	}
	

	/**
	 * Draws two 2 px lines bounding the graph area and divCount-1 thin interior lines. Example:
	 * height 200, border 4, frame 30, MajorDiv 4 gives dy = (200-8-60)/4 = 33 and interior lines
	 * at y 67, 100 and 133.
	 */
	private void DrawMajorDivisionLines() {
		Canvas c = new Canvas(m_bgBmp);
		m_paint.setColor(m_theme.DivColor);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(2);
		
		float x1 = m_borderWidth;
		float y;
		float x2 = m_width - 2*m_borderWidth + 1;
		
		
		y = m_frameSize + m_borderWidth;
		c.drawLine(x1,y,x2,y,m_paint);
		y = m_height - m_frameSize - m_borderWidth;
		c.drawLine(x1,y,x2,y,m_paint);
		
		m_paint.setStrokeWidth(0.5f);

		float divCount = m_gd.MajorDiv;
		float dy = (m_height - 2*m_borderWidth - 2*m_frameSize)/divCount;
		for (float ypos = 1; ypos < divCount; ypos++) {
			y = Math.round(m_borderWidth + m_frameSize + ypos*dy);
			c.drawLine(x1,y,x2,y,m_paint);
		}
	}
	
	
	/**
	 * Labels the top of each band, counting down from hi, so lo itself is never labelled; e.g. lo
	 * 0, hi 100, MajorDiv 4 gives 100, 75, 50, 25. Each label's baseline sits 4 px above its line
	 * (+1 then minus the 5 px spacing).
	 */
	private void DrawMajorDivValues() {
		Canvas c = new Canvas(m_bgBmp);
		
		mMajorDivValuesPaint.setColor(m_theme.DivTextColor);
		mMajorDivValuesPaint.setTextSize(mMajorDivValuesHeight);
		
		float x = m_borderWidth + mDivValueLeftSpacing;
		float y;
		float divCount = m_gd.MajorDiv;
		float dy = (m_height - 2*m_borderWidth - 2*m_frameSize)/divCount;
		float dval = (m_gd.hi - m_gd.lo)/divCount;
		float value;
		
		for (float ypos = 0; ypos < divCount; ypos++) {
			value = m_gd.lo + dval*(divCount-ypos);
			y = Math.round(m_borderWidth + m_frameSize + ypos*dy + 1 - mDivValueBottomSpacing);
			c.drawText(String.format(Locale.US, m_gd.numformat, value), x, y, mMajorDivValuesPaint);
		}
	}
	
	/**
	 * Maps a value v to y = scale*(hi - v) + frame + border, so hi lands on the top line and lo on
	 * the bottom line. With a 132 px graph area and range 0..100, scale is 1.32 and 50 maps to 66
	 * + 34 = 100. The newest point sits at the right edge and older ones step dx pixels left, at
	 * most m_historyLength of them.
	 */
	private void DrawGraph(Canvas c)
	{
		float maxValue = m_gd.hi;
		float minValue = m_gd.lo;
		float valueRange = maxValue - minValue;
		
		float effectiveHeight = m_height - 2*m_frameSize - 2*m_borderWidth;

		int dx = m_width / m_historyLength;
		if (dx == 0) dx = 1;
		
		float scale = effectiveHeight / valueRange;
		
		m_paint.setColor(m_theme.PointerColor);
		m_paint.setStrokeWidth(2);

		int valueCount = m_values.size();
		
		// Start index of the oldest drawn value; clamped to 0 below when fewer values than
		// m_historyLength are stored.
		int ix = valueCount - m_historyLength;
		
		
		// need at least two values
		if (valueCount < 2)return;
		
		if (ix < 0) {
			ix = 0;
		}
		
		mGraphPath.reset();
		// the newest value is drawn at the right edge
		float x = m_width - 2*m_borderWidth + 1;
		if (m_values.size() - 1 >= ix) {
			float y = scale * (maxValue - m_values.get(m_values.size()-1).floatValue()) + m_frameSize+m_borderWidth;
			
			//add first point
			mGraphPath.moveTo(x, y);
		}
		
		float y;
		
		for (int i = m_values.size() - 2; i >=ix; i--) {
			y = scale * (maxValue - m_values.get(i).floatValue()) + m_frameSize+m_borderWidth;
			x -= dx;
			mGraphPath.lineTo(x, y);
		}
		
		m_paint.setAntiAlias(true);
		c.drawPath(mGraphPath, m_paint);
	}
	
	/**
	 * Draws the scale title.
	 */
	private void DrawTitle()
	{
		Canvas c = new Canvas(m_bgBmp);
		
		String title = m_gd.GetSymbolTitle();
		m_titlepaint.setColor(m_theme.TitleColor);
		m_titlepaint.setTextSize(mTitleHeight);
		m_titlepaint.getTextBounds(title, 0, title.length(), m_textBound);
		
		float x, y;
		x = (m_width - m_textBound.width())/2;
		y = m_frameSize - (m_frameSize - mTitleHeight)/2; 
		
		c.drawText(title, x , y, m_titlepaint);
	}
	
	/**
	 * Draws the current value on the widget
	 * @param c The canvas to draw onto
	 */
	private void DrawValue(Canvas c)
	{
		String val = "N/A";
		if(!Double.isNaN(m_value))
		{
			val = String.format(Locale.US, m_gd.numformat, m_value);
		}
		m_valuePaint.setColor(m_theme.ValueColor);
		m_valuePaint.setTextSize(mValueHeight);
		m_valuePaint.getTextBounds(val, 0, val.length(), m_textBound);
		
		float x, y;
		x = (m_width - m_textBound.width())/2;
		// Centres the value text vertically within the bottom band, using its measured height.
		y = m_height - m_borderWidth - (m_frameSize - m_textBound.height())/2;
		c.drawText(val, x , y, m_valuePaint);
		String suffix = m_gd.unit;
		m_valuePaint.setColor(m_theme.SuffixColor);
		m_valuePaint.getTextBounds(suffix, 0, suffix.length(), m_textBound);

		// The unit is centred on the point three quarters of the way across; m_width/4*3 is
		// integer arithmetic, e.g. 250 gives 186.
		c.drawText(suffix, m_width/4*3 - m_textBound.width()/2 , y, m_valuePaint);
	}
	
	/**
	 * Spreads the width over the points: dx = width/base pixels per point, and the leftover pixels
	 * add more points. Example: width 250, base 100 gives dx 2 and 100 + 50/2 = 125 points, and
	 * 125 * 2 covers the full 250 px.
	 */
	private void CalcHistoryLen() {
		
		// m_width pixel  = m_historyLengthBase
		int dx = m_width / m_historyLengthBase;
		if (dx == 0) dx = 1;
		m_historyLength = m_historyLengthBase +  
				m_width % m_historyLengthBase / dx;
		Log.i(TAG, String.format(Locale.US, 
				"m_historyLengthBase = %d, m_historyLength = %d", 
				m_historyLengthBase, m_historyLength));
	}
	
	@Override
	public void setMovable(boolean value) {
		mIsMovable = value;
	}

	@Override
	public boolean isMovable() {
		return mIsMovable;
	}

	
	/**
	 * Reports to the GaugeBase host a regular gauge type; the four capability checks below each
	 * return true.
	 */
	@Override
	public GaugeType getType() {
		return GaugeType.GAUGE_REGULAR;
	}

	@Override
	public boolean canFontSizeChanged() {
		return true;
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
