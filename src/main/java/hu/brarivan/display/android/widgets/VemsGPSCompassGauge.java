/*
 * Draws a round compass face with a heading arrow and a "Heading:" readout beneath it, as a gauge
 * view kept at a fixed width-to-height ratio. The constructor and refresh both set the size.
 * onDraw builds the static face into a cached bitmap on first use or after refresh flags it, then
 * on every draw paints a freshly built arrow bitmap over it. update stores a new bearing and asks
 * for a redraw, and the arrow and readout come from that stored bearing. The face drawing also
 * picks the readout's text size, so the arrow relies on createBgBmp having run first, which
 * onDraw's order guarantees.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.ThemeBase;

import java.util.Locale;

/**
 * Circular compass gauge.
 */
public class VemsGPSCompassGauge extends View implements GaugeBase {
    /**
     * Target width/height ratio; the constructor and refresh enlarge one side so that width equals
     * height times this value.
     */
    private final float m_sideRatioRestriction = 0.83f;
    private boolean m_movable = true;
    /**
     * Readout text size found in createBgBmp and read by createArrow.
     */
    private float m_txtSize;
    private int m_height;
    private int m_width;
    private Bitmap m_bgBmp = null;
    private Paint m_paint;
    /**
     * Bearing in degrees from the last accepted update; NaN until the first one.
     */
    private float m_bearing;
    private int m_shownOnScreen;
    /**
     * Set by refresh so the next onDraw rebuilds the cached face at the new size; cleared again by
     * createBgBmp.
     */
    private boolean m_needRefresh;

    public VemsGPSCompassGauge(Context context, Rect rect) {
        super(context);

        // Keep the width/height ratio at m_sideRatioRestriction.
        m_width = rect.width();
        m_height = rect.height();
        // For a 415x400 rect, 415 > 332, so the height grows to (int)(415/0.83) = 500; for 200x400
        // the second test holds (400 > 240.96) and the width becomes 332.
        if (m_width > m_height*m_sideRatioRestriction) {
            m_height = (int)(m_width/m_sideRatioRestriction);
        } else if (m_height > m_width/m_sideRatioRestriction) {
            m_width = (int)(m_height*m_sideRatioRestriction);
        }

        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paint.setTypeface(Typeface.SANS_SERIF);
        m_bearing = Float.NaN;
    }

    private void createBgBmp() {
        // The previous face bitmap is recycled before one of the current size replaces it.
        if (m_bgBmp != null) {
            // Release memory occupied by Bitmap.
            m_bgBmp.recycle();
            m_bgBmp = null;
            System.gc();
        }

        m_bgBmp = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.SANS_SERIF);

        Canvas bmpCanvas = new Canvas(m_bgBmp);

        // The bezel, face and centre radii are fractions of half the width, so the face scales
        // with the view; height only affects the centre's vertical position.
        float radius = (float)(m_width*0.5);
        float bezelRadius = radius*0.86f;
        float faceRadius = radius*0.59f;
        float centerRadius = radius*0.55f;
        float mainCenterX = m_width/2;
        // The centre sits at 0.415 of the height rather than the middle, leaving the lower part
        // for the heading readout; for height 500 this is (int)207.5 = 207.
        float mainCenterY = (float)(int)(m_height/(2.0/m_sideRatioRestriction));

        // Draw black background.
        paint.setColor(Color.BLACK);
        bmpCanvas.drawCircle(mainCenterX, mainCenterY, bezelRadius, paint);

        // Draw grey lineage to distinct from black background.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(25, 25, 25));
        paint.setStrokeWidth(4.0f);
        bmpCanvas.drawCircle(mainCenterX, mainCenterY, bezelRadius, paint);

        // Draw display.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);
        // The gradient spans the whole view height, so only its middle band shows on the face.
        paint.setShader(new LinearGradient(0, 0, 0, m_height, Color.rgb(74, 69, 109), Color.WHITE, Shader.TileMode.CLAMP));
        bmpCanvas.drawCircle(mainCenterX, mainCenterY, faceRadius, paint);
        paint.setShader(null);

        // central white circle
        paint.setColor(Color.WHITE);
        bmpCanvas.drawCircle(mainCenterX, mainCenterY, centerRadius, paint);

