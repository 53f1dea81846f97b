/*
 * Holds one gauge segment: its start angle, the four corners of its quad, its lit and unlit
 * colors, and a bounding box. The gauge sets the arc's start and end angles on each segment and
 * calls CalculatePoints for the geometry. It then reads the points and colors to paint.
 */
package hu.brarivan.display.android.widgets;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.Vector;

public class VemsGaugeArcBarSegment {
	private int m_activeColor;
	private int m_inactiveColor;
	private int m_prevActiveColor;
	private double m_lineWidth;
	private Vector<PointF> m_coords;
    public int m_xMin;
	public int m_xMax;
	public int m_yMin;
	public int m_yMax;
	public double m_startAlpha;
    public double m_endAlpha;
	public double m_alpha;
	public boolean m_refreshable;

	/**
	 * The bounds start inverted (min at Integer.MAX_VALUE, max at 0), so the first points computed
	 * set them.
	 */
	VemsGaugeArcBarSegment(double alpha) {
		m_alpha = alpha;
		m_refreshable = true;
		m_xMin = Integer.MAX_VALUE;
		m_xMax = 0;
		m_yMin = Integer.MAX_VALUE;
		m_yMax = 0;
        m_endAlpha = 0.0;
        m_startAlpha = 0.0;
		m_coords = new Vector<PointF>();
		m_prevActiveColor = 0;
		m_inactiveColor = 0;
		m_activeColor = 0;
	}
	
	/**
	 * p1 and p4 lie on the inner circle at alpha and alpha+width, and p2 lies outRad further out
	 * at alpha. p3 lies only 95%..99% of outRad out, so the outer edge slants. m_startAlpha must
	 * differ from m_endAlpha, or c divides by zero.
	 */
	void CalculatePoints(Point center, double inRad, double outRad, double width) {
        m_coords.clear();
        double outer = 0.95;
        // c is 0 at the start angle and 1 at the end. With 118 and 65, alpha 65 gives outRadC =
        // 0.99, and alpha 117 gives c ≈ 0.019 and outRadC ≈ 0.951.
        double c = (m_startAlpha - m_alpha) / (m_startAlpha - m_endAlpha);
        double outRadC = c * 0.04 + outer;
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        PointF p3 = new PointF();
        PointF p4 = new PointF();

        // pontok kiszámitása
        p1.x = (float) (center.x + inRad * Math.cos(Math.toRadians(m_alpha)));
        p1.y = (float) (center.y - inRad * Math.sin(Math.toRadians(m_alpha)));

        p2.x = (float) (center.x + (inRad + outRad) * Math.cos(Math.toRadians(m_alpha)));
        p2.y = (float) (center.y - (inRad + outRad) * Math.sin(Math.toRadians(m_alpha)));

        p3.x = (float) (center.x + (inRad + outRadC * outRad) * Math.cos(Math.toRadians(m_alpha + width)));
        p3.y = (float) (center.y - (inRad + outRadC * outRad) * Math.sin(Math.toRadians(m_alpha + width)));

        p4.x = (float) (center.x + inRad * Math.cos(Math.toRadians(m_alpha + width)));
        p4.y = (float) (center.y - inRad * Math.sin(Math.toRadians(m_alpha + width)));
        
        m_coords.add(p1);
		m_coords.add(p2);
		m_coords.add(p3);
		m_coords.add(p4);
		// az y tengely mentén irányt vált a koord. rendszer
		
		for (int i = 0; i < 4; i++) {
			PointF p = m_coords.get(i);
			if (m_xMin > p.x)
				m_xMin = (int) p.x;
			if (m_xMax < p.x)
				m_xMax = (int) p.x;
			if (m_yMin > p.y)
				m_yMin = (int) p.y;
			if (m_yMax < p.y)
				m_yMax = (int) p.y;
		}

		// Arc length of the inner edge: inRad 400 and width 0.8° give about 5.59.
		m_lineWidth = 2.0f * inRad * Math.PI / 360.0f * width;
	}
	
	void SetActiveColor(int newValue) {
		m_activeColor = newValue;
		// Refreshable only when the new active color differs from the last one set.
		m_refreshable = (m_prevActiveColor != m_activeColor);
		m_prevActiveColor = m_activeColor;
    }
	
	void SetInActiveColor(int newValue) {
		m_inactiveColor = newValue;
    }
	
	Vector<PointF> GetCoords() {
		return m_coords;
    }
	
	int GetColor(boolean active) {
		return active ? m_activeColor : m_inactiveColor;
    }
	
	double GetLineWidth() {
		return m_lineWidth;
    }
	
	boolean IsRefreshAble() {
		return m_refreshable;
    }	

}
