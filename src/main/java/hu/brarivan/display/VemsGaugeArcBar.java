/*
 * Draws an arc-shaped bar gauge as a custom View: a reading is clamped to the descriptor's lo..hi
 * range and mapped to a fill level, and onDraw copies in the pre-rendered bitmap for that level,
 * then draws the value text on top. SegmentInit and CreateSegments set the segment angles,
 * CalcSegments turns them into pixel corners, and CalculateColors assigns theme colours per
 * segment. CreateBmpStates then bakes numbers, tick marks and segments into one bitmap per level.
 * recalcSizes runs these steps in the needed order and must run before the first draw, because
 * onDraw reads m_bmpValues.
 */
package hu.brarivan.display;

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
import android.util.Log;
import android.view.View;

import java.util.Vector;

public class VemsGaugeArcBar extends View implements AimViewer {

	private int m_InnerRadius;
	private Point m_InnerCenter;
	private int m_StartAngle;
	private int m_EndAngle;
	private    double AlphaInc;
	private GaugeDescMgr m_gdMgr;
	private GaugeDescr m_gd;
	private String m_descrName;
	private Vector<VemsGaugeArcBarSegment> m_segments;
	/**
	 * m_value keeps the raw reading for the text and is NaN until the first update; m_CurrValue is
	 * the same reading clamped to lo..hi and drives the bar.
	 */
	private double m_value, m_CurrValue;
	private ThemeBase m_theme;
	private Paint m_paint;
	private Vector<Bitmap> m_bmpValues;
	/**
	 * m_idxValue indexes m_bmpValues; m_idxPrevValue lets UpdateBarValue skip invalidate while the
	 * level stays the same.
	 */
	private int m_idxValue, m_idxPrevValue;
	private String m_symbolName;
	private Point DigitalValueCenter;
	private int m_width, m_height;
	/**
	 * Segment count: SegmentInit sets it to 53 to compute the angle step, then CreateSegments
	 * replaces it with the number of segments actually built.
	 */
	private int SEGSUM;
	private int m_oldW = -1;
	private int m_oldH = -1;
	private int m_shownOnScreen;


	public VemsGaugeArcBar(Context context, Rect s,
			String symbolName, GaugeDescMgr gdm,
			String gd_name)
	{
		super(context);
		m_symbolName = symbolName;
		m_gdMgr = gdm;
		m_descrName = gd_name;
		m_segments = new Vector<VemsGaugeArcBarSegment>();
		m_InnerCenter = new Point();
		m_width = s.width();
		m_height = s.height();
		DigitalValueCenter = new Point();
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_bmpValues = new Vector<Bitmap>();
		m_value = Double.NaN;

		// init loads the descriptor and builds the segment angles, but the level bitmaps stay
		// empty until recalcSizes runs from onMeasure, refresh, setGaugeDescr or setSymbol.
		init();
	}



	public int getShownOnScreen()
	{
		return m_shownOnScreen;
	}
	public void setShownOnScreen(int ShownOnScreen)
	{
		m_shownOnScreen = ShownOnScreen;
	}


	/**
	 * Frees the level bitmaps; onDraw reads m_bmpValues, so recalcSizes must rebuild them before
	 * the view draws again.
	 */
	public void onClean()
	{
		// Recycle each bitmap from the heap
		for (int i=m_bmpValues.size()-1; i>=0; i--)
		{
			m_bmpValues.get(i).recycle();
		}

		Log.i("ARCBAR","Clean");
		//recycle the master vector
		m_bmpValues.clear();
		//Call GC request
		System.gc();

	}


	/**
	 * A NaN input fails both comparisons and stays NaN in m_CurrValue; the int cast in
	 * UpdateBarValue turns it into level 0, while the text shows N/A.
	 */
	public void update(double value)
	{
		m_CurrValue = value;
		m_value = value;

		if (value > m_gd.hi)
			m_CurrValue = m_gd.hi;

		if (value < m_gd.lo)
			m_CurrValue = m_gd.lo;

		UpdateBarValue();
	}