        // compass letters, directions and icons
        final float letterCircleRadius = radius*0.1f;
        final float eps = 0.6f;
        // Text size for the cardinal letters: 0.1r * 2 * 0.98 * 0.6, about 0.118 of the
        // half-width.
        final float letterCircleRadius2 = letterCircleRadius * 2 * 0.98f * eps;
        // N
        final float letterMargin = bezelRadius * 0.98f;
        float pX = mainCenterX;
        float pY = mainCenterY - letterMargin;
        bmpCanvas.drawCircle(pX, pY, letterCircleRadius, paint);
        // From here the paint is black, so the S, W and E circles are drawn black and their
        // letters are later drawn white.
        paint.setColor(Color.BLACK);
        Rect bounds = new Rect();
        paint.setTextSize(letterCircleRadius2);
        paint.getTextBounds("N", 0, "N".length(), bounds);
        bmpCanvas.drawText("N", pX-(bounds.width()*3.0f/4.0f), pY+letterCircleRadius2/4.0f, paint);
        // S
        pY = mainCenterY + letterMargin;
        bmpCanvas.drawCircle(pX, pY, letterCircleRadius, paint);

        // W
        pX = mainCenterX - letterMargin;
        pY = mainCenterY;
        bmpCanvas.drawCircle(pX, pY, letterCircleRadius, paint);
        // E
        pX = mainCenterX + letterMargin;
        bmpCanvas.drawCircle(pX, pY, letterCircleRadius, paint);
        // Center letter texts
        paint.getTextBounds("S", 0, "S".length(), bounds);
        float sWidth = bounds.width();
        paint.setColor(Color.WHITE);
        bmpCanvas.drawText("S", mainCenterX-sWidth/2.0f, mainCenterY+letterMargin+letterCircleRadius2/2.0f, paint);

        paint.getTextBounds("W", 0, "W".length(), bounds);
        float wWidth = bounds.width();
        pX = mainCenterX - letterMargin - (wWidth/2.0f);
        bmpCanvas.drawText("W", pX, pY+letterCircleRadius2/2.0f, paint);

        paint.getTextBounds("E", 0, "E".length(), bounds);
        float eWidth = bounds.width();
        pX = mainCenterX + letterMargin - (eWidth/2.0f);
        bmpCanvas.drawText("E", pX, pY+letterCircleRadius2/2.0f, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        int deg = 0;
        // Steps deg by 10 from 0 to 350; multiples of 90 are skipped because the letter markers
        // sit there, multiples of 30 get bearing labels and the rest get tick lines.
        while (deg < 360) {
            if (deg % 90 != 0) {
                if (deg % 30 == 0) {
                    int number = 0;
                    if (deg >= 360) {
                        number = 0;
                    } else {
                        // Turns the screen angle into a compass bearing. The angle counts
                        // counter-clockwise from east because y below subtracts the sine: deg 30
                        // gives 60, deg 120 gives 450-120 = 330, deg 300 gives 150.
                        number = 450-deg;
                    }
                    if (deg < 90) {
                        number = 90-deg;
                    }
                    final String text = String.format(Locale.US, "%d", number);
                    final float textSize = letterCircleRadius2*0.4f;
                    paint.setTextSize(textSize);
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    paint.setColor(Color.parseColor("#FFCC00"));
                    final float wkLetterMargin = bezelRadius-3.0f;
                    final double circleCoordX = mainCenterX+wkLetterMargin*Math.cos(Math.toRadians(deg))*0.98;
                    pX = (float) circleCoordX;
                    final double circleCoordY = mainCenterY-wkLetterMargin*Math.sin(Math.toRadians(deg))*0.98;
                    pY = (float) circleCoordY;
                    // Labels on the right half are shifted left to stay inside the bezel.
                    if (deg < 90 || deg > 270) {
                        pX -= eWidth;
                    }
                    // deg below 180 puts the label in the upper half, so its baseline drops by the
                    // label's text size, moving the glyphs toward the centre.
                    if (deg < 180) {
                        pY = (float)circleCoordY+letterCircleRadius2*0.4f;
                    }
                    bmpCanvas.drawText(text, pX, pY, paint);

                } else {
                    // Each tick runs from just inside the bezel to midway between the bezel and
                    // the face edge.
                    pX = (float)(mainCenterX+(bezelRadius-3.0f)*Math.cos(Math.toRadians(deg)));
                    pY = (float)(mainCenterY+(bezelRadius-3.0f)*Math.sin(Math.toRadians(deg)));
                    float pX2 = (float)(mainCenterX+((bezelRadius-3.0f+faceRadius)/2.0)*Math.cos(Math.toRadians(deg)));
                    float pY2 = (float)(mainCenterY+((bezelRadius-3.0f+faceRadius)/2.0)*Math.sin(Math.toRadians(deg)));
                    paint.setColor(Color.WHITE);
                    bmpCanvas.drawLine(pX, pY, pX2, pY2, paint);
                }
            }
            deg += 10;
        }

        // Grows the text size in 0.5 steps until "Heading: 999.9" is wider than the view; the
        // measuring uses m_paint, not the local paint.
        float txtSize = 0.1f;
        paint.setTextSize(txtSize);
        do {
            txtSize += 0.5f;
            m_paint.setTextSize(txtSize);
            m_paint.getTextBounds("Heading: 999.9", 0, "Heading: 999.9".length(), bounds);
        } while (bounds.width() <= m_width);
        // Backs off the last step, which was the first size too wide: if 24.6 is the first to
        // exceed m_width, the readout uses 24.1.
        m_txtSize = txtSize - 0.5f;

        m_needRefresh = false;
    }

