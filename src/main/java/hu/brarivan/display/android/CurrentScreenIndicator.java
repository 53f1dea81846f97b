/*
 * Draws a 50-pixel strip that shows a row of circles, one per screen, with the current screen's
 * circle in its own colour. The row sits between two copies of a logo bitmap. An "Add new" tap
 * area is drawn on the left, except on the last screen under the AIM protocol, and a "Settings"
 * tap area on the right. onDraw places both tap rectangles each time it runs, and onTouch tests
 * them on a finger-down, so taps only register after a first draw. A tap in either area sends a
 * GeneralEvent to the listener given at construction. Both bitmaps and the blur filter are static,
 * loaded by the first instance and shared by all later ones.
 */
package hu.brarivan.display.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import hu.brarivan.display.GeneralEvent;
import hu.brarivan.display.GeneralEventListener;
import hu.brarivan.display.R;
import hu.brarivan.utils.VemsProtocolType;

public class CurrentScreenIndicator extends View implements View.OnTouchListener {
	
	private int  m_noOfScreens;
	private int  m_currScreen;
	private int  m_screenWidth;
	
	private int  m_circle_indicator_width;
	private int m_height;
	
	private float m_radius;
	
	private String mAddNewText = "Add new";
	private String mSettingsText = "Settings";
	
	private GeneralEventListener m_el;
	
	private String TAG = "CurrentScreenIndicator";
	
	private Paint m_paint;
	
	private RectF mSettingsRect = new RectF();
	private RectF m_addIconRect = null;
	
	private float mAddNewText_size;
	private float mSettingsText_size;
	
	private static Bitmap vems_logoIcon = null;
	private static Bitmap addGaugeIcon = null;
	
	private static BlurMaskFilter ms_bmFilter = null;
	
	/**
	 * w is the full strip width and currScreen is 1-based, matching the circle loop in onDraw.
	 * Both text widths are measured at text size 16, and onDraw positions and tap rectangles rely
	 * on that size.
	 */
	CurrentScreenIndicator(Context context, int w, int noOfScreens, int currScreen, GeneralEventListener el)
	{
        super(context);
		
		// Initialize data
		m_screenWidth = w;
		m_noOfScreens = noOfScreens;
		m_currScreen = currScreen;
		
		m_el = el;
		
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setTextSize(16);
		m_paint.setFakeBoldText(true);
		
		mAddNewText_size = m_paint.measureText(mAddNewText);
		mSettingsText_size = m_paint.measureText(mSettingsText);
		
		m_radius = 6;
		
		// Width of the circle row plus its logos; with 3 screens and radius 6 it is (9-1)*6 + 64 +
		// 32 = 144 pixels.
		m_circle_indicator_width = (int)((((m_noOfScreens * 3) - 1) * m_radius) + (32 * 2) + 32);
		m_height = 50;
		
		if (vems_logoIcon == null)
			vems_logoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.vemslogo16);
		
