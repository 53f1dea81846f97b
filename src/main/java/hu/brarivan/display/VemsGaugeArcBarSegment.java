/*
 * Holds one cell of the arc bar: its angle, the four screen corners that CalculatePoints computes,
 * a bounding box, and its active and inactive colours. VemsGaugeArcBar reads these through
 * GetCoords and GetColor when it renders the level bitmaps.
 */
package hu.brarivan.display;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.Vector;

public class VemsGaugeArcBarSegment
{
	private Vector<PointF> m_coords;
	public int m_xMin, m_xMax, m_yMin, m_yMax;
	public double m_endAlpha, m_startAlpha;
	public double m_alpha;
	private double m_lineWidth;
	private int m_activeColor;
	private int m_inactiveColor;
	private int m_prevActiveColor;
	public boolean m_refreshable;

	VemsGaugeArcBarSegment(double alpha)
	{
		m_alpha = alpha;
		m_refreshable = true;
		// The min fields start at Integer.MAX_VALUE and the max fields at 0, so the first point
		// sets them; CalculatePoints never resets them, so repeated calls widen the box to cover
		// every earlier position.
		m_xMin = Integer.MAX_VALUE;
		m_xMax = 0;
		m_yMin = Integer.MAX_VALUE;
		m_yMax = 0;
		m_endAlpha = 0;
		m_startAlpha = 0;
		m_coords = new Vector<PointF>();
		m_prevActiveColor = 0;
		m_inactiveColor = 0;
		m_activeColor = 0;
	}


    /**
     * m_startAlpha and m_endAlpha must be set and differ before this call, or outerEdgeScale divides
     * by zero. Corners a, b, c, d go around the cell: inner, outer, then trailing outer and inner.
     */
    void CalculatePoints(Point InnerCenter, double InnerRadius, double SegmentHeightPix, double SegmentWidthDeg)
    {
    	m_coords.clear();
    	// outer edge scale: grows from 0.95 to 0.99 across the arc
    	double outerEdgeScale = 0.95 + 0.04 * ((m_startAlpha - m_alpha) / (m_startAlpha - m_endAlpha));
    	
    	
        PointF a = new PointF();
        PointF b = new PointF();
        PointF c = new PointF();
        PointF d = new PointF();
        a.x = (float) (InnerCenter.x + Math.cos(Math.toRadians(m_alpha)) * InnerRadius);
        a.y = (float) (InnerCenter.y - Math.sin(Math.toRadians(m_alpha)) * InnerRadius);

        b.x = (float) (InnerCenter.x + ((InnerRadius + SegmentHeightPix)* Math.cos(Math.toRadians(m_alpha))));
        b.y = (float) (InnerCenter.y - ((InnerRadius + SegmentHeightPix) * Math.sin(Math.toRadians(m_alpha))));

        // Only corner c uses the scale, so the outer edge slopes: halfway between 118 and 65 the
        // scale is 0.97, and c sits 3% of the height nearer the centre than b.
        c.x = (float) (InnerCenter.x + ((SegmentHeightPix*outerEdgeScale + InnerRadius)* Math.cos(Math.toRadians(m_alpha + SegmentWidthDeg))));
        c.y = (float) (InnerCenter.y - ((SegmentHeightPix*outerEdgeScale + InnerRadius) * Math.sin(Math.toRadians(m_alpha + SegmentWidthDeg))));

        d.x = (float) (InnerCenter.x + Math.cos(Math.toRadians(m_alpha + SegmentWidthDeg)) * InnerRadius);
        d.y = (float) (InnerCenter.y - Math.sin(Math.toRadians(m_alpha + SegmentWidthDeg)) * InnerRadius);
        

        
        m_coords.add(a);
        m_coords.add(b);
        m_coords.add(c);
        m_coords.add(d);


        for (int i = 0; i < 4; i++)
        {
            PointF p = m_coords.get(i);
            if (m_xMin > p.x) m_xMin = (int) p.x;
            if (m_xMax < p.x) m_xMax = (int) p.x;
            if (m_yMin > p.y) m_yMin = (int) p.y;
            if (m_yMax < p.y) m_yMax = (int) p.y;
        }
		
        // Arc length of the segment's angular width on the inner circle; a radius of 400 and 0.8
        // degrees gives about 5.59 px.
        m_lineWidth = (2.0 * InnerRadius * Math.PI / 360) * SegmentWidthDeg;        
    }

    void SetActiveColor(int color)
    {
        m_activeColor = color;
        // True only when the colour differs from the last one set; because VemsGaugeArcBar sets
        // the normal colour and then an area colour, segments inside a coloured area come out true
        // on every recolouring.
        m_refreshable = (m_prevActiveColor != m_activeColor);
        m_prevActiveColor = m_activeColor;
    }

    void SetInActiveColor(int color)
    {
        m_inactiveColor = color;
    }

    Vector<PointF> GetCoords()
    {
        return m_coords;
    }

    int GetColor(boolean active)
    {
        return active ? m_activeColor : m_inactiveColor;
    }

    double GetLineWidth()
    {
        return m_lineWidth;
    }


    boolean IsRefreshAble()
    {
        return m_refreshable;
    }

}