	public String getSymbolName()
	{
		return m_symbolName;
	}

	public void setTheme(ThemeBase t)
	{
		m_theme = t;
		invalidate();
	}

	/**
	 * SegmentInit replaces the segment objects, so it has to come before recalcSizes, which
	 * colours and renders the new ones.
	 */
	public void setGaugeDescr(String gd_name)
	{
		m_descrName = gd_name;
		m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);
		m_idxValue = 0;
		m_idxPrevValue = 0;

		SegmentInit();
		recalcSizes();
		invalidate();
	}

	public String getGaugeDescr()
	{
		return m_descrName;
	}

	public void setSymbol(String symbolName)
	{
		m_symbolName = symbolName;
		// init also resets the theme to ThemeGold, so a theme set earlier through setTheme is
		// replaced.
		init();
		recalcSizes();
		invalidate();
	}

	private void init()
	{
		m_CurrValue = 0;
		m_value = Double.NaN;
		//Default theme
		m_theme = new ThemeGold();

		//Default descr
		m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);

		// Angles are in degrees, counter-clockwise from the positive x axis, so 65 lies right of
		// vertical and 118 left of it.
		m_StartAngle = 118;
		m_EndAngle = 65;
		m_idxValue = 0;
		m_idxPrevValue = 0;
		SegmentInit();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Every measure pass reruns recalcSizes and so re-renders all level bitmaps.
		setMeasuredDimension(m_width, m_height);
		recalcSizes();

	}

	public void refresh(int w, int h, ThemeBase TH)
	{
		m_width = w;
		m_height = h;
		m_theme = TH;
		recalcSizes();
	}

	/**
	 * Colours are set before the bitmaps because CreateBmpStates bakes them in, and CalcSegments
	 * must place the corners it draws; onDraw replaces the text size set here.
	 */
	private void recalcSizes()
	{

		DigitalValueCenter.x = m_width / 2;
		DigitalValueCenter.y = m_height - 5;
		m_paint.setTextSize(m_width / 10.6f);
		CalculateColors();
		CalcSegments();
		invalidate();
		CreateBmpStates();

	}
	/**
	 * Paints numbers and ticks onto the given canvas, while each loop pass draws segment shapes
	 * into a fresh bitmap of its own rather than onto that canvas.
	 */
	private void DrawBitmap(Canvas canvas)
	{
		final int trBlack = Color.argb(0, 0, 0, 0);
		Path path;
		canvas.drawColor(trBlack);
		PaintGaugeNumbers(canvas);
		PaintTickMarks(canvas);
		Bitmap bmp;
		Canvas c2;


		for (int s = m_segments.size() - 1; s >= 0; s--)
		{

			bmp = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
			c2 = new Canvas(bmp);
			c2.drawColor(trBlack);
			if (s == m_segments.size() - 1)
			{
				for (int a = 0; a < m_segments.size(); a++)
				{
					{
						m_paint.setColor(m_segments.get(a).GetColor(false));
						path = new Path();
						Vector<PointF> pts = m_segments.get(a).GetCoords();
						path.moveTo(pts.get(0).x, pts.get(0).y);
						for (int p = 1; p < 4; p++)
							path.lineTo(pts.get(p).x, pts.get(p).y);
						path.lineTo(pts.get(0).x, pts.get(0).y);
						c2.drawPath(path, m_paint);
					}
				}
			}
			else
			{
				{
					m_paint.setColor(m_segments.get(s).GetColor(true));
					Vector<PointF> pts = m_segments.get(s).GetCoords();
					path = new Path();
					path.moveTo(pts.get(0).x, pts.get(0).y);
					for (int p = 1; p < 4; p++)
						path.lineTo(pts.get(p).x, pts.get(p).y);
					path.lineTo(pts.get(0).x, pts.get(0).y);
					c2.drawPath(path, m_paint);
				}
			}

		}


	}


	@Override
	protected void onDraw(Canvas canvas)
	{

			canvas.drawColor(Color.argb(0, 0, 0, 0));
			// The bitmap for the current level already holds numbers, ticks and segments, so only
			// the value text is drawn live.
			Bitmap bmp = m_bmpValues.get(m_idxValue);

			canvas.drawBitmap(bmp, 0, 0, m_paint);

			String valStr;
			if (Double.isNaN(m_value)) valStr = "N/A";
			else
				valStr = String.format(m_gd.numformat, m_value);
			Rect r = new Rect();
			m_paint.setTextSize(m_height / 4.0f);
			m_paint.getTextBounds(valStr, 0, valStr.length(), r);
			m_paint.setColor(m_theme.ValueColor);
			float x = (m_width / 2) - (r.width() / 2);
			// y is the text baseline, set one text height above the bottom edge.
			float y = m_height - r.height();
			canvas.drawText(valStr, x, y, m_paint);

	}


	/**
	 * If hi equals the span's low end, the quotient is infinite or NaN, and the cast plus the
	 * clamps turn it into the last index or 0.
	 */
	private void UpdateBarValue()
	{
		// szegmensek szama m_Segments.size()
		double tmp = m_gd.lo;
		if (tmp < 0) tmp = 0;
		// For example, lo=0, hi=100, value 50 gives (int)(53*0.5) = 26, and so does lo=50, hi=100,
		// value 75. A negative lo is treated as 0 for the span.
		m_idxValue = (int) ((SEGSUM) * ((m_CurrValue - tmp) / (m_gd.hi - tmp)));
	    // A value equal to hi gives SEGSUM, one past the last bitmap, hence the clamp.
	    if (m_idxValue >= SEGSUM) m_idxValue = SEGSUM - 1;
		if (m_idxValue < 0) m_idxValue = 0;

		if (m_idxValue != m_idxPrevValue)
		{
			m_idxPrevValue = m_idxValue;
			invalidate();
		}
	}

	/**
	 * Segments are built at ascending angles, so index 0 sits at m_EndAngle on the right; with 65,
	 * 118 and a 1-degree step this makes 53 segments at 65..117.
	 */
	private void CreateSegments()
	{
		m_segments.clear();
		double alpha = m_EndAngle;
		while (alpha < m_StartAngle)
		{
			VemsGaugeArcBarSegment segment = new VemsGaugeArcBarSegment(alpha);
			segment.m_startAlpha = m_StartAngle;
			segment.m_endAlpha = m_EndAngle;
			m_segments.add(segment);
			alpha += AlphaInc;
		}
		SEGSUM = m_segments.size();

	}

	private void SegmentInit()
	{
		SEGSUM = 53;
		// (118 - 65) / 53 gives exactly 1 degree per segment.
		AlphaInc = (double)(m_StartAngle - m_EndAngle) / (double)SEGSUM;
		CreateSegments();
	}

	private void CalcSegments()
	{
		final int width = m_width;
		final double MinSegmentHeight = 2.6;
		final double dsum = SEGSUM;
		final double border = 0.8;

		// Each segment covers 80% of its angular step, which leaves a gap before the next one.
		final double l_segmentWidthDeg = AlphaInc * border;
		double l_segmentHeightPix = m_height / 2.37;
		// The height is cut before each use, so segment 0 is slightly under m_height/2.37 and the
		// last segment comes out at 2.6 px.
		final double SegmentHeightReducer = (l_segmentHeightPix - MinSegmentHeight) / dsum;

		// The circle's radius is the view width and its centre lies 1.1 widths down, below the
		// view, so only its top strip shows; at 90 degrees the inner edge is 0.1 widths from the
		// top.
		m_InnerRadius = width;
		m_InnerCenter.x = width / 2;
		m_InnerCenter.y = (int) (width * 1.1);
		for (int a = 0; a < m_segments.size(); a++)
		{
			l_segmentHeightPix -= SegmentHeightReducer;
			VemsGaugeArcBarSegment segment = m_segments.get(a);
			segment.CalculatePoints(m_InnerCenter, m_InnerRadius, l_segmentHeightPix, l_segmentWidthDeg);
		}
	}

	private void CalculateColors()
	{
		if (m_segments.size() == 0) return;
		final int max = m_segments.size() - 1;

		for (int b = 0; b <= max; b++)
		{
			// Every segment first gets the normal and inactive colours, so each area below
			// overrides only its own range.
			m_segments.get(b).SetActiveColor(m_theme.ColorSymbols.get("normal"));
			m_segments.get(b).SetInActiveColor(m_theme.ColorSymbols.get("inactive"));
		}

		for (int i = 0; i < m_gd.ColoredAreas.size(); i++)
		{
			ColoredArea ca = m_gd.ColoredAreas.get(i);
			// Areas that start below zero are skipped.
			if (ca.minvalue < 0) continue;
			if (m_theme.ColorSymbols.containsKey(ca.colorname))
			{
				// Maps value to fill index, for example lo=0, hi=100, 80..100 → 42..53; a negative lo
				// counts as 0, as in UpdateBarValue. Later areas skip their first index so shared
				// boundaries keep the previous area's colour.
				double lo = Math.max(m_gd.lo, 0);
				int minColorIdx = (int) (((ca.minvalue - lo) / (m_gd.hi - lo)) * (max + 1));
				int maxColorIdx = (int) (((ca.maxvalue - lo) / (m_gd.hi - lo)) * (max + 1));
				if (i > 0) minColorIdx++;

				for (int a = minColorIdx; a <= maxColorIdx; a++)
				{
					// The fill runs from the highest segment index downward, so index a maps to
					// segment max-a; with 53 segments, 42..53 colours segments 10 down to 0, and
					// 53 gives -1, which is dropped.
					int t = (max - a);
					if ((t >= 0) && (t <= max))
					{
						m_segments.get(t).SetActiveColor(m_theme.ColorSymbols.get(ca.colorname));
					}

				}
			}
		}
	}

	/**
	 * Produces one bitmap per level: index 0 shows every segment inactive over the numbers and
	 * ticks, and each later index copies the one before and paints one more segment active, so
	 * index k has segments SEGSUM-2 down to SEGSUM-1-k active.
	 */
	private void CreateBmpStates()
	{
		final Bitmap backBmp = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_4444);
		final Canvas canvas = new Canvas(backBmp);
		final int trBlack = Color.argb(0, 0, 0, 0);
		canvas.drawColor(trBlack);
		PaintGaugeNumbers(canvas);
		PaintTickMarks(canvas);
		Bitmap b;
		// The old set is recycled before rebuilding, because recalcSizes may run on every measure
		// pass.
		for (int i=0; i<m_bmpValues.size(); i++) {
			b = m_bmpValues.get(i);
			b.recycle();
		}
		m_bmpValues.clear();
		System.gc();

		int h = 0;
		for (int s = m_segments.size() - 1; s >= 0; s--)
		{
			// Init the bitmap
			Bitmap bmp = Bitmap.createBitmap(m_width, m_height,
					Bitmap.Config.ARGB_4444);

			Canvas c2 = new Canvas(bmp);
			c2.drawColor(trBlack);

			if (s == m_segments.size() - 1)
			{
				c2.drawBitmap(backBmp, 0, 0, m_paint);
				for (int a = 0; a < m_segments.size(); a++)
				{
						m_paint.setColor(m_segments.get(a)
								.GetColor(false));
						Path path = new Path();
						Vector<PointF> pts = m_segments.get(a)
								.GetCoords();
						path.moveTo(pts.get(0).x, pts.get(0).y);
						for (int p = 1; p < 4; p++)
							path.lineTo(pts.get(p).x, pts.get(p).y);
						path.lineTo(pts.get(0).x, pts.get(0).y);
						c2.drawPath(path, m_paint);
				}
			}
			else
			{
				// h-1 is the bitmap added in the previous pass; h is at least 1 here because the
				// first pass takes the other branch.
				c2.drawBitmap(m_bmpValues.get(h-1), 0, 0, m_paint);

				{

					m_paint.setColor(m_segments.get(s)
							.GetColor(true));
					Vector<PointF> pts = m_segments.get(s)
							.GetCoords();
					Path path = new Path();
					path.moveTo(pts.get(0).x, pts.get(0).y);
					for (int p = 1; p < 4; p++)
						path.lineTo(pts.get(p).x, pts.get(p).y);
					path.lineTo(pts.get(0).x, pts.get(0).y);
					c2.drawPath(path, m_paint);
				}
			}

			m_bmpValues.add(bmp);
			h++;
		}
	}

	/**
	 * Labels run from m_StartAngle toward m_EndAngle in steps of span/MajorDiv; MajorDiv 4 puts
	 * five labels at 118, 104.75, 91.5, 78.25 and 65 degrees. A negative label is not drawn and
	 * lowers the divisor by one, so the rest spread over the whole arc.
	 */
	private void PaintGaugeNumbers(Canvas canvas)
	{
		int tx, ty;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(m_width / 25.0f);
		p.setColor(m_theme.DivTextColor);
		float alpha = m_StartAngle;
		float dMDbuff = m_gd.MajorDiv;
		// Labels sit at 96% of the inner radius, just inside the segments.
		float trad = m_InnerRadius * 0.96f;
		for (int i = 0; i < m_gd.GaugeNumbers.size(); i++)
		{
			String number = m_gd.GaugeNumbers.get(i);
			if (Float.parseFloat(number) < 0)
				dMDbuff -= 1;
			else
			{
				Rect r = new Rect();
				p.getTextBounds(number, 0, number.length(), r);
				int offsetx = r.width() / 2;
				int offsety = r.height() / 2;
				tx = (int) (m_InnerCenter.x + (trad * Math.cos(Math.toRadians(alpha))) - offsetx);
				// Screen y grows downward, hence the minus on sin; the baseline is pushed down by
				// the text height.
				ty = (int) (m_InnerCenter.y - (trad * Math.sin(Math.toRadians(alpha))) + offsety * 2);

				canvas.drawText(number, tx, ty, p);
				alpha -= (m_StartAngle - m_EndAngle) / dMDbuff;
			}
		}
	}

	private void PaintTickMarks(Canvas canvas)
	{
		final float TickMarksHeight = m_width / 100.0f;
		float r = m_InnerRadius - (TickMarksHeight * 0.9f);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.GREEN);
		final double startrad = Math.toDegrees(Math.toRadians(m_EndAngle) + 3.09);
	    final double deltarad = m_StartAngle - m_EndAngle;
		Path path = new Path();
		RectF f = new RectF(m_InnerCenter.x - r, m_InnerCenter.y - r,
				m_InnerCenter.x + r, m_InnerCenter.y + r);
		// addArc measures degrees clockwise with y pointing down; the sweep equals the gauge span.
		path.addArc(f, (float) startrad, (float) deltarad);
		p.setStrokeWidth(1.5f);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, p);
		final double dMD = m_gd.MajorDiv;

		// Draws MajorDiv+1 ticks from m_EndAngle to m_StartAngle at the label angles, each
		// reaching inward from r by TickMarksHeight.
		for (int b = 0; b <= dMD; b++)
		{
			final double angle = m_EndAngle + b * ((double) (m_StartAngle - m_EndAngle) / dMD);
			final PointF p1 = CircPoint(angle, r - TickMarksHeight, m_InnerCenter);
			final PointF p2 = CircPoint(angle, r, m_InnerCenter);
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
		}

	}

	/**
	 * Converts a polar angle in degrees to screen coordinates, subtracting for y because screen y
	 * grows downward.
	 */
	private PointF CircPoint(double alpha, double radius, Point center)
	{
		PointF p = new PointF();
		p.x = center.x + (float) (Math.cos(Math.toRadians(alpha)) * radius);
		p.y = center.y - (float) (Math.sin(Math.toRadians(alpha)) * radius);
		return p;
	}

}
