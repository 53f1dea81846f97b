/*
 * Dialog that edits one named gauge descriptor fetched from the descriptor manager. The
 * constructor builds three tabs, binds the text fields and seek bars, creates one row per existing
 * colored area and then copies the descriptor's values into the widgets. Moving a seek bar only
 * refreshes its number label; nothing is written back until OK. OK copies every widget into the
 * descriptor, saves it under the same name, closes the dialog and tells the activity. Cancel
 * closes without writing, and each row's delete button goes through the same click handler to
 * remove that row.
 */
package hu.brarivan.display.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import hu.brarivan.display.ColoredArea;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Serves as the click listener for OK, Cancel, Add and every row's delete button, and as the
 * change listener for all six seek bars.
 */
public class GaugeDescriptorEditor extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Key under which the descriptor is fetched, shown read-only, saved and reported back to the
     * activity.
     */
    private GaugeDescMgr mDescMgr;
    private String mDescName;
    /**
     * The descriptor being edited; only updateDescriptorFromGui writes to it, so Cancel leaves it
     * as it was fetched.
     */
    private GaugeDescr mDesc;
    private AimDisplayActivity mActivity;
    
    private EditText mName, mMin, mMax, mTitle;
    private SeekBar mValueTextHeightSeekBar, mUnitTextHeightSeekBar;
	private SeekBar mTitleTextHeightSeekBar, mTickTextHeightSeekBar;
    private TextView mValueTextHeightTextView, mUnitTextHeightTextView;
	private TextView mTitleTextHeightTextView, mTickTextHeightTextView;
	private SeekBar mTickMinorDivisionSeekBar, mTickMajorDivisionSeekBar;
	private TextView mTickMinorDivisionTextView, mTickMajorDivisionTextView;

    public GaugeDescriptorEditor(Context context, String DescName, GaugeDescMgr DescMgr, AimDisplayActivity aimDisplayActivity)
    {
        super(context);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.symbol_descriptor_editor);
        // With the window background transparent, the rounded, bordered drawable set on the main
        // layout below is the only visible frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Format the window
        View main = findViewById(R.id.main_layout);
        main.setBackgroundResource(R.drawable.rounded_with_border);

        // Set after setContentView so that the dialog fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        mDescName = DescName;
        mDescMgr = DescMgr;
        mDesc = mDescMgr.getGaugeDescr(DescName);
        mActivity = aimDisplayActivity;

        // Order matters: setupColoredAreas reads mDesc to size the row list.
        // updateGuiFromDescriptor needs every widget bound and exactly one row per colored area
        // before it fills them.
        setupTabs();
        setupMain();
        setupFonts();
        setupTicks();
        setupColoredAreas();
        setupButtons();

        updateGuiFromDescriptor();
    }

    private void setupTabs()
    {
        final TabHost tabHost = findViewById(android.R.id.tabhost);

        // setup() is required before addTab when the TabHost is found with findViewById rather
        // than supplied by a TabActivity.
        tabHost.setup();

        tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        setupTab(tabHost, new TextView(getContext()), "Main",               R.id.main_tab);
        setupTab(tabHost, new TextView(getContext()), "Ticks & Heights",    R.id.ticks_and_heights_tab);
        setupTab(tabHost, new TextView(getContext()), "Colored Areas",      R.id.colored_areas_tab);
    }

    private void setupMain()
    {
        mName  = findViewById(R.id.name);
        mMin   = findViewById(R.id.min);
        mMax   = findViewById(R.id.max);
        mTitle = findViewById(R.id.title);
    }

    private void setupFonts()
    {
        mValueTextHeightSeekBar = findViewById(R.id.value_text_height_seek_bar);
        // Each bar step is one whole percent, so the four heights can be set from 0.00 to 0.50.
        mValueTextHeightSeekBar.setMax(50);
        mValueTextHeightSeekBar.setOnSeekBarChangeListener(this);

        mUnitTextHeightSeekBar  = findViewById(R.id.unit_text_height_seek_bar);
        mUnitTextHeightSeekBar.setMax(50);
        mUnitTextHeightSeekBar.setOnSeekBarChangeListener(this);

        mTitleTextHeightSeekBar = findViewById(R.id.title_text_height_seek_bar);
        mTitleTextHeightSeekBar.setMax(50);
        mTitleTextHeightSeekBar.setOnSeekBarChangeListener(this);

        mTickTextHeightSeekBar  = findViewById(R.id.tick_text_height_seek_bar);
        mTickTextHeightSeekBar.setMax(50);
        mTickTextHeightSeekBar.setOnSeekBarChangeListener(this);

        mValueTextHeightTextView = findViewById(R.id.value_text_height_text_view);
        mUnitTextHeightTextView  = findViewById(R.id.unit_text_height_text_view);
        mTitleTextHeightTextView = findViewById(R.id.title_text_height_text_view);
        mTickTextHeightTextView  = findViewById(R.id.tick_text_height_text_view);
    }

    private void setupTicks()
    {
        mTickMinorDivisionSeekBar = findViewById(R.id.tick_minor_division_seek_bar);
        // Division counts are stored as the raw bar value, so minor divisions range from 0 to 20
        // and major from 0 to 40. A stored MinorDiv of 25 lands at 20 on the bar and is saved back
        // as 20.
        mTickMinorDivisionSeekBar.setMax(20);
        mTickMinorDivisionSeekBar.setOnSeekBarChangeListener(this);

        mTickMinorDivisionTextView = findViewById(R.id.tick_minor_division_text_view);

        mTickMajorDivisionSeekBar = findViewById(R.id.tick_major_division_seek_bar);
        mTickMajorDivisionSeekBar.setMax(40);
        mTickMajorDivisionSeekBar.setOnSeekBarChangeListener(this);

        mTickMajorDivisionTextView = findViewById(R.id.tick_major_division_text_view);
    }

    private void setupColoredAreas()
    {
        LinearLayout colored_areas_layout = findViewById(R.id.colored_areas_layout);

        // Adds one empty row per stored area; updateGuiFromDescriptor fills them later. Each row
        // goes ahead of the layout's last child so that child stays at the bottom, and the dialog
        // is its click listener so the delete button lands in onClick.
        for (int i=0; i<mDesc.ColoredAreas.size(); i++)
        {
            colored_areas_layout.addView(new ColoredAreaLine(getContext(), GaugeDescriptorEditor.this), colored_areas_layout.getChildCount()-1);
        }
    }

    private void setupButtons()
    {
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
    }

    private void setupTab(TabHost tabHost, View dummy, String tabName, int contentId)
    {
        View tabview = createTabView(tabHost.getContext(), tabName);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName).setIndicator(tabview).setContent(contentId);

        tabHost.addTab(tabSpec);
    }

    private View createTabView(final Context context, final String text)
    {
        // Inflated without a parent; the tab widget attaches the view when the spec is added.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // The descriptor is rebuilt from the widgets before saving, and the activity is told only
        // after the save and the dismiss.
        if (R.id.ok == v.getId())
        {
            updateDescriptorFromGui();
            mDescMgr.save(mDescName, mDesc);
            dismiss();
            mActivity.OnGaugeDescrHasBeenChanged(mDescName);
        }
        else if (R.id.add == v.getId())
        {
            addColoredAreaLine();
        }
        else if (R.id.delete == v.getId())
        {
            LinearLayout l = findViewById(R.id.colored_areas_layout);
            // Takes the row as the delete button's grandparent, which matches a button placed
            // directly inside the root of the row's inflated layout.
            l.removeView((View)v.getParent().getParent());
        }
        else
        {
            // Cancel is the only other registered button; it closes the dialog without touching
            // the descriptor.
            dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Labels follow every progress change, including changes made from code, and always show
        // plain whole numbers.
        final String progressText = String.format(Locale.US, "%d", progress);

        switch (seekBar.getId())
        {
            case R.id.value_text_height_seek_bar:
                mValueTextHeightTextView.setText(progressText);
                break;
            case R.id.unit_text_height_seek_bar:
                mUnitTextHeightTextView.setText(progressText);
                break;
            case R.id.title_text_height_seek_bar:
                mTitleTextHeightTextView.setText(progressText);
                break;
            case R.id.tick_text_height_seek_bar:
                mTickTextHeightTextView.setText(progressText);
                break;

            case R.id.tick_minor_division_seek_bar:
                mTickMinorDivisionTextView.setText(progressText);
                break;

            case R.id.tick_major_division_seek_bar:
                mTickMajorDivisionTextView.setText(progressText);
                break;
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}

    private void addColoredAreaLine()
    {
        ColoredAreaLine l = new ColoredAreaLine(getContext(), GaugeDescriptorEditor.this);
        LinearLayout colored_areas_layout = findViewById(R.id.colored_areas_layout);
        // A new row starts with min and max both at the gauge's lower bound and the color normal;
        // for example, lo 0 gives a 0 to 0 area.
        l.set(String.format(Locale.US, mDesc.numformat, mDesc.lo), String.format(Locale.US, mDesc.numformat, mDesc.lo), "normal");
        colored_areas_layout.addView(l, colored_areas_layout.getChildCount()-1);

        final ScrollView scrollview = findViewById(R.id.scrollview);
        // Scrolling is posted so it runs after the new row has been laid out; scrolling right away
        // would stop at the old bottom.
        scrollview.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void updateGuiFromDescriptor()
    {
        mName.setText(mDescName);
        // The name is the save key, so it is shown but cannot be edited.
        mName.setEnabled(false);

        // Locale.US keeps '.' as the decimal point, which the US-locale parser in
        // updateDescriptorFromGui reads back.
        mMin.setText(String.format(Locale.US, mDesc.numformat, mDesc.lo));
        mMax.setText(String.format(Locale.US, mDesc.numformat, mDesc.hi));
        mTitle.setText(mDesc.CustomSymbolTitle);

        // Heights are stored as fractions and shown as whole percents, rounded, so 0.25 gives 25
        // and 0.29 stays 29. The bars run 0 to 50, so a stored 0.6 sits at 50 on the
        // bar and is written back as 0.5.
        int valueTextHeightPercent = Math.round(mDesc.ValueTextHeight * 100);
        int unitTextHeightPercent  = Math.round(mDesc.UnitTextHeight  * 100);
        int titleTextHeightPercent = Math.round(mDesc.TitleTextHeight * 100);
        int tickTextHeightPercent  = Math.round(mDesc.TickTextHeight  * 100);

        mValueTextHeightSeekBar.setProgress(valueTextHeightPercent);
        mUnitTextHeightSeekBar.setProgress(unitTextHeightPercent);
        mTitleTextHeightSeekBar.setProgress(titleTextHeightPercent);
        mTickTextHeightSeekBar.setProgress(tickTextHeightPercent);

        // Labels are set explicitly because setProgress does not report an unchanged value, so a
        // stored 0 would otherwise leave its label as laid out.
        mValueTextHeightTextView.setText(String.format(Locale.US, "%d", valueTextHeightPercent));
        mUnitTextHeightTextView.setText (String.format(Locale.US, "%d", unitTextHeightPercent ));
        mTitleTextHeightTextView.setText(String.format(Locale.US, "%d", titleTextHeightPercent));
        mTickTextHeightTextView.setText (String.format(Locale.US, "%d", tickTextHeightPercent));

        mTickMinorDivisionSeekBar.setProgress(mDesc.MinorDiv);
        mTickMajorDivisionSeekBar.setProgress(mDesc.MajorDiv);

        mTickMinorDivisionTextView.setText(String.format(Locale.US, "%d", mDesc.MinorDiv));
        mTickMajorDivisionTextView.setText(String.format(Locale.US, "%d", mDesc.MajorDiv));

        LinearLayout v = findViewById(R.id.colored_areas_layout);
        // l indexes ColoredAreas and advances only on rows, so other children of the layout are
        // skipped. This relies on exactly one row per area, as setupColoredAreas created.
        int l=0;
        for (int i=0; i<v.getChildCount(); i++)
        {
            View child = v.getChildAt(i);

            if (child instanceof ColoredAreaLine)
            {
                ColoredArea a = mDesc.ColoredAreas.get(l);

                String minvalue = String.format(Locale.US, mDesc.numformat, a.minvalue);
                String maxvalue = String.format(Locale.US, mDesc.numformat, a.maxvalue);

                ((ColoredAreaLine) child).set(minvalue, maxvalue, a.colorname);
                l++;
            }
        }
    }

    private void updateDescriptorFromGui()
    {
        NumberFormat format = NumberFormat.getInstance(Locale.US);

        String minvalue = mMin.getText().toString();
        String maxvalue = mMax.getText().toString();

        // Both bounds share one try. An unparseable min, such as an empty field, skips max as well
        // and both keep their old values, while a bad max still keeps the new min.
        // NumberFormat.parse reads only a leading number, so "3.5x" becomes 3.5.
        try
        {
            mDesc.lo = format.parse(minvalue).floatValue();
            mDesc.hi = format.parse(maxvalue).floatValue();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // An empty title field stores an empty string.
        if (0 < mTitle.getText().length())
        {
            mDesc.CustomSymbolTitle = mTitle.getText().toString();
        }
        else
        {
            mDesc.CustomSymbolTitle = "";
        }

        // Bar positions go back to fractions, so 25 becomes 0.25.
        mDesc.ValueTextHeight = mValueTextHeightSeekBar.getProgress()/100.0f;
        mDesc.UnitTextHeight  = mUnitTextHeightSeekBar.getProgress() /100.0f;
        mDesc.TitleTextHeight = mTitleTextHeightSeekBar.getProgress()/100.0f;
        mDesc.TickTextHeight  = mTickTextHeightSeekBar.getProgress() /100.0f;

        mDesc.MinorDiv = mTickMinorDivisionSeekBar.getProgress();
        mDesc.MajorDiv = mTickMajorDivisionSeekBar.getProgress();

        // The list is rebuilt in on-screen row order; deleted rows are already gone from the
        // layout and so drop out here.
        mDesc.ColoredAreas.clear();
        LinearLayout v = findViewById(R.id.colored_areas_layout);
        for (int i=0; i<v.getChildCount(); i++)
        {
            View child = v.getChildAt(i);

            if (child instanceof ColoredAreaLine)
            {
                try
                {
                    ColoredArea a = ((ColoredAreaLine) child).get();
                    mDesc.ColoredAreas.add(a);
                }
                catch (ParseException e)
                {
                    // A row with an unparseable bound is left out, while the remaining rows are
                    // still saved.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One editable colored-area row: min and max text fields, a color picker and a delete button.
     */
    private class ColoredAreaLine extends LinearLayout
    {
        private final EditText mMin, mMax;
        private final SpinnerExt mColor;

        ColoredAreaLine(Context context, OnClickListener onClickListener)
        {
            super(context);

            // Attaching the inflated layout to this row places its views under it, so the
            // findViewById calls below find the row's own fields.
            LayoutInflater.from(getContext()).inflate(R.layout.colored_area_line, this, true);

            mMin   = findViewById(R.id.min);
            mMax   = findViewById(R.id.max);
            mColor = findViewById(R.id.color);
            // Color names offered in each row; a row built by addColoredAreaLine starts on the
            // first, normal.
            mColor.addItems(new String[] { "normal", "danger", "warning", "inactive", "bg danger" });
            findViewById(R.id.delete).setOnClickListener(onClickListener);
        }

        public void set(String minvalue, String maxvalue, String colorname)
        {
            mMin.setText(minvalue);
            mMax.setText(maxvalue);
            mColor.selectItem(colorname);
        }

        public ColoredArea get() throws ParseException
        {
            // Parses with the US locale, matching how the values were formatted. An unparseable
            // min throws before max or the color is read, and the caller then drops the row.
            NumberFormat format = NumberFormat.getInstance(Locale.US);

            String minvalue = mMin.getText().toString();
            String maxvalue = mMax.getText().toString();

            ColoredArea area;
            area = new ColoredArea();
            area.minvalue = format.parse(minvalue).floatValue();
            area.maxvalue = format.parse(maxvalue).floatValue();
            area.colorname = mColor.getSelected();

            return area;
        }
    }
}
