/*
 * Draws a round dial gauge as an Android View, using the gauge description fetched from the
 * manager by symbol and description name. The frame, colored bands, ticks, numbers, unit and title
 * are painted once into a cached bitmap, and each onDraw then adds the live value text, the
 * optional min/max peak pointers, the value pointer and the center cover on top. calcFontSizes
 * derives every radius and text size from the view width, the theme's border ratio and the
 * description's ratios, so it needs m_gd to be set first. update records the value and running
 * peaks; it and the symbol, theme, description and size setters drop the bitmap so the next draw
 * rebuilds it.
 */
package hu.brarivan.display.android.widgets;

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
import android.view.ViewGroup;

import hu.brarivan.display.ColoredArea;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.ThemeBase;
import hu.brarivan.display.ThemeGold;
import hu.brarivan.display.android.GaugeDescMgr;
import hu.brarivan.display.android.SettingsManager;

import java.util.Locale;
import java.util.Vector;

public class VemsGaugeRound extends View implements GaugeBase
{
    /**
     * Static, so it is loaded from assets once and shared by every instance; only the value text
     * uses it.
     */
    private static Typeface m_valueFont;

    private ThemeBase m_theme;

    private int m_shownOnScreen;

	/**
	 * Baseline offset for the value text, measured from the first drawn value's bounds and then
	 * kept so the text does not jump vertically as glyph heights change; -1 means not yet
	 * measured.
	 */
	float m_th = -1; // text pos y adjustment

    private GaugeDescr m_gd = null;
    private int m_width;
    private int m_height;

    private String m_symbolName;

    private GaugeDescMgr m_gdMgr;

    private String m_descrName;
    double m_value;
    String m_title;
    private float m_fontSize;

    private float m_gaugeOuterRadius; // regular gauge

    private float m_gaugeInnerRadius;
    private float m_tickOuterRadius; // for ticks, etc.

    private float m_tickInnerRadius;
    private float m_gaugeCoverOuterRadius; // gauge cover

    private float m_gaugeCoverInnerRadius;

    /**
     * Halfway between the inner and outer radius; the frame's two opposing gradient discs meet
     * here, giving a beveled ring.
     */
    private float m_gaugeMiddleRadius;

    private Point m_centerPoint;
    
    private double m_pointerRadius; // for min/max/actual pointers

    private float m_tickTextRadius; // for tick text
    private float m_tickTextHeight; // for tick text

    private float m_valueTextHeight; // for value text

    private float m_unitTextHeight; // for unit text

	private double m_valueMin; // peak value - minimum
	private double m_valueMax; // peak value - maximum

    private Paint m_paint;

    /**
     * Whether the current value lies inside a "bg danger" area; the cached background is painted
     * with this state, so a change forces a rebuild.
     */
    private boolean m_WithinBgColoredAreaDanger=false;

    /**
     * Cached static layer; null means onDraw must rebuild it before drawing.
     */
    private Bitmap  m_bgBitmap=null;
    
    
    /**
     * Reused for every text measurement to avoid allocating inside draw calls.
     */
    Rect m_tempBounds=new Rect();
    Path m_tempPath=new Path();
    
    private boolean mIsMovable=false;

	/**
	 * X position where the value text is actually drawn; it starts at the view width and then
	 * follows the centered position with hysteresis in drawValueText.
	 */
	private float m_valueMinx;

    /**
     * Size stays 0 and no manager is set, so no gauge description is looked up here.
     */
    public VemsGaugeRound(Context context)
    {
        super(context);
        init();
    }

    public VemsGaugeRound(Context context, Rect rect,
            String symbolName, GaugeDescMgr gdMgr, String descrName)
    {
        super(context);
        m_width=rect.width();
        m_height=rect.height();
        m_symbolName = symbolName;
        m_gdMgr = gdMgr;
        m_descrName = descrName;
        init();
    }

