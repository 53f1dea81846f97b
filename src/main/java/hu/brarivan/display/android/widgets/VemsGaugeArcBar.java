/*
 * Draws a bar gauge as 53 four-cornered segments along a circular arc from 65° to 118°. It also
 * draws labels, tick marks and the current value as text underneath. The arc's center lies below
 * the view at (width/2, 1.1·width) and its radius equals the width, so only the top slice of the
 * circle shows. The unlit segments, numbers and ticks are painted into a background bitmap and the
 * lit segments into a second bitmap, and onDraw only draws these two bitmaps and the text.
 * Changing size, theme, symbol or descriptor drops the background and invalidates, so the next
 * onDraw rebuilds geometry, colors and both bitmaps through recalcSizes.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import hu.brarivan.display.ColoredArea;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.ThemeGold;
import hu.brarivan.display.android.GaugeDescMgr;

import java.util.Locale;
import java.util.Vector;

public class VemsGaugeArcBar extends View implements GaugeBase {
	private GaugeDescr m_gd;
	/**
	 * Angular step between segment start angles, in degrees: (118 - 65) / 53 = 1.0.
	 */
	private double m_alphaInc;
	private Vector<VemsGaugeArcBarSegment> m_segments;
	private Point m_InnerCenter;
	private int m_StartAngle;
	private int m_EndAngle;
	private int m_segmentCount;
	/**
	 * Value step of the current value: -1 lights nothing, 0..m_segmentCount-1 lights that many
	 * plus one, m_segmentCount lights every segment.
	 */
	private int m_idxValue;
	/**
	 * Index the active bitmap was last drawn for; UpdateBarValue compares against it so an
	 * unchanged index costs no bitmap redraw.
	 */
	private int m_idxPrevValue;
	private int m_InnerRadius;
	private int m_width;
	private int m_height;
	/**
	 * x is the horizontal center of the view; y is the text baseline, -1 until onDraw measures it
	 * after a rebuild.
	 */
	private Point m_digitalValueCenter;
	private Paint m_paint;
	private Paint m_valuePaint;
	private double m_value;
	private boolean mIsMovable;
    /**
     * Null means geometry, colors and both bitmaps must be rebuilt on the next onDraw.
     */
    private Bitmap m_backbmp;
    private Bitmap m_activesegmentbmp = null;
    private Rect m_textBound;
    private String m_symbolName;
    private GaugeDescMgr m_gdMgr;
    private String m_descrName;
    
    public int getShownOnScreen() {
        return m_shownOnScreen;
    }

    public void setShownOnScreen(int mShownOnScreen) {
        this.m_shownOnScreen = mShownOnScreen;
    }

    private int m_shownOnScreen;

    private ThemeBase m_theme;

	/**
	 * Size, symbol, descriptor name and manager are stored before init because init looks up the
	 * descriptor and builds the segments from them.
	 */
	public VemsGaugeArcBar (Context context, Rect r, String symbolName, GaugeDescMgr gdMgr, String descrName) {
		super(context);
	    m_backbmp = null;
	    m_textBound = new Rect();
	    mIsMovable = false;
        m_symbolName = symbolName;
        m_gdMgr = gdMgr;
        m_descrName = descrName;
        m_segments = new Vector<VemsGaugeArcBarSegment>();
        m_InnerCenter = new Point();
        m_width = r.width();
        m_height = r.height();
        m_digitalValueCenter = new Point();
        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);        
		m_valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_value = Double.NaN;
		init();
	}

	/**
	 * Frees both bitmaps and every segment's points and empties the segment list; init (through
	 * setSymbol) is what rebuilds the segments.
	 */
	public void onClean()
    {
        Log.i("ARCBAR", "Clean");
        if(m_backbmp != null) m_backbmp.recycle();
        m_backbmp = null;
        if(m_activesegmentbmp != null) m_activesegmentbmp.recycle();

        for(int i = m_segments.size() - 1; i >= 0; i--)
            m_segments.get(i).GetCoords().clear();
        m_segments.clear();
        System.gc();
    }
    
	/**
	 * NaN is allowed: it lights no segment and onDraw shows "N/A".
	 */
	public void update(double value) {
		m_value = value;
		UpdateBarValue();
	}
	
    public String getSymbolName() {
        return m_symbolName;
    }
    
    public void setTheme(ThemeBase theme) {
        // A theme equal to the current one changes nothing; a different one drops the background
        // so colors and labels are repainted.
        if (m_theme.equals(theme)) return;
        m_theme = theme;
        recycleBackgroundBmpTriggerOnDraw();
    }

    @Override
    public void setGaugeDescr(String descrName) {
        m_descrName = descrName;
        m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);

        // The background is dropped right after, so UpdateBarValue only sets the index here and
        // recalcSizes redraws the active bitmap on the next onDraw.
        m_idxValue = -1;
        m_idxPrevValue = -1;
        recycleBackgroundBmpTriggerOnDraw();
        // the shown value lights its segments on the new scale
        UpdateBarValue();
    }

    public String getGaugeDescr() {
        return m_descrName;
    }

    public void setSymbol(String newValue) {
        // An unchanged symbol is a no-op; a new one reruns init, which also clears the value and
        // resets the theme to ThemeGold.
        if (java.util.Objects.equals(m_symbolName, newValue)) return;
        m_symbolName = newValue;
        init();
    }


	/**
	 * The angles must be set before SegmentInit, since the step and every segment angle are
	 * derived from them.
	 */
	private void init() {
		m_value = Double.NaN;
		m_theme = new ThemeGold();
		
        m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);
        m_valuePaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "liberation.ttf"));
        
		m_StartAngle = 118;
		m_EndAngle = 65;

		m_idxValue = -1;
        m_idxPrevValue = -1;

        SegmentInit();
        recycleBackgroundBmpTriggerOnDraw();
	}	

	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // The measure specs are ignored: the view always asks for the size given to the
        // constructor or the last refresh.
        int desiredWidth = m_width;
        int desiredHeight = m_height;
        setMeasuredDimension(desiredWidth, desiredHeight);
    }
    
    /**
     * The view must already have layout params; the new size is written into them and the
     * background dropped so the next draw rescales everything.
     */
    public void refresh(int newX, int newY, ThemeBase theme) {
        m_width = newX;
        m_height = newY;
        m_theme = theme;        
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = m_width;
        lp.height = m_height;
        setLayoutParams(lp);
        recycleBackgroundBmpTriggerOnDraw();
    }
    
    /**
     * Order matters: colors need the theme and descriptor, CalcSegments sets the center and radius
     * that number and tick painting use, and both bitmaps read the four points per segment that
     * only CalcSegments creates.
     */
    private void recalcSizes() {
        m_digitalValueCenter.x = m_width/2;
        // -1 marks the baseline as unmeasured so onDraw recomputes it for the new height.
        m_digitalValueCenter.y = -1;
        m_paint.setTextSize(m_width/10.6f);
        m_valuePaint.setTextSize(m_height/4.0f);        
        m_valuePaint.setColor(m_theme.ValueColor);
        CalculateColors();
        CalcSegments();
        createBackgroundBmp();
        RecreateActiveSegmentsBmp();
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
    	// A missing background is the signal to rebuild everything at the current size and theme.
    	if (m_backbmp == null) {
    		recalcSizes();
    	}
        canvas.drawBitmap(m_backbmp, 0, 0, m_paint);
        String text;       
        if (Double.isNaN(m_value)) {
            text = "N/A";
        } else {
            canvas.drawBitmap(m_activesegmentbmp, 0, 0, m_paint);
            text = String.format(Locale.US, m_gd.numformat, m_value);
        }
        // Measured once per rebuild from the first text drawn, the baseline sits one text height
        // above the bottom: a height of 120 and a 28 px tall text put it at y = 92.
        if (m_digitalValueCenter.y < 0) {
            m_valuePaint.getTextBounds(text, 0, text.length(), m_textBound);
            m_digitalValueCenter.y = m_height - m_textBound.height();
        }
        drawTextCenteredX(text, m_digitalValueCenter.x, m_digitalValueCenter.y, m_valuePaint, canvas);
    }	

    /**
     * Centers horizontally only; y is the text baseline.
     */
    private void drawTextCenteredX(String text, int centerX, int y, Paint paint, Canvas canvas) {
        float x = paint.measureText(text)/2.0f;
        canvas.drawText(text, centerX-(int)x, y, paint);
    }

    @SuppressWarnings("unused")
    private void drawTextCenteredXY(String text, int centerX, int centerY, Paint paint, Canvas canvas) {
        float x = paint.measureText(text)/2.0f;
        float y = (paint.descent()+paint.ascent())/2.0f;
        canvas.drawText(text, centerX-(int)x, (int)(centerY-y), paint);
    }
    
    private void UpdateBarValue() {
		// Below lo or NaN lights nothing (-1); above hi gives m_segmentCount, which lights every
		// segment. With lo=0, hi=100 and value=50 the index is 0.5 * 52 = 26.
		if (Double.isNaN(m_value) || m_value < m_gd.lo)
			m_idxValue = -1;
		else if (m_value > m_gd.hi)
			m_idxValue = m_segmentCount;
		else			
			m_idxValue = (int)((m_value - m_gd.lo) / (m_gd.hi - m_gd.lo) * (m_segmentCount - 1.0)); 
		// The active bitmap is redrawn only when the index changed and a background exists;
		// without one, recalcSizes redraws it on the next onDraw.
		if (m_idxValue != m_idxPrevValue) {
			m_idxPrevValue = m_idxValue;
			if (m_backbmp != null) {
                RecreateActiveSegmentsBmp();
            }
		}
		invalidate();		
    }

	private void CreateSegments() {
		// A 53° span stepped by 1.0° gives segments at 65°..117°, with index 0 at 65°.
		// m_segmentCount is then reset to the real count.
		for (double a = m_EndAngle; a < m_StartAngle; a += m_alphaInc) {			
			VemsGaugeArcBarSegment s = new VemsGaugeArcBarSegment(a);
            s.m_startAlpha = m_StartAngle;
            s.m_endAlpha = m_EndAngle;
			m_segments.add(s);
		}
        m_segmentCount = m_segments.size();
    }
	
	private void SegmentInit() {		
	    // Old points are cleared before the list so no quad outlives a rebuild.
	    for(int i = m_segments.size() - 1; i >= 0; i--)
            m_segments.get(i).GetCoords().clear();
        m_segments.clear();
        // 53 segments over 118 - 65 = 53° give a step of 1.0°.
        m_segmentCount = 53;
		m_alphaInc = ((double)(m_StartAngle - m_EndAngle)) / ((double)(m_segmentCount));
        CreateSegments();
    }
	
	private void CalcSegments() {
		// Each quad covers 80% of the step (0.8°), leaving a 0.2° gap to the next.
		double w = m_alphaInc * 0.8;
		// The outer length shrinks by dR per segment, from h/2.37 - dR at segment 0 down to 2.6 at
		// segment 52. With height 237, dR = 97.4 / 53 ≈ 1.84, so the 65° quad reaches ≈98.2 px out
		// and the 117° quad 2.6 px.
		double dR = ((m_height / 2.37) - 2.6) / m_segmentCount;
		m_InnerRadius = m_width;
		
        // At width 400 the center is (200, 440): the inner arc's 90° point lands at y = 40, its
        // 65° point at about (369, 78) and its 118° point at about (12, 87).
        m_InnerCenter.x = m_width/2;
        m_InnerCenter.y = (int)(m_width*1.1);

        double r = m_height/2.37;
        
		for (int a = 0; a < m_segments.size(); a++) {
			r -= dR;
			m_segments.get(a).CalculatePoints(m_InnerCenter, m_InnerRadius, r, w);
        }
    }
	
	private void CalculateColors() {
        // An empty list (after onClean) leaves nothing to color.
        if (m_segments.size() == 0) return;
		int count = m_segments.size() - 1;
        // Every segment first gets the theme's normal and inactive colors; colored areas then
        // override the active color of their range.
        for (int a = 0; a <= count; a++) {
            m_segments.get(a).SetActiveColor(m_theme.ColorSymbols.get("normal"));
            m_segments.get(a).SetInActiveColor(m_theme.ColorSymbols.get("inactive"));
        }
        for (int i = 0; i < m_gd.ColoredAreas.size(); i++) {
			ColoredArea ca = m_gd.ColoredAreas.get(i);
			// Areas with a negative minvalue or a color name the theme lacks are skipped.
			if (ca.minvalue < 0.0f) continue;
			if (!m_theme.ColorSymbols.containsKey(ca.colorname)) continue;
			// Areas are scaled to m_segmentCount steps and mirrored by j = count - a to match the
			// reversed segment order. With lo=0 and hi=100, an area of 80..100 gives a = 42..53; a =
			// 53 (j = -1) is dropped by the range check.
			int from = (int) ((ca.minvalue - m_gd.lo) / (m_gd.hi - m_gd.lo) * (count+1));
			int to = (int) ((ca.maxvalue - m_gd.lo) / (m_gd.hi - m_gd.lo) * (count+1));
			// Areas after the first start one step later, so a shared boundary step keeps the
			// earlier area's color.
			if (i > 0) from++;
            for (int a = from; a <= to; a++) {
                int j = count - a;
                if (j >= 0 && j <= count)
                    m_segments.get(j).SetActiveColor(m_theme.ColorSymbols.get(ca.colorname));
            }
        }
    }
	
	/**
	 * Dropping only the background is enough to make the next onDraw rebuild sizes, colors and
	 * both bitmaps.
	 */
	private void recycleBackgroundBmpTriggerOnDraw() {
        if(m_backbmp != null)
        {
            m_backbmp.recycle();
            m_backbmp = null;
        }

        System.gc();
        invalidate();
    }
	
	private void createBackgroundBmp() {
		// View-sized bitmap that stays transparent wherever nothing is drawn, so the view's parent
		// shows through.
		m_backbmp = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(m_backbmp);
        c.drawColor(Color.argb(0,0,0,0));
        
		PaintGaugeNumbers(c);
        PaintTickMarks(c);
				
		// Each unlit quad joins points 0..3 and closes back to point 0, filled with the segment's
		// inactive color.
		for (int i = 0; i < m_segments.size(); i++) {
			m_paint.setColor(m_segments.get(i).GetColor(false));
			android.graphics.Path path = new android.graphics.Path();
			Vector<PointF> coord = m_segments.get(i).GetCoords();
			path.moveTo(coord.get(0).x, coord.get(0).y);
			for (int j = 1; j < 4; j++)				
				path.lineTo(coord.get(j).x, coord.get(j).y);
			path.lineTo(coord.get(0).x, coord.get(0).y);
			c.drawPath(path, m_paint);
        }
	}
	
	/**
	 * Overlay for the background: only the lit quads are painted on an otherwise transparent
	 * canvas.
	 */
	private void RecreateActiveSegmentsBmp() {
		if (m_activesegmentbmp != null) {
            m_activesegmentbmp.recycle();
            m_activesegmentbmp = null;
        }
        System.gc();
        m_activesegmentbmp = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(m_activesegmentbmp);

        for (int i = 0; i < m_segments.size(); i++) {			
			// Value index i lights segment m_segmentCount-1-i, so filling starts at 117°.
			if (m_idxValue < i) continue;
			int j = m_segmentCount - 1 - i;
			m_paint.setColor(m_segments.get(j).GetColor(true));            

			Path path = new Path();
			Vector<PointF> coord = m_segments.get(j).GetCoords();
			path.moveTo(coord.get(0).x, coord.get(0).y);
			for (int k = 1; k < 4; k++)				
				path.lineTo(coord.get(k).x, coord.get(k).y);
			path.lineTo(coord.get(0).x, coord.get(0).y);
			c.drawPath(path, m_paint);            
        }
    }
    
    /**
     * Labels run from 118° downward one major division apart, at 0.96 of the inner radius. With
     * MajorDiv 4 the step is 13.25° and the labels sit at 118, 104.75, 91.5, 78.25 and 65°.
     */
    private void PaintGaugeNumbers(Canvas c) {		
		m_paint.setTextSize(m_width / 25.0f);
		m_paint.setColor(m_theme.DivTextColor);
		float radian = m_StartAngle;
		float dR = (m_StartAngle - m_EndAngle) / (float)m_gd.MajorDiv;		
		float r = m_InnerRadius * (0.96f);
        int count = m_gd.GaugeNumbers.size();
        for (int i = 0; i < count; i++) {
        	String t = m_gd.GaugeNumbers.get(i);
			m_paint.getTextBounds(t, 0, t.length(), m_textBound);
			int tw2 = m_textBound.width()/2;
			int th2 = m_textBound.height()/2;            
            // Centered on the point horizontally and shifted down by the full text height, so the
            // label hangs below the point.
            c.drawText(t, 
            		(int)(m_InnerCenter.x + r * Math.cos(Math.toRadians(radian)) - tw2), 
            		(int)(m_InnerCenter.y - r * Math.sin(Math.toRadians(radian)) + th2*2), 
            		m_paint);
            radian -= dR;
        }
    }

    private void PaintTickMarks(Canvas c) {
		// w is 1% of the width; the guide arc sits 0.9·w inside the inner radius and each tick
		// reaches a further w inward.
		float w = m_width / 100.0f;
		float radius = m_InnerRadius - w * 0.9f;
		Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setColor(Color.GREEN);
		
		// In degrees e ≈ 242.04. addArc measures clockwise with y down, so a 53° sweep from there
		// covers about the directions 65°..118° have in CircPoint's counterclockwise convention.
		double e = Math.toRadians(m_EndAngle) + 3.09;
		e = Math.toDegrees(e);
		double s = m_StartAngle - m_EndAngle;		
		Path path = new Path();
		path.addArc(new RectF(m_InnerCenter.x - radius, m_InnerCenter.y - radius, m_InnerCenter.x + radius, m_InnerCenter.y + radius), (float)e, (float)s);
		tickPaint.setStrokeWidth(1.5f);
		tickPaint.setStyle(Paint.Style.STROKE);
		c.drawPath(path, tickPaint);

    	// MajorDiv + 1 ticks at the label angles: 65° plus i equal steps, up to 118°.
    	for (double i = 0.0; i <= m_gd.MajorDiv; i++) {
        	PointF tp1 = CircPoint(m_EndAngle + i * ((m_StartAngle - m_EndAngle) / (double)m_gd.MajorDiv), radius - w, m_InnerCenter);
        	PointF tp2 = CircPoint(m_EndAngle + i* ((m_StartAngle - m_EndAngle) / (double)m_gd.MajorDiv), radius, m_InnerCenter);
        	c.drawLine(tp1.x, tp1.y, tp2.x, tp2.y, tickPaint);
        }
    }
    
    /**
     * Angle in degrees counterclockwise from +x; y is subtracted because screen y grows downward.
     */
    private PointF CircPoint(double alpha, double R, Point center) {
		PointF ret = new PointF();
		ret.x = center.x + (float)(R * Math.cos(Math.toRadians(alpha)));
		ret.y = center.y - (float)(R * Math.sin(Math.toRadians(alpha)));
		return ret;
    }

	public void setMovable(boolean value) {
		mIsMovable = value;
		
	}

	public boolean isMovable() {
		return mIsMovable;
	}

    public GaugeType getType() {
        return GaugeType.GAUGE_REGULAR;
	}
	
	public boolean canSizeChanged() {
	    return true;
	}

	@Override
	public boolean canSymbolChanged() {
	    return true;
	}

	@Override
	public boolean canFontSizeChanged() {
        return true;
	}

    public boolean isThemeable() {
        return true;
    }

}