    /**
     * Builds a new full-size transparent bitmap holding the arrow for m_bearing, its black hub and
     * the heading readout; onDraw calls it on every draw.
     */
    private Bitmap createArrow() {
        Bitmap bmp = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.SANS_SERIF);

        // Diamond shaped arrow
        paint.setColor(Color.rgb(88, 160, 32));

        float mainCenterX = m_width/2.0f;
        // Same centre as the face but without the int truncation, e.g. 207.5 instead of 207 for
        // height 500.
        float mainCenterY = m_height/(2.0f/m_sideRatioRestriction);

        // Equals the face radius, so the tip (1.1x) reaches just past the face edge and the tail
        // (0.8x) stays inside it.
        float radius = m_width*0.59f/2;
        float bezelRadius = radius;

        // Simplifies to bearing + 90, truncated to whole degrees. Since the tip is the centre
        // minus cos/sin, bearing 0 gives angle 90 and a tip straight above the centre; bearing 90
        // gives angle 180 and a tip to the right.
        int angle = (int)(-1.0f*(90.0f-m_bearing)+180.0f);

        // Arrow-part
        double x1 = mainCenterX-Math.cos(Math.toRadians(angle))*bezelRadius*1.1;
        double y1 = mainCenterY-Math.sin(Math.toRadians(angle))*bezelRadius*1.1;
        // Tail-part
        double x2 = mainCenterX-Math.cos(Math.toRadians(angle-180))*bezelRadius*0.8;
        double y2 = mainCenterY-Math.sin(Math.toRadians(angle-180))*bezelRadius*0.8;

