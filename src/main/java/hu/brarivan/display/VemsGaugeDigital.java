/*
 * An Android view that shows one gauge value as a digital readout under a horizontal color bar.
 * init looks up the gauge description by symbol and descriptor name, and recalcSizes lays out the
 * bar strip and the value font from the view size. Both drop the cached bitmaps, and onDraw
 * rebuilds them lazily. onDraw then stacks the colored bar, a grey overlay from the current value
 * up to the high limit, the rounded border, the title, the value and the unit. A theme must be set
 * through setTheme or refresh before the first draw, because onDraw reads its colors.
 */
package hu.brarivan.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class VemsGaugeDigital extends View implements AimViewer, ConfigurableWidget {
    private static final String TAG = "VemsGaugeDigital";
    private Bitmap m_barBackgroundBmp = null;
    private Bitmap m_bgBmp = null;
    private Rect m_textBound = new Rect();
    private double m_value;
    private int m_shownOnScreen;
    private ThemeBase m_theme;
    private int m_width;
    private int m_height;
    private Paint m_paint;
    private Paint m_valuePaint = null;
    private Paint m_titlepaint = null;
    private PointF m_tPos;
    private PointF m_tSize;
    private GaugeDescr m_gd;
    private GaugeDescMgr m_gdMgr;
    private float m_borderWidth;
    private String m_symbolName;
    private String m_descrName;
    /**
     * Span hi minus lo of the gauge description, set only in DrawBarBackground. It stays zero
     * until the first draw builds the bar bitmap.
     */
    private float m_fullValue;

    public VemsGaugeDigital(Context context, Rect size, String symbol, GaugeDescMgr gdm,
            String descriptor) {
        super(context);
        m_gdMgr = gdm;
        m_symbolName = symbol;
        m_descrName = descriptor;
        m_width = size.width();
        m_height = size.height();
        m_borderWidth = 1;
        init();
    }

    public int getShownOnScreen() {
        return m_shownOnScreen;
    }

    public void setShownOnScreen(int shownOnScreen) {
        m_shownOnScreen = shownOnScreen;
    }

    public void update(double value) {
        // The test is written as a negated less-than so that a NaN old value, as set by init,
        // counts as changed. For example, NaN minus 5 gives NaN, the comparison is false, and 5 is
        // stored. Changes under 0.001 skip the redraw.
        if (!(Math.abs(m_value - value) < 0.001)) {
            m_value = value;
            invalidate();
        }
    }

    public void setTheme(ThemeBase theme) {
        m_theme = theme;
        invalidate();
    }

    public void setSymbol(String symbolName) {
        m_symbolName = symbolName;
        // init resets the value to NaN, so "N/A" shows until the next update.
        init();
        invalidate();
    }

    @Override
    public void setGaugeDescr(String descrName) {
        m_descrName = descrName;
        init();
        invalidate();
    }

    @Override
    public String getGaugeDescr() {
        return m_descrName;
    }

    @Override
    public String getSymbolName() {
        return m_symbolName;
    }

    public void refresh(int width, int height, ThemeBase theme) {
        m_width = width;
        m_height = height;
        m_theme = theme;
        // recalcSizes drops both cached bitmaps, so the next onDraw recreates them at the new
        // size.
        recalcSizes();
        invalidate();
    }

    private void init() {
        m_value = Double.NaN;
        m_gd = m_gdMgr.getGaugeDescr(m_symbolName, m_descrName);
        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_titlepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_tSize = new PointF();
        m_tPos = new PointF();

        m_titlepaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        m_valuePaint.setTypeface(Typeface.MONOSPACE);

        m_borderWidth = 1;
        recalcSizes();
    }

    private void recalcSizes() {
        if (m_barBackgroundBmp != null) {
            m_barBackgroundBmp.recycle();
            m_barBackgroundBmp = null;
        }
        if (m_bgBmp != null) {
            m_bgBmp.recycle();
            m_bgBmp = null;
        }
        // A negative TitleTextHeightDigi selects one eighth of the height. With height 80 and
        // border 1, the bar is 10 tall at y 1.5, and the value font is 80 - 1.5 - 10 - 4 = 64.5.
        float title_height_ref = m_gd.TitleTextHeightDigi;
        if (title_height_ref < 0)
            title_height_ref = 0.125f;
        m_tPos.x = m_borderWidth * ((float) 4.0);
        m_tPos.y = m_borderWidth * ((float) 1.5);

        m_tSize.x = m_width - 8 * m_borderWidth;
        m_tSize.y = m_height * title_height_ref;
        m_valuePaint.setTextSize(m_height - m_tPos.y - m_tSize.y - 4 * m_borderWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the size given at construction or
        // refresh.
        setMeasuredDimension(m_width, m_height);
    }

    @Override
    public void onClean() {
        if (m_barBackgroundBmp != null)
            m_barBackgroundBmp.recycle();
        m_barBackgroundBmp = null;
        if (m_bgBmp != null)
            m_bgBmp.recycle();
        m_bgBmp = null;
        System.gc();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This must run before the overlay position is computed, because DrawBarBackground sets
        // m_fullValue.
        if (m_barBackgroundBmp == null) {
            m_barBackgroundBmp = Bitmap.createBitmap((int) m_tSize.x, (int) m_tSize.y,
                    Bitmap.Config.ARGB_4444);
            DrawBarBackground();
        }

        if (m_bgBmp == null)
            GetBackgroundBitmap(m_width, m_height);

        int w = m_width;
        int h = m_height;

        canvas.drawColor(m_theme.BackgroundColor);
        canvas.drawBitmap(m_barBackgroundBmp, m_tPos.x, m_tPos.y, m_paint);

        // Left edge of the grey overlay: the bar's right edge minus the value's distance from hi,
        // scaled to pixels. With lo 0, hi 100, bar 200 wide at x 4 and value 75, this gives 204 -
        // 50 + 1 = 155. A NaN value casts to 0, so the overlay then starts at x 0.
        int barbeginpx = (int) (m_tSize.x + m_tPos.x - m_tSize.x / m_fullValue
                * (m_gd.hi - m_value) + 1);

        // At or above hi, the start falls at the right edge and no overlay is drawn.
        if (barbeginpx < m_tPos.x + m_tSize.x - 1) {
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(m_theme.ColorSymbols.get("inactive"));
            canvas.drawRect(barbeginpx, m_tPos.y, m_tPos.x + m_tSize.x, m_tPos.y + m_tSize.y,
                    m_paint);
            m_paint.setStyle(Paint.Style.STROKE);
        }

        // The border bitmap is transparent inside, so it frames what is drawn beneath it.
        canvas.drawBitmap(m_bgBmp, 0, 0, m_paint);

        // Set title text

        String title = m_gd.GetSymbolTitle();

        m_titlepaint.setTextSize(m_tSize.y * 0.65f + 2);
        m_titlepaint.getTextBounds(title, 0, title.length(), m_textBound);
        m_titlepaint.setColor(Color.WHITE);
        // The title is centered horizontally with its baseline on the bar's bottom edge,
        // m_tSize.y.
        canvas.drawText(title, (w - m_textBound.width()) / 2, m_tSize.y, m_titlepaint);

        // usize_x is the right margin kept free for the value text. Without a unit it is 4
        // borders. With a unit it is the unit width plus 4 borders, and then 2 more borders of
        // gap.
        float usize_x = 4 * m_borderWidth;
        String valStr;
        if (Double.isNaN(m_value)) {
            valStr = "N/A";
        } else {
            m_paint.setTextSize(h * 0.25f);
            m_paint.setColor(m_theme.SuffixColor);

            // Draw unit label at the bottom right, after the value
            if (m_gd.unit.length() > 0) {
                m_paint.getTextBounds(m_gd.unit, 0, m_gd.unit.length(), m_textBound);
                usize_x = m_textBound.width() + 4 * m_borderWidth;
                canvas.drawText(m_gd.unit, w - usize_x, h - 2.5f * m_borderWidth, m_paint);
            }

            usize_x += 2 * m_borderWidth;

            // numformat is a java.util.Formatter pattern from the gauge description, applied to
            // the double value.
            valStr = String.format(m_gd.numformat, m_value);
        }

        m_valuePaint.setColor(m_theme.ValueColor);
        m_valuePaint.getTextBounds(valStr, 0, valStr.length(), m_textBound);
        canvas.drawText(valStr, w - m_textBound.width() - usize_x, h - 2.5f * m_borderWidth,
                m_valuePaint);
    }

    private void GetBackgroundBitmap(int w, int h) {
        if (m_bgBmp != null) {
            m_bgBmp.recycle();
            m_bgBmp = null;
            System.gc();
        }
        m_bgBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(m_bgBmp);
        canvas.drawARGB(0, 0, 0, 0);
        m_paint.setColor(m_theme.BorderColor);
        m_paint.setStyle(Paint.Style.STROKE);

        int mins = Math.min(w, h);
        // The border is one thirtieth of the shorter side, for example 80 / 30 ≈ 2.67 for a 120x80
        // view. This overwrites m_borderWidth, which onDraw uses later for the text margins.
        m_borderWidth = mins / (float) 30.0;
        float m = m_borderWidth / 2; // The stroke is centered on the edge.
        RectF rr = new RectF();
        rr.top = m;
        rr.left = m;
        rr.right = w - m;
        rr.bottom = h - m;
        // The corner radius is three border widths.
        float rad = 3 * m_borderWidth;

        float oldStroke = m_paint.getStrokeWidth();
        m_paint.setStrokeWidth(m_borderWidth);
        canvas.drawRoundRect(rr, rad, rad, m_paint);
        m_paint.setStrokeWidth(oldStroke);
    }

    /**
     * Returns false and leaves the bitmap unpainted when there is no gauge description.
     */
    private boolean DrawBarBackground() {
        if (m_gd != null) {
            Canvas canvas = new Canvas(m_barBackgroundBmp);
            canvas.drawColor(Color.WHITE);
            float maxColorPix, minColorPix;

            m_fullValue = m_gd.hi - m_gd.lo;
            // The pixel where value 0 falls. With lo -20, hi 80 and a bar 200 wide, the span is
            // 100 and zero sits at x 40.
            float zeroXpos = 0 - m_gd.lo / m_fullValue * m_tSize.x;

            m_paint.setColor(m_theme.ColorSymbols.get("normal"));
            m_paint.setStyle(Paint.Style.FILL);

            // The whole bar gets the "normal" color first, and the colored areas are painted over
            // it.
            canvas.drawRect(0, 0, m_tSize.x, m_tSize.y, m_paint);

            for (int i = 0; i < m_gd.ColoredAreas.size(); ++i) {
                ColoredArea ca = m_gd.ColoredAreas.get(i);
                if (!m_theme.ColorSymbols.containsKey(ca.colorname)) {
                    continue; // The ColorTheme don't have this key, we can
                              // ignore this colored area.
                }

                // Area bounds are scaled from zero, then shifted by zeroXpos. Continuing the
                // example above, an area from 0 to 50 covers x 40 to 140.
                minColorPix = ca.minvalue / m_fullValue * m_tSize.x;
                maxColorPix = ca.maxvalue / m_fullValue * m_tSize.x;

                m_paint.setColor(m_theme.ColorSymbols.get(ca.colorname));

                // Scale values to the bar width and shift them with zeroXpos
                // to make the zero position correct.
                float x1 = zeroXpos + minColorPix;
                float x2 = zeroXpos + maxColorPix;
                m_paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x1, 0, x2, m_tSize.y, m_paint);
            }
            return true;
        } else
            return false;
    }
}
