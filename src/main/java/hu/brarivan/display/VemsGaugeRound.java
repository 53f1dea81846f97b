/*
 * Draws a round dial gauge for one value as an Android view. The frame, colored ranges, tick
 * marks, scale numbers, unit and title are painted into a cached bitmap. On each draw, the value
 * text, the pointer and a center cap are painted over that bitmap. calcFontSizes derives every
 * radius and text height from the view width and from the gauge descriptor, which is looked up
 * through the manager by symbol name and descriptor name. update stores the value and invalidates
 * the view. setSymbol, setGaugeDescr and refresh reload the descriptor or the size, drop the
 * cached bitmap and recompute the geometry.
 */
package hu.brarivan.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import java.util.Vector;

public class VemsGaugeRound extends View implements ConfigurableWidget, AimViewer {
	
	/**
	 * Supplies the range, angles, divisions, text ratios and colored areas. calcFontSizes and the
	 * draw methods read it, so it must be set before the view is measured or drawn.
	 */
	private GaugeDescr m_gd = null;
	/**
	 * Holds the static layer, sized m_width by m_height; null means onDraw rebuilds it on its next
	 * pass.
	 */
	private Bitmap                  m_bgBitmap            = null; 
	/**
	 * Reused by each text-drawing method to hold the bounds of the string it just measured, so no
	 * Rect is allocated per draw.
	 */
	Rect                            m_tempBounds          = new Rect();
	Path                            m_tempPath            = new Path();
	/**
	 * NaN until the first update; while NaN, the pointer is not drawn and the value text shows
	 * N/A.
	 */
	double                          m_value;
	/**
	 * Running maximum and minimum of the values passed to update, NaN until the first one arrives.
	 */
	private double                  m_valueMax;
	private double                  m_valueMin;
	private Paint                   m_paint;
	private Point                   m_centerPoint;
	private float                   m_gaugeOuterRadius;
	private float                   m_gaugeInnerRadius;
	private float                   m_gaugeMiddleRadius;

	private float                   m_tickOuterRadius;
	private float                   m_tickInnerRadius;
	private float                   m_tickTextRadius;
	private float                   m_tickTextHeight;
	private float                   m_gaugeCoverOuterRadius;
	private float                   m_gaugeCoverInnerRadius;
	private float                   m_valueTextHeight;
	private float                   m_unitTextHeight;
	private float                   m_fontSize;
	
	/**
	 * Half-width of the pointer's base, one fifteenth of the inner tick radius.
	 */
	private double                  m_pointerRadius;
	
	/**
	 * Set by the constructor or by refresh; onMeasure reports this size regardless of the parent's
	 * measure specs.
	 */
	private int                     m_width;
	private int                     m_height;
	
	String                          m_title;
	private int 										m_shownOnScreen;
	
	private GaugeDescMgr m_gdMgr;
	private ThemeBase       m_theme;
	
	private String               m_symbolName;
	private String               m_descrName;


	@Override
	public int getShownOnScreen() {
		return m_shownOnScreen;
	}
	
	@Override
	public void setShownOnScreen(int pageIdx) {
		m_shownOnScreen = pageIdx;
	}


	public VemsGaugeRound(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Only the width and height of the rect are used; its position is ignored.
	 */
	public VemsGaugeRound(Context context , Rect size , String name, GaugeDescMgr gdMgr, String descrName) {
		super(context);
		m_width            = size.width();
		m_height           = size.height();
		m_symbolName       = name;
		m_gdMgr            = gdMgr;
		m_descrName        = descrName;
		init();
	}
	
	private void init() {
		m_value       = Double.NaN;
		m_title       = new String("title");
		m_centerPoint = new Point();
		m_theme       = new ThemeGold();
		m_valueMax    = Double.NaN;
		m_valueMin    = Double.NaN;
		// init must run after m_gdMgr, m_symbolName and m_descrName are set, since it looks up the
		// descriptor from them. A view made with only a context has no manager and no descriptor.
		if (m_gdMgr != null)
			m_gd      = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);

		
		m_paint       = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * Recycles the cached bitmap and asks for a garbage collection so its pixel memory can be
	 * reclaimed.
	 */
	public void onClean() {
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			System.gc();
		}
	}
	