        // Shaft width is 0.11 of the tip-to-tail distance of 1.9 radii, about 0.21 of the radius.
        double width = 0.11*Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));

        // a is the tail-to-tip direction with y flipped to the usual math orientation; xp1/xp2 are
        // the tail corners, offset by half the width on either side of the tail point.
        double a = Math.atan2(y2-y1, x1-x2);
        double xp1 = x2+Math.cos(Math.PI/2-a)*width/2;
        double yp1 = y2+Math.sin(Math.PI/2-a)*width/2;
        double xp2 = x2-Math.cos(Math.PI/2-a)*width/2;
        double yp2 = y2-Math.sin(Math.PI/2-a)*width/2;
        double length = Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
        // The shaft corners are pushed 85% of the length toward the tip; x2a/y2a is the axis point
        // at that distance, where the head starts.
        double xp1a = xp1+Math.cos(a)*length*0.85;
        double yp1a = yp1-Math.sin(a)*length*0.85;
        double xp2a = xp2+Math.cos(a)*length*0.85;
        double x2a = x2+Math.cos(a)*length*0.85;
        double yp2a = yp2-Math.sin(a)*length*0.85;
        double y2a = y2-Math.sin(a)*length*0.85;

        final double ALPHA = 0.5255;
        // The two head barbs lie on either side of that axis point, offset perpendicular to it by
        // tan(ALPHA)*0.18*length. The path then runs tail corner, shaft end, barb, tip, barb,
        // shaft end, tail corner, tail centre and back.
        double x8 = x2a+Math.tan(ALPHA)*length*0.18*Math.cos(Math.PI/2+a);
        double y8 = y2a-Math.tan(ALPHA)*length*0.18*Math.sin(Math.PI/2-a);
        double x8a = x2a+Math.tan(ALPHA)*length*0.18*Math.cos(a-Math.PI/2);
        double y8a = y2a-Math.tan(ALPHA)*length*0.18*Math.sin(a-Math.PI/2);
        Path path = new Path();
        path.moveTo((float)xp1, (float)yp1);
        path.lineTo((float)xp1a, (float)yp1a);
        path.lineTo((float)x8a, (float)y8a);
        path.lineTo((float)x1, (float)y1);
        path.lineTo((float)x8, (float)y8);
        path.lineTo((float)xp2a, (float)yp2a);
        path.lineTo((float)xp2, (float)yp2);
        path.lineTo((float)x2, (float)y2);
        path.lineTo((float)xp1, (float)yp1);
        bmpCanvas.drawPath(path, paint);

        // Draw ball -> domed part.
        paint.setColor(Color.BLACK);
        // Hub radius is 0.4 of the shaft width.
        bmpCanvas.drawCircle(mainCenterX, mainCenterY, (float)(0.8*(width*0.5)), paint);

        paint.setTextSize(m_txtSize);
        final String text = String.format(Locale.US, "Heading: %.1f", m_bearing);
        paint.setColor(Color.rgb(255, 204, 0));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The baseline lands at 2.2 times the centre height, 0.913 of the view height, e.g. 456.5
        // of 500.
        mainCenterY *= 2;
        mainCenterY *= 1.1f;
        bmpCanvas.drawText(text, mainCenterX-bounds.width()/2, mainCenterY, paint);

        return bmp;
    }

    /**
     * Invoked when view is visible and ready for drawing.
     * @param canvas Canvas for surface drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw background bitmap every time when refresh occurs.
        if (m_bgBmp == null || m_needRefresh) {
            createBgBmp();
        }
        // The arrow bitmap is laid over the face; both fill the view from its top-left corner.
        canvas.drawBitmap(m_bgBmp, 0, 0, m_paint);

        // Draw arrow every time update occurs.
        canvas.drawBitmap(createArrow(), 0, 0, m_paint);
    }

    /**
     * Could be used to release memory and do postmortem actions.
     */
    @Override
    public void onClean() {
        // Drops the face reference, so the next onDraw rebuilds it.
        if (m_bgBmp != null) {
            m_bgBmp = null;
            System.gc();
        }
    }

    @Override
    public void setMovable(boolean movable) {
        m_movable = movable;
    }

    @Override
    public boolean isMovable() {
        return m_movable;
    }

    @Override
    public void setShownOnScreen(int id) {
        m_shownOnScreen = id;
    }

    @Override
    public int getShownOnScreen() {
        return m_shownOnScreen;
    }

    @Override
    public String getGaugeDescr() {
        return null;
    }

    @Override
    public void setGaugeDescr(String descr) {

    }

    @Override
    public GaugeType getType() {
        return GaugeType.GAUGE_COMPASS;
    }

    @Override
    public boolean isThemeable() {
        return false;
    }

    @Override
    public boolean canFontSizeChanged() {
        return false;
    }

    @Override
    public boolean canSymbolChanged() {
        return false;
    }

    @Override
    public String getSymbolName() {
        // Fixed symbol name; setSymbol ignores its argument and canSymbolChanged reports false.
        return "gpsBearing";
    }

    @Override
    public void setSymbol(String symbolName) {
    }

    @Override
    public boolean canSizeChanged() {
        return true;
    }

    @Override
    public void setTheme(ThemeBase theme) {

    }

    /**
     * @param  widthMeasureSpec  the width measurement spec
     * @param  heightMeasureSpec the height measurement spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the stored size whatever the parent's specs say, so the ratio set by the
        // constructor or refresh holds.
        setMeasuredDimension(m_width, m_height);
    }

    @Override
    public void update(double value) {
        // Avoid drawing same value twice.
        if (m_bearing != Float.NaN && Math.abs(((float)value) - m_bearing) < 0.1)
            return;
        m_bearing = (float)value;
        invalidate();
    }

    @Override
    public void refresh(int width, int height, ThemeBase theme) {
        m_width = width;
        m_height = height;

        // Keep the width/height ratio at m_sideRatioRestriction.
        if (m_width > m_height*m_sideRatioRestriction) {
            m_height = (int)(m_width/m_sideRatioRestriction);
        } else if (m_height > m_width/m_sideRatioRestriction) {
            m_width = (int)(m_height*m_sideRatioRestriction);
        }

        // Requires layout params to be present, i.e. the view was already added to a parent;
        // setting them again makes the parent lay the view out at the new size.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = m_width;
        params.height = m_height;
        setLayoutParams(params);

        // The face is rebuilt at the new size on the next onDraw.
        m_needRefresh = true;
        invalidate();
    }
}