    @Override
    public int getShownOnScreen()
    {
        return m_shownOnScreen;
    }

    @Override
    public void setShownOnScreen(int value)
    {
        m_shownOnScreen = value;
    }

    /**
     * Runs after the constructor fields are set, so the description lookup and m_valueMinx use the
     * given manager and width.
     */
    private void init()
    {
		if (m_valueFont == null) {
			// shared between all the instances
			m_valueFont = Typeface.createFromAsset(getContext().getAssets(),
					"liberation.ttf");
		}

        // NaN means no value yet: the text shows "N/A", pointers are skipped, and update's first
        // comparison against NaN is false, so the first real value is always accepted.
        m_value = Double.NaN;
        m_title = new String("title");
        m_centerPoint = new Point();
        m_theme = new ThemeGold();
        m_valueMax = Double.NaN;
        m_valueMin = Double.NaN;

        if (m_gdMgr != null)
            m_gd = m_gdMgr.getGaugeDescr(m_symbolName,
                    m_descrName);

        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paint.setTypeface(Typeface.MONOSPACE);
        m_valueMinx=m_width;
        m_WithinBgColoredAreaDanger=false;
    }

    /**
     * Frees the cached bitmap; the next onDraw recreates it.
     */
    @Override
    public void onClean()
    {
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
			System.gc();
		}
    }

    /**
     * Needs a manager; the new description changes ranges and text ratios, so the sizes and cached
     * background are recomputed.
     */
    public void setSymbol(String symbolName)
    {
        m_symbolName = symbolName;

        m_gd = m_gdMgr.getGaugeDescr(m_symbolName,
                m_descrName);

		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
		}

        calcFontSizes();
        invalidate();
    }

    public String getSymbolName()
    {
        return m_symbolName;
    }

    /**
     * Changes smaller than 0.001 are ignored entirely: no peak update and no redraw. For example,
     * 12.3455 after 12.345 is dropped. The first value seeds both peaks.
     */
    public void update(double value)
    {
    	if(Math.abs(value-m_value)<0.001) {
    		return;
    	}
    	
         m_value = value;

		if (Double.isNaN(m_valueMax)) {
			m_valueMax = m_value;
		} else if (m_valueMax < m_value) {
			m_valueMax = m_value;

		}
		if (Double.isNaN(m_valueMin)) {
			m_valueMin = m_value;
		} else if (m_valueMin > m_value) {
			m_valueMin = m_value;

		}
		// The danger fill is part of the cached background, so the bitmap is rebuilt only when the
		// value crosses into or out of a danger area.
		boolean withinBgColoredAreaDanger=checkWithinBgColoredAreaDanger();
		if(withinBgColoredAreaDanger != m_WithinBgColoredAreaDanger) {
			if (m_bgBitmap != null) {
				m_bgBitmap.recycle();
				m_bgBitmap = null;
			}
			m_WithinBgColoredAreaDanger= withinBgColoredAreaDanger;
		}
    
        invalidate();
    }

    public void setTitle(String title)
    {
        m_title = title;
        invalidate();
    }

    public void setTheme(ThemeBase theme)
    {
        m_theme = theme;
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
		}
        // the radii depend on the theme's border width
        calcFontSizes();
        invalidate();
    }

    public void setGaugeDescr(String gaugeDescr)
    {
        m_descrName = gaugeDescr;
        m_gd = m_gdMgr.getGaugeDescr(m_symbolName,
                m_descrName);
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
		}
        calcFontSizes();
        invalidate();
    }

    /**
     * Requires layout params to be present; the new size is pushed to them, and the radii and
     * cached background follow the new size and theme.
     */
    @Override
    public void refresh(int width, int height, ThemeBase theme)
    {
        m_width = width;
        m_height = height;
        m_theme = theme;
        ViewGroup.LayoutParams ll = getLayoutParams();
        ll.width = m_width;
        ll.height = m_height;
        setLayoutParams(ll);
        calcFontSizes();
		if (m_bgBitmap != null) {
			m_bgBitmap.recycle();
			m_bgBitmap = null;
		}

        invalidate();
    }

    public String getGaugeDescr()
    {
        return m_descrName;
    }

    /**
     * Ignores the parent's measure specs and always reports the fixed size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(m_width, m_height);
        calcFontSizes();
    }

    /**
     * All radii come from the width alone. Example: width 200 and BorderWidthRatio 0.1 give outer
     * 98 (integer halving minus 2), t 0.9, inner 88.2, middle 93.1, tick outer 83.79, tick inner
     * 73.206, cover 14.7/13.72 and pointer half-width about 4.88.
     */
    private void calcFontSizes()
    {
        m_centerPoint.x = m_width / 2;
        m_centerPoint.y = m_height / 2;
        m_gaugeOuterRadius = m_width / 2 - 2;
        final float t = 1.0f - (float) m_theme.BorderWidthRatio;
        m_gaugeInnerRadius = t * m_gaugeOuterRadius;
        m_gaugeMiddleRadius = m_gaugeInnerRadius + (m_gaugeOuterRadius - m_gaugeInnerRadius) / 2;
        m_tickOuterRadius = t * 0.95f * m_gaugeOuterRadius;
        m_tickInnerRadius = t * 0.83f * m_gaugeOuterRadius;
        m_gaugeCoverOuterRadius = 0.15f * m_gaugeOuterRadius;
        m_gaugeCoverInnerRadius = 0.13f * m_gaugeOuterRadius;

        m_tickTextRadius = m_gaugeOuterRadius * m_gd.TickTextRadius;
        m_tickTextHeight = m_gaugeOuterRadius * m_gd.TickTextHeight;
        m_unitTextHeight = m_gaugeOuterRadius * m_gd.UnitTextHeight;
        m_valueTextHeight = m_gaugeOuterRadius * m_gd.ValueTextHeight;

        m_fontSize = (int)(m_gaugeOuterRadius * m_gd.TitleTextHeight);
        m_pointerRadius = m_tickInnerRadius / 15;
        
        
    }

    /**
     * Layer order matters: the bitmap goes first, then the value text and peak pointers, then the
     * value pointer over the peaks, and the cover last so it hides the pointers' base at the
     * center.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
    	int trColor=Color.argb(0, 0, 0, 0);
    	canvas.drawColor(trColor); // transparent background
    	
		if (m_bgBitmap == null)
		{
			// static parts are cached in a bitmap
			m_bgBitmap= Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
			Canvas bc=new Canvas(m_bgBitmap);
			bc.drawColor(trColor); // transparent background
	        drawGauge(bc, m_paint);
	        drawGaugeNumbers(bc, m_paint);
	        drawUnitText(bc, m_paint);
	        drawTitleText(bc, m_paint);
		}
        canvas.drawBitmap(m_bgBitmap, 0.0f, 0.0f,m_paint);

        drawValueText(canvas, m_paint);

        // Read on every frame with a default of true, so toggling the setting takes effect on the
        // next redraw.
        if(SettingsManager.getBoolean(
				"settings_gui_enable_pointer_peaks", true)){
        	drawMinPointer(canvas);
        	drawMaxPointer(canvas);
        }
    	drawPointer(canvas, m_value, m_theme.PointerColor, m_pointerRadius, m_paint);
        drawGaugeCover(canvas, m_paint);
    }

   

	/**
	 * Positions the title at TitlePos percent of the inner radius along TitleAngle, with sine for
	 * x and cosine for y, so angle 0 lies straight below the center. Example: angle 0, pos 50 and
	 * inner 88.2 center the text 44.1 px below the center.
	 */
	private void drawTitleText(Canvas canvas, Paint paint) {
		if (m_fontSize == 0) {
			return;
		}
		final String title;
		// A non-empty custom title overrides the description's own title.
		if (m_gd.CustomSymbolTitle.length() > 0) {
			title = m_gd.CustomSymbolTitle; // if set on android gui
		} else {
			title = m_gd.title;
		}
		double titleAngle = Math.toRadians(m_gd.TitleAngle);
		final float titlePos = m_gd.TitlePos / (float) 100; // 0..1
		paint.setColor(m_theme.TitleColor);
		final int spaceIdx = title.indexOf(' ');
		paint.setTextSize(m_fontSize);
		if (spaceIdx == -1) {
			paint.getTextBounds(title, 0, title.length(), m_tempBounds);
			float tx = (float) (m_centerPoint.x
					+ m_gaugeInnerRadius * Math.sin(titleAngle) * titlePos)
					- m_tempBounds.width() / 2;
			float ty = (float) (m_centerPoint.y
					+ m_gaugeInnerRadius * Math.cos(titleAngle) * titlePos);
			canvas.drawText(title, tx, ty, paint);
		} else {
			// two lines, split at the first space
			float origTextSize = paint.getTextSize();
			final float lineTextSize = m_fontSize * 0.9f;
			paint.setTextSize(lineTextSize);
			final String line1 = title.substring(0, spaceIdx);
			final String line2 = title.substring(spaceIdx + 1);
			paint.getTextBounds(line1, 0, line1.length(), m_tempBounds);
			float tx1 = (float) (m_centerPoint.x
					+ m_gaugeInnerRadius * Math.sin(titleAngle) * titlePos)
					- m_tempBounds.width() / 2;
			float ty1 = (float) (m_centerPoint.y
					+ m_gaugeInnerRadius * Math.cos(titleAngle) * titlePos)
					+ m_tempBounds.height() / 2 - lineTextSize / 2;
			canvas.drawText(line1, tx1, ty1, paint);

			paint.getTextBounds(line2, 0, line2.length(), m_tempBounds);
			float tx2 = (float) (m_centerPoint.x
					+ m_gaugeInnerRadius * Math.sin(titleAngle) * titlePos)
					- m_tempBounds.width() / 2;
			float ty2 = (float) (m_centerPoint.y
					+ m_gaugeInnerRadius * Math.cos(titleAngle) * titlePos)
					+ m_tempBounds.height() / 2
					+ lineTextSize / 2;
			canvas.drawText(line2, tx2, ty2, paint);
			// Restores the size only in this branch; the single-line branch leaves m_fontSize set.
			paint.setTextSize(origTextSize);
		}
	}

    private void drawGauge(Canvas canvas, Paint paint)
    {
        drawGaugeFrame(canvas, paint);
        drawColoredArea(canvas, paint);
        drawTickMarks(canvas, paint);
    }

    /**
     * Paints the outer disc with a top-left to bottom-right gradient, then a smaller disc with the
     * reversed gradient, then the inner background; the danger color, when active, overpaints the
     * inner disc.
     */
    private void drawGaugeFrame(Canvas canvas, Paint paint)
    {
        paint.setShader(new LinearGradient(  0.0f,   0.0f, m_width, m_height, 
        									 m_theme.BorderBeginColor, 
        									 m_theme.BorderEndColor, 
        									 Shader.TileMode.CLAMP));
        canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeOuterRadius,
                paint);
        paint.setShader(new LinearGradient(  0.0f,   0.0f, m_width, m_height, 
									m_theme.BorderEndColor, 
									m_theme.BorderBeginColor, 
									Shader.TileMode.CLAMP));
        canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeMiddleRadius,
                paint);
        paint.setShader(null);
        paint.setColor(m_theme.BackgroundColor);
        canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeInnerRadius,
                paint);
      
        
        if(m_WithinBgColoredAreaDanger) {
        	//DrawWarning Bg
        	paint.setColor(m_theme.getBgColoredAreaDangerColor());
        	canvas.drawCircle(m_centerPoint.x, m_centerPoint.y, m_gaugeInnerRadius,
                    paint);
        }
    }
    /**
     * Matches only areas named "bg danger", with inclusive bounds, and returns at the first hit; a
     * NaN value never matches.
     */
    private boolean checkWithinBgColoredAreaDanger() { // => shows also warning background of symbol
	    for (int i = 0; i < m_gd.ColoredAreas.size(); i++) {
	        ColoredArea coloredArea = m_gd.ColoredAreas.get(i);
	        if (coloredArea.colorname.equals("bg danger")){
	        	if(!Double.isNaN(m_value) && m_value>=coloredArea.minvalue && m_value<=coloredArea.maxvalue){
	        		return true;
	        	}
	        }
	    }
	    return false;
    }
    /**
     * Draws each area as an arc stroked along the midline between the tick radii, with a stroke as
     * wide as the tick band. The arc starts at startAngle + (min - lo) * scale. Example in
     * degrees: lo 0, hi 100, start 135 and span 270 turn area 80..100 into a start of 351 and a
     * sweep of 54.
     */
    private void drawColoredArea(Canvas canvas, Paint paint)
    {
        double r = m_tickInnerRadius
                + (m_tickOuterRadius - m_tickInnerRadius) / 2.0;
        float hi = m_gd.hi;
        float lo = m_gd.lo;
        double startAngle = m_gd.GetStartAngleRad();
        double gaugeAngle = m_gd.GetGaugeAngleRad();
        double scale = gaugeAngle / (hi - lo);
        double startAngleWithOffset = (lo * scale);

        float origWidth = paint.getStrokeWidth();
        Paint.Style savedStyle = paint.getStyle();

        paint.setStrokeWidth(m_tickOuterRadius - m_tickInnerRadius);
        paint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < m_gd.ColoredAreas.size(); i++)
        {
            ColoredArea coloredArea = m_gd.ColoredAreas.get(i);
            //is inside gauge bounds
            if (m_theme.ColorSymbols.containsKey(coloredArea.colorname)
                    && !(coloredArea.minvalue > coloredArea.maxvalue)
                    && !(coloredArea.minvalue < lo)
                    && !(coloredArea.maxvalue > hi)
                    && !(coloredArea.minvalue == coloredArea.maxvalue))
            {

                double a1 = (coloredArea.minvalue * scale) + startAngle
                        - startAngleWithOffset;
                double a2 = (coloredArea.maxvalue - coloredArea.minvalue)
                        * ((gaugeAngle) / (hi - lo));
                paint.setColor(m_theme.ColorSymbols
                        .get(coloredArea.colorname));

                RectF rect = new RectF((float) (m_centerPoint.x - r),
                		(float) (m_centerPoint.y - r),
                		(float) (m_centerPoint.x + r),
                		(float) (m_centerPoint.y + r));

                Path p=new Path();
                // Path.addArc takes degrees, so the radian angles are converted; positive sweeps
                // run clockwise on screen.
                p.addArc(rect, (float)(Math.toDegrees(a1)), (float)(Math.toDegrees(a2)));
                canvas.drawPath(p, paint);
            }
        }
        paint.setStyle(savedStyle);
        paint.setStrokeWidth(origWidth);

    }

    /**
     * Draws GetTotalDivisions()+1 ticks so both ends of the arc get one. Every MinorDiv-th tick,
     * counted from the start, is 3 px wide. Example: 20 divisions with MinorDiv 5 give 21 ticks,
     * with 0, 5, 10, 15 and 20 thick; MinorDiv 0 leaves all ticks thin.
     */
    private void drawTickMarks(Canvas canvas, Paint paint)
    {
        if (m_gd == null)
        {
            return;
        }
        int minorDiv = m_gd.MinorDiv;
        int totalDiv = m_gd.GetTotalDivisions();

        double startAngle = m_gd.GetStartAngleRad();
        double gaugeAngle = m_gd.GetGaugeAngleRad();
        double anglePerDiv = gaugeAngle / totalDiv;
        float origWidth = paint.getStrokeWidth();
        for (int i = 0; i < totalDiv + 1; i++)
        {
            double angle = i * anglePerDiv + startAngle;
            double x1 = (m_centerPoint.x + m_tickOuterRadius * Math.cos(angle));
            double y1 = (m_centerPoint.y + m_tickOuterRadius * Math.sin(angle));
            double x2 = (m_centerPoint.x + m_tickInnerRadius * Math.cos(angle));
            double y2 = (m_centerPoint.y + m_tickInnerRadius * Math.sin(angle));
            paint.setColor(m_theme.DivColor);

            // major ticks are drawn thicker
            if (minorDiv > 0 && i%minorDiv==0) {
                paint.setStrokeWidth(3);
			} else {
                paint.setStrokeWidth(origWidth);
			}
            canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2,
                    paint);
            
        }
        paint.setStrokeWidth(origWidth);

    }

    /**
     * Hub disc with the border gradient over its own bounds, plus a slightly smaller disc in the
     * midpoint color, so a thin gradient rim remains.
     */
    private void drawGaugeCover(Canvas canvas, Paint paint)
    {

		paint.setShader(new LinearGradient(
				(m_centerPoint.x - m_gaugeCoverOuterRadius),
				(m_centerPoint.y - m_gaugeCoverOuterRadius),
				(m_centerPoint.x + m_gaugeCoverOuterRadius),
				(m_centerPoint.y + m_gaugeCoverOuterRadius),
				m_theme.BorderBeginColor,
				m_theme.BorderEndColor,
				Shader.TileMode.CLAMP
				));

		canvas.drawCircle(m_centerPoint.x, m_centerPoint.y,
				m_gaugeCoverOuterRadius, paint);
		paint.setShader(null);
		paint.setColor(gradientHelper(m_theme.BorderBeginColor,
				m_theme.BorderEndColor, 0.5f));
		canvas.drawCircle(m_centerPoint.x, m_centerPoint.y,
				m_gaugeCoverInnerRadius, paint);
    }

    /**
     * Centers the text at ValuePos percent of the inner radius along ValueAngle, then applies
     * hysteresis to x.
     */
    private void drawValueText(Canvas canvas, Paint paint)
    {
        if (m_valueTextHeight==0)
        {
            return;
        }
        String v = getValueString();
        
        paint.setTextSize(m_valueTextHeight);
        paint.setTypeface(m_valueFont);
        paint.getTextBounds(v, 0, v.length(), m_tempBounds);
		if (m_th < 0) {
			m_th = m_tempBounds.height() / 2; // only at the 1st run (1 time) ->
												// in every deg is different
		}
         
        double triangleAngle = Math.toRadians(m_gd.ValueAngle);
        final double valuePos = m_gd.ValuePos / 100.0; // 0..1
        float px = (float) (m_centerPoint.x
				+ m_gaugeInnerRadius * Math.sin(triangleAngle) * valuePos
            - m_tempBounds.width() / 2);
		float py = (float) (m_centerPoint.y + m_gaugeInnerRadius
				* Math.cos(triangleAngle) * valuePos
				+ m_th);
		
        paint.setColor(m_theme.ValueColor);
        // Average character width of the text. Example: "12.3" 40 px wide gives 10, so the drawn x
        // only moves when the centered x shifts by more than 5 px, which stops sideways jitter as
        // glyph widths vary.
        float sidelength=m_tempBounds.width() * 1 / (float) v.length();
		// keep the previous x position unless it moved by more than half a character
        if(m_valueMinx>px+sidelength/2){
        	m_valueMinx=px;
        }else{
        	if(m_valueMinx<px-sidelength/2){
            	m_valueMinx=px;
        	}
        }
		canvas.drawText(v,  m_valueMinx, py, paint);
        
        // The paint is shared, so later drawing gets the default typeface instead of the value
        // font.
        paint.setTypeface(Typeface.DEFAULT);
    }


	/**
	 * Formats with the US locale, so the decimal separator is always a dot whatever the device
	 * locale.
	 */
	private String getValueString() {
		String v;
        if (Double.isNaN(m_value)) {
        	v = "N/A";
		} else {
			v = String.format(Locale.US, m_gd.numformat, m_value);
		}
		return v;
	}

    /**
     * Label i sits at i * span / MajorDiv, so MajorDiv + 1 labels reach from start to end; each is
     * centered on its point using its measured bounds. Heights of 1 px or less skip the labels.
     */
    private void drawGaugeNumbers(Canvas canvas, Paint paint)
    {
        if(m_tickTextHeight<=1) {
        	return;
        }
        
        int majorDiv = m_gd.MajorDiv;

        double startAngle = m_gd.GetStartAngleRad();
        double gaugeAngle = m_gd.GetGaugeAngleRad();
        double anglePerDiv = gaugeAngle / majorDiv;

        Vector<String> numbers = m_gd.GaugeNumbers;

        paint.setColor(m_theme.DivTextColor);
        paint.setTextSize(m_tickTextHeight);
        paint.setTypeface(Typeface.DEFAULT);
		for (int i = 0; i < numbers.size(); i++) {
			String numberText = numbers.get(i);
			double angle = i * anglePerDiv + startAngle;
			
			double cx = m_centerPoint.x + m_tickTextRadius * Math.cos(angle);
			double cy = m_centerPoint.y + m_tickTextRadius * Math.sin(angle);
			paint.getTextBounds(numberText, 0, numberText.length(), m_tempBounds);
			cx -= m_tempBounds.width() / 2;
			cy += m_tempBounds.height() / 2;
			canvas.drawText(numberText, (float)cx, (float)cy, paint);
		}
    }
    
    /**
     * A scale other than 1 is appended with %d, so unit "rpm" with scale 1000 reads "rpm x 1000";
     * placement follows UnitAngle and UnitPos like the title.
     */
    private void drawUnitText(Canvas canvas, Paint paint)
    {
        if (m_unitTextHeight==0)
        {
            return;
        }
        
        String txt=m_gd.unit;
        if(m_gd.scale!=1){
        	txt=txt+String.format(Locale.US, " x %d", m_gd.scale) ;
        }
        
        
        paint.setColor(m_theme.SuffixColor);
        paint.setTextSize(m_unitTextHeight);
        paint.setTypeface(Typeface.DEFAULT);
        
        paint.getTextBounds(txt, 0, txt.length(), m_tempBounds);
        
        double triangleAngle = Math.toRadians(m_gd.UnitAngle);
        final double unitPos=m_gd.UnitPos/100.0;//0..1
        final float ux = (float) (m_centerPoint.x + m_gaugeInnerRadius * Math.sin(triangleAngle) * unitPos
                - m_tempBounds.width() / 2);
        final float uy = (float) (m_centerPoint.y + m_gaugeInnerRadius * Math.cos(triangleAngle) * unitPos
                + m_tempBounds.height() / 2);
        canvas.drawText(txt, ux, uy, paint);
    }

    
    private void drawMinPointer(Canvas canvas)
    {
        drawPointer(canvas, m_valueMin, m_theme.getMinMaxPointerColor(), m_pointerRadius, m_paint);
    }
    

    private void drawMaxPointer(Canvas canvas)
    {
        drawPointer(canvas, m_valueMax, m_theme.getMinMaxPointerColor(), m_pointerRadius, m_paint);
    }
    

    /**
     * Fills the triangle from calculatePointerCoords, then restores the shared paint's style so
     * later strokes are unaffected; NaN values draw nothing.
     */
    private void drawPointer(Canvas canvas, double value, int peakColor, double radius, Paint p)
    {
        if (Double.isNaN(value))
        {
            return;
        }
        Path pp=new Path();
        
        calculatePointerCoords(value, radius, pp);
    	p.setColor(peakColor);
    	
    	//save current paint style
    	Paint.Style s=p.getStyle();
    	p.setStyle(Paint.Style.FILL);
        canvas.drawPath(pp, p);
        
        //avoid to affect subsequent drawings
        p.setStyle(s);

    }
    
    
    /**
     * Clamps the value to lo..hi so the pointer stops at the arc ends. It then builds a triangle
     * with its tip on the outer tick radius and a base of two points w from the center,
     * perpendicular to the pointer. Example: lo 0, hi 100, value 50, start 135° and span 270° give
     * 270°, straight up on screen.
     */
    private void calculatePointerCoords(double value, double w,
            Path tempPath)
    {
        if (value > m_gd.hi) {
        	 value = m_gd.hi;
		}
        if (value < m_gd.lo) {
        	 value = m_gd.lo;
		}
        
        double startAngle = m_gd.GetStartAngleRad();
        double gaugeAngle = m_gd.GetGaugeAngleRad();
        double angleToDraw = (gaugeAngle / ((double) m_gd.hi - m_gd.lo)) * (value - m_gd.lo) + startAngle;
        
        float x1 = (float)(m_centerPoint.x + m_tickOuterRadius * Math.cos(angleToDraw));
        float y1 = (float)(m_centerPoint.y + m_tickOuterRadius * Math.sin(angleToDraw));
        
        tempPath.moveTo(x1, y1);
        
        float x2 = (float)(m_centerPoint.x + w * Math.cos(angleToDraw + Math.PI / 2.0));
        float y2 = (float)(m_centerPoint.y + w * Math.sin(angleToDraw + Math.PI / 2.0));
        
        tempPath.lineTo(x2, y2);
        
        float x3 = (float)(m_centerPoint.x + w * Math.cos(angleToDraw - Math.PI / 2.0));
        float y3 = (float)(m_centerPoint.y + w * Math.sin(angleToDraw - Math.PI / 2.0));
        
        tempPath.lineTo(x3, y3);
        tempPath.lineTo(x1, y1);
        
    }
    
    /**
     * Interpolates each ARGB channel linearly and truncates the result. Example: red 200 and 100
     * at 0.5 give 150.
     */
    private int gradientHelper(int c1, int c2, float fr) {
		int red1 = Color.red(c1);
		int green1 = Color.green(c1);
		int blue1 = Color.blue(c1);
		int alpha1 = Color.alpha(c1);

		int red2 = Color.red(c2);
		int green2 = Color.green(c2);
		int blue2 = Color.blue(c2);
		int alpha2 = Color.alpha(c2);

		int red = (int) (red1 + ((red2 - red1) * fr));
		int blue = (int) (blue1 + ((blue2 - blue1) * fr));
		int green = (int) (green1 + ((green2 - green1) * fr));
		int alpha = (int) (alpha1 + ((alpha2 - alpha1) * fr));
		return Color.argb(alpha, red, green, blue);

	}
	
	public boolean isMovable() {
		return mIsMovable;
	}

	public void setMovable(boolean value) {
		mIsMovable = value;

	}
	public GaugeBase.GaugeType getType() {
        return GaugeType.GAUGE_REGULAR;
    }

    /**
     * Collapses both peaks onto the current value; if that is NaN, the peak pointers vanish until
     * the next update.
     */
    public void resetPeakValues()
    {
        m_valueMin=m_valueMax=m_value;
        invalidate();
    }

	@Override
	public boolean canFontSizeChanged() {
		return true; //it is VemsGaugeRound
	}
	@Override
	public boolean canSizeChanged() {
		return true; //it is VemsGaugeRound
	}
	@Override
	public boolean canSymbolChanged() {
		return true; //it is VemsGaugeRound
	}
	@Override
	public boolean isThemeable(){
		return true;//it is VemsGaugeRound
	}
}
