/*
 * Custom view that draws a row of LED-like dots, one per screen, with the current screen's dot lit
 * red and the rest dark, framed by a small logo bitmap at each end. Its size is fixed in the
 * constructor and reported in onMeasure whatever the parent allows, and setCurrentScreen only
 * redraws.
 */
package hu.brarivan.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CurrentScreenIndicator extends View {

	private int m_noOfScreens;
	/**
	 * Screen numbers are 1-based: the dot for screen i is lit when this equals i, so 0 lights
	 * none.
	 */
	private int m_currScreen;
	private int m_width;
	private int m_height;
	private float m_radius;
	private Paint m_paint;
	private Bitmap m_logo;

	private static Bitmap ms_logo = null;
				
	CurrentScreenIndicator(Context context, int noOfScreens, int currScreen)
	{
		super(context);
		m_noOfScreens = noOfScreens;
		m_currScreen = currScreen;
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_radius = 6;
		// LED row plus room for a 16px logo on both sides.
		m_width = (int)((3 * m_noOfScreens - 1) * m_radius) + 16 * 4;
		m_height = 16;
		if (ms_logo == null) m_logo = BitmapFactory.decodeResource(getResources(), R.drawable.vemslogo16);
		invalidate();
	}
	
	void setCurrentScreen(int screen)
	{
		m_currScreen = screen;
		invalidate();
	}

	// View overriden methods.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(m_width, m_height);
	}
	
	@Override 
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(m_logo, 0, 0, m_paint);
		for (int i=1; i <= m_noOfScreens; i++)
		{
			int color;
			if (m_currScreen == i)
			{	// LED of the current screen
				color = Color.parseColor("#aa0000");
			}
			else
			{	// Dark LED of the other screens
				color = Color.parseColor("#313b32");
			}
			m_paint.setColor(color);
			m_paint.setMaskFilter(new BlurMaskFilter(m_radius, BlurMaskFilter.Blur.SOLID));
			m_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Dot centers are 3 radii apart after a 32px left offset: for radius 6 they sit at 38,
			// 56 and 74.
			float x = m_radius + (i - 1) * 3 * m_radius + 16 * 2;
			canvas.drawCircle(x, m_height / 2.0f, m_radius, m_paint);
		}
		canvas.drawBitmap(m_logo, m_width - 16, 0, m_paint);
	}
	
	public int width()
	{
		return m_width;
	}
	
	public int height()
	{
		return m_height;
	}
}