	/**
	 * Needs the manager from the full constructor. Dropping the bitmap makes the next onDraw
	 * repaint the static layer for the new symbol.
	 */
	public void setSymbol(String symbol) {
		m_symbolName = symbol;
		m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
		}
		calcFontSizes();
		invalidate();
	}
	
	public String getSymbolName() {
		return m_symbolName;
	}
	
	/**
	 * Changes under 0.001 are ignored to avoid redraws; for example 12.3456 followed by 12.3459
	 * differs by 0.0003 and is skipped. While m_value is NaN the difference is NaN, the comparison
	 * is false, and so the first value is always stored.
	 */
	public void update(double value) {
		if (Math.abs(value - m_value) < 0.001) return;
		m_value = value;
		// A NaN bound means nothing is recorded yet, so the first value seeds both the maximum and
		// the minimum.
		if (Double.isNaN(m_valueMax)) {
			m_valueMax = value;
		}
		else
		if (m_valueMax < value) {
			m_valueMax = value;
		}
		if (Double.isNaN(m_valueMin)) {
			m_valueMin = value;
		}
		else
		if (m_valueMin > value) {
			m_valueMin = value;
		}

		invalidate();
	}
	
	public void setTitle(String title) {
		m_title = title;
		invalidate();
	}
	
	/**
	 * Only invalidates, so the cached static layer keeps its old colors until something drops the
	 * bitmap, such as refresh.
	 */
	public void setTheme(ThemeBase theme) {
		m_theme = theme;
		invalidate();
	}
	
	
	public void setGaugeDescr(String descrName) {
		m_descrName = descrName;
		m_gd        = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
		}
		
		calcFontSizes();
		invalidate();
	}
	
	/**
	 * Radii are recomputed before invalidating so the next draw uses the new size. The bitmap is
	 * dropped because both its size and its colors are stale.
	 */
	public void refresh(int w, int h , ThemeBase theme) {
		m_width  = w;
		m_height = h;
		m_theme  = theme;
		calcFontSizes();
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
		}
		invalidate();
	}
	
	public String getGaugeDescr() {
		return m_descrName;
	}
	
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		setMeasuredDimension(m_width , m_height);
		calcFontSizes();
		return;
	}
	
	/**
	 * Every radius scales with the width alone; the height only moves the center. For example,
	 * width 200 and BorderWidthRatio 0.1 give an outer radius of 98, an inner radius of 88.2, a
	 * middle radius of 93.1, a tick band from 73.2 to 83.8 and a pointer radius of about 4.9.
	 */
	private void calcFontSizes() {
		m_centerPoint.x = m_width  / 2;
		m_centerPoint.y = m_height / 2;
		// Integer division halves the width first; the 2 pixels are a margin so the outer circle
		// is not clipped.
		m_gaugeOuterRadius = m_width / 2 - 2;
		// The tick ratios are fractions of the inner ratio, so the tick band shrinks with a
		// thicker border and stays inside it.
		final float GAUGE_INNER_RADIUS_RATIO = 1 - (float) m_theme.BorderWidthRatio;
		final float TICK_OUTER_RADIUS_RATIO  = GAUGE_INNER_RADIUS_RATIO * 0.95f;
		final float TICK_INNER_RADIUS_RATIO  = GAUGE_INNER_RADIUS_RATIO * 0.83f;
		final float COVER_OUTER_RADIUS_RATIO = 0.15f;
		final float COVER_INNER_RADIUS_RATIO = 0.13f;
		m_gaugeInnerRadius      = m_gaugeOuterRadius * GAUGE_INNER_RADIUS_RATIO;
		m_gaugeMiddleRadius     = m_gaugeInnerRadius + (m_gaugeOuterRadius - m_gaugeInnerRadius) / 2;
		m_tickOuterRadius       = m_gaugeOuterRadius * TICK_OUTER_RADIUS_RATIO;
		m_tickInnerRadius       = m_gaugeOuterRadius * TICK_INNER_RADIUS_RATIO;
		m_gaugeCoverOuterRadius = m_gaugeOuterRadius * COVER_OUTER_RADIUS_RATIO;
		m_gaugeCoverInnerRadius = m_gaugeOuterRadius * COVER_INNER_RADIUS_RATIO;
		m_tickTextRadius        = m_gaugeOuterRadius * m_gd.TickTextRadius;
		m_tickTextHeight        = m_gaugeOuterRadius * m_gd.TickTextHeight;
		m_unitTextHeight        = m_gaugeOuterRadius * m_gd.UnitTextHeight;
		m_valueTextHeight       = m_gaugeOuterRadius * m_gd.ValueTextHeight;
		// Truncated to a whole size; a result of zero makes drawTitleText skip the title.
		m_fontSize              = (int)(m_gaugeOuterRadius * m_gd.TitleTextHeight);
		m_pointerRadius         = m_tickInnerRadius / 15.0f;
	}
	
	/**
	 * The cap is drawn last because its radius, 0.15 of the outer radius, is larger than the
	 * pointer's base, so it hides the point where the pointer meets the center.
	 */
	protected void onDraw(Canvas canvas) {
		
		int bgcolor = Color.argb(0,0,0,0);
		canvas.drawColor(bgcolor);

		// static parts are rendered once into a cached bitmap
		if (m_bgBitmap == null) {
			// Bitmap.createBitmap throws when either side is zero or negative, so the size must be
			// set before the first draw.
			m_bgBitmap = Bitmap.createBitmap(m_width, m_height , Bitmap.Config.ARGB_8888);
			Canvas bmpCanvas = new Canvas(m_bgBitmap);
			bmpCanvas.drawColor(bgcolor);
			drawGauge(bmpCanvas , m_paint);
			drawGaugeNumbers(bmpCanvas, m_paint);
			drawUnitText(bmpCanvas , m_paint);	
			drawTitleText(bmpCanvas , m_paint);	
		}

		canvas.drawBitmap(m_bgBitmap, 0, 0, m_paint);
		
		drawValueText(canvas , m_paint);
		
		drawPointer(canvas, m_value, m_theme.PointerColor, m_pointerRadius, m_paint);

		drawGaugeCover(canvas , m_paint);
		
		return;
	}
	

	/**
	 * Uses the custom title when it is not empty, otherwise the descriptor title. The angle is
	 * measured from straight down, using sin for x and cos for y on a downward-growing y axis. pos
	 * is a percentage of the inner radius; for example TitleAngle 180 with TitlePos 50 puts the
	 * text half an inner radius above the center.
	 */
	private void drawTitleText(Canvas canvas, Paint p) {
		if (m_fontSize == 0) return;
		String gTitle;
		if (m_gd.CustomSymbolTitle.length() > 0) {
			gTitle = m_gd.CustomSymbolTitle;
		} else {
			gTitle = m_gd.title;
		}
		double angle = Math.toRadians(m_gd.TitleAngle);
		float pos = (float)m_gd.TitlePos/100.0f;
		p.setColor(m_theme.TitleColor);
		
		
		int sp = gTitle.indexOf(" ");
	    p.setTextSize(m_fontSize);
		if(sp == -1)
		{
		    p.getTextBounds(gTitle, 0, gTitle.length(), m_tempBounds);
		    canvas.drawText(gTitle, (float) (m_centerPoint.x + m_gaugeInnerRadius * Math.sin(angle) * pos) - m_tempBounds.width() / 2, (float)(m_centerPoint.y + m_gaugeInnerRadius * Math.cos(angle) * pos),p);
		}else
		{
		    // split the title into two lines at the first space
		    float old_fontsize = p.getTextSize();
		    // Both lines use 90 percent of the size, and their baselines are newFSize apart around
		    // the anchor point.
		    float newFSize = m_fontSize * .9f;
		    p.setTextSize(newFSize);
		    String firstLine = gTitle.substring(0,sp);
		    String secondLine = gTitle.substring(sp+1);

		    
		    p.getTextBounds(firstLine, 0, firstLine.length(), m_tempBounds);
		    canvas.drawText(firstLine, (float) (m_centerPoint.x + m_gaugeInnerRadius * Math.sin(angle) * pos) - m_tempBounds.width() / 2, (float)(m_centerPoint.y + m_gaugeInnerRadius * Math.cos(angle) * pos) + m_tempBounds.height() / 2 - newFSize/2,p);
		    
		    p.getTextBounds(secondLine, 0, secondLine.length(), m_tempBounds);
		    canvas.drawText(secondLine, (float) (m_centerPoint.x + m_gaugeInnerRadius * Math.sin(angle) * pos) - m_tempBounds.width() / 2, (float)(m_centerPoint.y + m_gaugeInnerRadius * Math.cos(angle) * pos) + m_tempBounds.height() / 2 + newFSize/2,p);
		    
		    // Restores the size that was set before the split so the paint is left as the one-line
		    // branch would leave it.
		    p.setTextSize(old_fontsize);
		}
	}
	


	private void drawGauge(Canvas canvas , Paint p) {
		drawGaugeFrame(canvas, p);
		drawColoredArea(canvas, p);
		drawTickMarks(canvas, p);
	}
	
	/**
	 * Two full circles with diagonal gradients in opposite directions form a bevelled ring. The
	 * shader is cleared before the background fill because a set shader overrides the paint color.
	 */
	private void drawGaugeFrame(Canvas canvas, Paint p) {
		LinearGradient gradient = new LinearGradient(0, 0, m_width, m_height,
				m_theme.BorderBeginColor, m_theme.BorderEndColor, Shader.TileMode.CLAMP);
		p.setShader(gradient);
		canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeOuterRadius, p);

		LinearGradient gradient1 = new LinearGradient(0, 0, m_width, m_height,
				m_theme.BorderEndColor, m_theme.BorderBeginColor, Shader.TileMode.CLAMP);
		p.setShader(gradient1);
		canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeMiddleRadius, p);

		p.setShader(null);
                p.setColor(m_theme.BackgroundColor);
		canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeInnerRadius, p);
		
	}
	
	/**
	 * Each area is stroked as an arc along the middle of the tick band, with a stroke as wide as
	 * the band. An area is skipped if its color name is not in the theme, if it is reversed or
	 * empty, or if it falls outside lo to hi. The stroke width and style are restored afterwards.
	 */
	private void drawColoredArea(Canvas canvas, Paint p) {
		double         w        = m_tickOuterRadius - m_tickInnerRadius;
		double         r        = m_tickInnerRadius + w / 2.0;
		float          maxV = m_gd.hi;
		float          minV = m_gd.lo;
		double                  gaugeStartAngle   = m_gd.GetStartAngleRad();
		double                  gaugeAngle        = m_gd.GetGaugeAngleRad();
		// Maps a value to an angle as start + (v - lo) * angle / (hi - lo). For example, with lo
		// 0, hi 8000 and a 270 degree gauge, an area from 6000 to 8000 starts 202.5 degrees in and
		// sweeps 67.5 degrees.
		double 															anglePerRange     = gaugeAngle / (maxV - minV);
		double 															offsetAngle       = anglePerRange * minV;
		float												stroke            = p.getStrokeWidth();
	    	Paint.Style						              pstyle            = p.getStyle();
	    	p.setStrokeWidth((float)w);
	    	p.setStyle(Paint.Style.STROKE);
	    	for(int i=0; i< m_gd.ColoredAreas.size(); i++) {
			ColoredArea ca = m_gd.ColoredAreas.get(i);
			if (!m_theme.ColorSymbols.containsKey(ca.colorname))  continue;
			if (ca.minvalue >  ca.maxvalue)  continue;
			if (ca.minvalue <  minV)         continue;
			if (ca.maxvalue >  maxV)         continue;
			if (ca.minvalue == ca.maxvalue)  continue;
			double startAngle = gaugeStartAngle + (ca.minvalue * anglePerRange) - offsetAngle;
			double deltaAngle = anglePerRange   * (ca.maxvalue - ca.minvalue);
			int color = m_theme.ColorSymbols.get(ca.colorname);
			p.setColor(color);
			RectF rect = new RectF((float)(m_centerPoint.x - r) , (float)(m_centerPoint.y - r)  , (float)(m_centerPoint.x + r) , (float)(m_centerPoint.y + r) );
			Path  path = new Path();
			// addArc takes degrees, clockwise from the positive x axis, so the radians are
			// converted here.
			path.addArc(rect, (float)Math.toDegrees(startAngle), (float)Math.toDegrees(deltaAngle));
			canvas.drawPath(path, p);
		}
		p.setStyle(pstyle);
		p.setStrokeWidth(stroke);;
	}

	/**
	 * Draws one more line than there are divisions so both ends of the scale get a tick. Every
	 * MinorDiv-th line is 3 pixels wide, so MinorDiv must be nonzero; for example 40 divisions
	 * with MinorDiv 5 gives 41 lines, and 9 of them are thick.
	 */
	private void drawTickMarks(Canvas canvas, Paint p) {
		if (m_gd == null) return;

		int minorDivision = m_gd.MinorDiv;
		int  totalDivision = m_gd.GetTotalDivisions();
		double                  tickStartAngle = m_gd.GetStartAngleRad();
		double                  gaugeAngle     = m_gd.GetGaugeAngleRad();
		double                  incrementAngle = gaugeAngle / (double) totalDivision;
		float                   stroke         = p.getStrokeWidth();

		for(int i=0; i<(totalDivision+1); i++) {
			double angle = tickStartAngle + (double) i * incrementAngle;
			double x1 = m_centerPoint.x + m_tickOuterRadius * Math.cos(angle);
			double y1 = m_centerPoint.y + m_tickOuterRadius * Math.sin(angle);
			double x2 = m_centerPoint.x + m_tickInnerRadius * Math.cos(angle);
			double y2 = m_centerPoint.y + m_tickInnerRadius * Math.sin(angle);
			p.setColor(m_theme.DivColor);
			p.setStrokeWidth(i % minorDivision == 0 ? 3 : stroke);
			canvas.drawLine((float)x1 , (float)y1 , (float)x2 , (float)y2, p);
		}
		p.setStrokeWidth(stroke);
	}
	
	/**
	 * A gradient disc forms the hub, and an inner disc is filled with the color halfway between
	 * the two border colors.
	 */
	private void drawGaugeCover(Canvas canvas, Paint p) {
		LinearGradient gradient = new LinearGradient(m_centerPoint.x - m_gaugeCoverOuterRadius,
				m_centerPoint.y - m_gaugeCoverOuterRadius,
				m_centerPoint.x + m_gaugeCoverOuterRadius,
				m_centerPoint.y + m_gaugeCoverOuterRadius,
				m_theme.BorderBeginColor, m_theme.BorderEndColor, Shader.TileMode.CLAMP);
		p.setShader(gradient);
		canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeCoverOuterRadius, p);
		p.setShader(null);
		p.setColor(gradientHelper(m_theme.BorderBeginColor, m_theme.BorderEndColor, 0.5f));
		canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeCoverInnerRadius, p);
	}
	
	/**
	 * The monospace face keeps the text width steady as digits change, and the default face is
	 * restored afterwards. Placement follows the title's angle convention, centered horizontally,
	 * with the baseline lowered by half the text height.
	 */
	private void drawValueText(Canvas canvas, Paint p) {
		if (m_valueTextHeight == 0) return;
		String  text   = getValueString();
		p.setTextSize(m_valueTextHeight);
		p.setTypeface(Typeface.MONOSPACE);

		p.getTextBounds(text, 0, text.length(), m_tempBounds);

		double dangle = Math.toRadians(m_gd.ValueAngle);
                double pos = m_gd.ValuePos/100.0;

		float  x = (float) (m_centerPoint.x + m_gaugeInnerRadius * Math.sin(dangle) * pos - m_tempBounds.width() / 2);
		float  y = (float) (m_centerPoint.y + m_gaugeInnerRadius * Math.cos(dangle) * pos + m_tempBounds.height() / 2);
		p.setColor(m_theme.ValueColor);
		canvas.drawText(text, x , y , p);
		p.setTypeface(Typeface.DEFAULT);

	}
	
	/**
	 * The descriptor's numformat is applied with String.format, which uses the default locale for
	 * the decimal separator.
	 */
	private String getValueString() {
		String text;
		if (Double.isNaN(m_value)) {
			text = "N/A";
		} else {
			text = String.format(m_gd.numformat, m_value);
		}
		return text;
	}
	
	/**
	 * Skipped when the label height is at most 1 pixel. Label i sits at start + i * angle /
	 * MajorDiv, so MajorDiv + 1 strings span the arc from end to end.
	 */
	private void drawGaugeNumbers(Canvas canvas, Paint p) {
		if (m_tickTextHeight <= 1) return;
		int majorDivision = m_gd.MajorDiv;
		double                  tickStartAngle = m_gd.GetStartAngleRad();
		double                  gaugeAngle     = m_gd.GetGaugeAngleRad();
		double                  incrementAngle = gaugeAngle / (double) majorDivision;
		Vector<String>          gnum           = m_gd.GaugeNumbers;
		p.setColor(m_theme.DivTextColor);
		p.setTextSize(m_tickTextHeight);
		p.setTypeface(Typeface.DEFAULT);

		for(int i=0; i<gnum.size(); i++) {
			String text  = gnum.get(i);
			double angle = tickStartAngle + i * incrementAngle;
			double x  = m_centerPoint.x + m_tickTextRadius * Math.cos(angle);
			double y  = m_centerPoint.y + m_tickTextRadius * Math.sin(angle);
			p.getTextBounds(text, 0, text.length(), m_tempBounds);
			x -= m_tempBounds.width()  / 2;
			y += m_tempBounds.height()  / 2;
			canvas.drawText(text, (float) x, (float) y , p);
		}
	}
	
	/**
	 * A scale other than 1 is appended as a multiplier, so unit "rpm" with scale 1000 reads "rpm x
	 * 1000". The text is placed like the value text, using UnitAngle and UnitPos.
	 */
	private void drawUnitText(Canvas canvas, Paint p) {
		if (m_unitTextHeight == 0) return;
		String text = m_gd.unit;
		if(m_gd.scale != 1) {
			text += String.format(" x %d", m_gd.scale);
		}
		    

		p.setColor(m_theme.SuffixColor);
		p.setTextSize(m_unitTextHeight);
		p.setTypeface(Typeface.DEFAULT);
		p.getTextBounds(text, 0, text.length(), m_tempBounds);

		double     dangle = Math.toRadians(m_gd.UnitAngle);
		double pos = m_gd.UnitPos/100.0;
		double x  = m_centerPoint.x + m_gaugeInnerRadius * Math.sin(dangle) * pos - m_tempBounds.width() / 2;
		double y  = m_centerPoint.y + m_gaugeInnerRadius * Math.cos(dangle) * pos + m_tempBounds.height() / 2;
		canvas.drawText(text, (float) x, (float)y , p);


	}
	
	/**
	 * Paints nothing for a NaN value; otherwise it fills the triangle and puts back the paint's
	 * previous style.
	 */
	private void drawPointer(Canvas canvas, double value, int pointerColor, double pointerRadius , Paint p) {
		if (Double.isNaN(value)) return;
		Path path = new Path();
		calculatePointerCoords(value, pointerRadius, path);
		p.setColor(pointerColor);
		Paint.Style style = p.getStyle();
		p.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, p);
		p.setStyle(style);
		
	}
	
	/**
	 * Clamps the value to lo and hi so the pointer rests at the ends of the scale. The triangle's
	 * tip lies at the outer tick radius. Its base corners lie pointerRadius from the center, at
	 * right angles to the pointer. The path closes by returning to the tip. A value midway between
	 * lo and hi points half the gauge angle past the start.
	 */
	private void calculatePointerCoords(double value, double pointerRadius , Path p){
		
		if (value > m_gd.hi) value = m_gd.hi; 
		if (value < m_gd.lo) value = m_gd.lo;
		double  		            tickStartAngle = m_gd.GetStartAngleRad();
		double                  gaugeAngle     = m_gd.GetGaugeAngleRad();
		double       	          minValue       = m_gd.lo;
		double                  incrementAngle = gaugeAngle / (m_gd.hi - minValue);
		double      	          angle          = tickStartAngle + (value - minValue) * incrementAngle;
		
		float  x0   = 0;
		float  y0   = 0;
		float  x   = (float) (m_centerPoint.x + m_tickOuterRadius * Math.cos(angle));
		float  y   = (float)( m_centerPoint.y + m_tickOuterRadius * Math.sin(angle));
		    
		// pointer start point
		x0 = x;
		y0 = y;
		
		// Start pointer path
		p.moveTo(x, y);
		    
		// second point
		x =  (float) ( m_centerPoint.x + Math.cos(angle + Math.PI / 2.0) * (pointerRadius));
		y =  (float) ( m_centerPoint.y + Math.sin(angle + Math.PI / 2.0) * (pointerRadius));
		p.lineTo(x, y);
		    
		// third point
		x = (float) ( m_centerPoint.x + Math.cos(angle - Math.PI / 2.0) * (pointerRadius));
		y = (float) ( m_centerPoint.y + Math.sin(angle - Math.PI / 2.0) * (pointerRadius));
		p.lineTo(x, y);
		    
		    
		// end of pointer
		p.lineTo(x0, y0);
		    
		return;
		    
	}
	
	/**
	 * Interpolates each channel linearly: k 0 gives bc, k 1 gives ec, and values are truncated.
	 * For example, red channels 200 and 100 with k 0.5 give 150.
	 */
	private int gradientHelper(int bc, int ec, float k) {

	    	int br = Color.red(bc);
	    	int bg = Color.green(bc);
	    	int bb = Color.blue(bc);
	    	int ba = Color.alpha(bc);
	    	int er = Color.red(ec);
	    	int eg = Color.green(ec);
	    	int eb = Color.blue(ec);
	    	int ea = Color.alpha(ec);
	    
	    
	    	int r = (int) (br + (er - br) * k);
	    	int g = (int) (bg + (eg - bg) * k);
	    	int b = (int) (bb + (eb - bb) * k);
	    	int a = (int) (ba + (ea - ba) * k);
	    
	    	return Color.argb(a, r, g, b);
	        
	    }


	
	
	
}