		if (addGaugeIcon == null)
			addGaugeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.addgaugeicon);
		
		if (ms_bmFilter == null)
			ms_bmFilter = new BlurMaskFilter(6.0f, BlurMaskFilter.Blur.SOLID);
		
		// The filter is set on the one shared paint, so the logos, icon, text and circles are all
		// drawn with the solid blur.
		m_paint.setMaskFilter(ms_bmFilter);
		m_paint.setStyle(Paint.Style.FILL_AND_STROKE);		
		
		// No add icon at the last screen with the AIM protocol
		if (! (SettingsManager.getProtocolType() == VemsProtocolType.AIM && 
				m_currScreen == m_noOfScreens)) 
		{
			// Left null when there is no add area; onTouch checks for null, so no add event can
			// fire then. onDraw makes it once the indicator shows a screen with an add area.
			m_addIconRect = new RectF();
		}

		invalidate();
		this.setOnTouchListener(this);
	}
	
	void setCurrentScreen(int currScreen)
	{
		this.m_currScreen = currScreen;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored; the view always asks for the width it was built with and
		// 50 pixels of height.
		this.setMeasuredDimension(m_screenWidth, m_height);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// textoffset
		float text_offset = m_height - 11;
		float ind_offset = m_height - 15;
		float add_icon_offset = m_height - 34;
		
		// logo
		canvas.drawBitmap(vems_logoIcon, (m_screenWidth - m_circle_indicator_width) / 2, m_height - vems_logoIcon.getHeight(), m_paint);

		// This test must match the constructor's, so the add area is drawn and made touchable in
		// exactly the same cases.
		if (! (SettingsManager.getProtocolType() == VemsProtocolType.AIM && 
				m_currScreen == m_noOfScreens)) 
		{	
			// add icon, add text
			canvas.drawBitmap(addGaugeIcon, 4, add_icon_offset, m_paint);
			m_paint.setColor(Color.WHITE);
			canvas.drawText(mAddNewText, 4 + addGaugeIcon.getWidth() + 4, text_offset, m_paint); 
			if (m_addIconRect == null)
				m_addIconRect = new RectF();
			// The add area runs from x 0 to icon width + text width + 75, over the full 50-pixel
			// height, so it is wider than what is drawn.
			m_addIconRect.set(0, m_height - 50, addGaugeIcon.getWidth() + mAddNewText_size + 75, m_height);
		}
		
		//circle indicators
		for (int i = 1; i <= m_noOfScreens; i++)
		{
		    // Centres sit 3 radii apart, leaving one radius of gap between circles; i=1 gives
		    // 6+18+32 = 56, i=2 gives 74, offset by the centred row start.
		    float cx = (m_radius + (m_radius * i * 3)) + 32;
			float cy = ind_offset;
			
			int indColor = 0;
			
			if (m_currScreen == i)
			{
				indColor = Color.parseColor("#aa0000");
			}
			else
			{
				indColor = Color.parseColor("#313b32");
			}
			
			m_paint.setColor(indColor);
			canvas.drawCircle( ((m_screenWidth - m_circle_indicator_width) / 2) + cx, cy, m_radius, m_paint);
		}
		
		// The settings area is mirrored on the right: from text width + 75 left of the edge to the
		// edge itself.
		mSettingsRect.set(m_screenWidth - mSettingsText_size - 75, m_height - 50, m_screenWidth, m_height);
		
		// Settings text
		m_paint.setColor(Color.WHITE);
		canvas.drawText(mSettingsText, m_screenWidth - mSettingsText_size - 4, text_offset, m_paint);
		
		// logo
		canvas.drawBitmap(vems_logoIcon, ((m_screenWidth + m_circle_indicator_width)/2) - 16, m_height - vems_logoIcon.getHeight(), m_paint);
	}
	
	/**
	 * Uses its own Paint, so the red 3-pixel outline leaves the shared paint's colour and blur
	 * untouched.
	 */
	private void drawTouchRect(RectF r, Canvas c)
	{
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3);
		c.drawRect(r, p);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the down of a touch inside an area sends an event, so one tap opens one dialog or screen.
		if (event.getAction() != MotionEvent.ACTION_DOWN)
		{
			return super.onTouchEvent(event);
		}
		// The add area wins if both rectangles contain the point; the settings rectangle stays
		// empty until the first draw, so it cannot match before then.
		if (m_addIconRect != null && m_addIconRect.contains(event.getX(), event.getY()))
		{
			// 1. Init the Generic Event
			GeneralEvent ev = new GeneralEvent(this);
			ev.SetString(this.getContext().getString(R.string.ADDNEWGAUGE));
			// Carries the screen being shown, so the listener knows where the new gauge should go.
			ev.SetLong(m_currScreen);
			
			// 2. Send the event
			m_el.onGeneralEvent(ev);
		}
		else if (mSettingsRect.contains(event.getX(), event.getY()))
		{
			// 1. Init the Generic Event
			GeneralEvent ev = new GeneralEvent(this);
			ev.SetString("Settings");
			
			// 2. Send the event
			m_el.onGeneralEvent(ev);
		}
		return super.onTouchEvent(event);
	}
	
	public int width()
	{
		return m_screenWidth;
	}
	
	public int height()
	{
		return m_height;
	}
}
