/*
 * Dialog for editing four text heights of one named gauge description: value, unit, title and tick
 * text. Heights are stored as fractions and shown on sliders as whole hundredths from 0 to 50.
 * Each label follows its slider. OK saves only when some slider moved, closes the dialog and tells
 * the activity the description changed. Cancel just closes.
 */
package hu.brarivan.display.android;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.R;

import java.util.Locale;

public class FontSizesDialog extends Dialog implements android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Context m_context;
	private String m_gdname;
	private GaugeDescMgr m_gdMgr;
	private final AimDisplayActivity m_act;
	
	private SeekBar m_valuetext;
	private SeekBar m_unittext;
	private SeekBar m_titletext;
	private SeekBar m_ticktext;
	
	private TextView m_valtext_tv;
	private TextView m_unittext_tv;
	private TextView m_titletext_tv;
	private TextView m_ticktext_tv;
	
	private int m_oldVal;
	private int m_oldUnit;
	private int m_oldTitle;
	private int m_oldTick;
	
	public FontSizesDialog (Context c, String gdname, GaugeDescMgr gdMgr, AimDisplayActivity act)
	{
		super(c);
		
		m_context = c;
		m_gdname = gdname;
		m_gdMgr = gdMgr;
		m_act = act;
		
		setContentView(R.layout.descrfontsize);
		setTitle("Change font sizes");
		setCancelable(true);
		
		m_valuetext = findViewById(R.id.valuetexth_slider);
		m_unittext = findViewById(R.id.unittexth_slider);
		m_titletext = findViewById(R.id.titletexth_slider);
		m_ticktext = findViewById(R.id.ticktexth_slider);
		
		m_valtext_tv = findViewById(R.id.valtext_tv);
		m_unittext_tv = findViewById(R.id.unittext_tv);
		m_titletext_tv = findViewById(R.id.titletext_tv);
		m_ticktext_tv = findViewById(R.id.ticktext_tv);
		
		// Caps the sliders at 50, i.e. heights up to 0.50.
		m_valuetext.setMax(50);
		m_unittext.setMax(50);
		m_titletext.setMax(50);
		m_ticktext.setMax(50);
		
		// gdname must name a description the manager can return, since its fields are read right
		// away.
		GaugeDescr gd = m_gdMgr.getGaugeDescr(m_gdname);
		
		// 0.25 becomes 25, rounded to the nearest step, so a stored 0.29 stays 29.
		m_oldVal = Math.round(gd.ValueTextHeight * 100);
		m_oldUnit = Math.round(gd.UnitTextHeight * 100);
		m_oldTitle = Math.round(gd.TitleTextHeight * 100);
		m_oldTick = Math.round(gd.TickTextHeight * 100);
		
		m_valuetext.setProgress(m_oldVal);
		m_unittext.setProgress(m_oldUnit);
		m_titletext.setProgress(m_oldTitle);
		m_ticktext.setProgress(m_oldTick);
		
		m_valuetext.setOnSeekBarChangeListener(this);
		m_unittext.setOnSeekBarChangeListener(this);
		m_titletext.setOnSeekBarChangeListener(this);
		m_ticktext.setOnSeekBarChangeListener(this);
		
		// The listeners were not yet attached when the progress was set, so the labels are filled
		// here.
		m_valtext_tv.setText(String.format(Locale.US, "%d", m_oldVal));
		m_unittext_tv.setText(String.format(Locale.US, "%d", m_oldUnit));
		m_titletext_tv.setText(String.format(Locale.US, "%d", m_oldTitle));
		m_ticktext_tv.setText(String.format(Locale.US, "%d", m_oldTick));
		
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}
	
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_ok:
        	int newval = m_valuetext.getProgress();
        	int newunit = m_unittext.getProgress();
        	int newtitle = m_titletext.getProgress();
        	int newtick = m_ticktext.getProgress();
        	
        	// Compared as whole hundredths, so an untouched dialog neither saves nor makes the
        	// activity redraw.
        	if ((newval == m_oldVal) &&
        			(newunit == m_oldUnit) &&
        			(newtitle == m_oldTitle) &&
        			(newtick == m_oldTick))
        	{
        		dismiss();
        	}
        	else
        	{
        		// A slider at 29 is saved as 0.29f.
        		float fnewval = newval / 100.0f;
        		float fnewunit = newunit / 100.0f;
        		float fnewtitle = newtitle / 100.0f;
        		float fnewtick = newtick / 100.0f;
				
        		m_gdMgr.saveGDTextHeight(m_gdname, fnewval, fnewunit, fnewtitle, fnewtick);
				
				dismiss();
				
				// Called after the save, so the activity is told only once the new heights are
				// stored.
				m_act.OnGaugeDescrHasBeenChanged(m_gdname);
        	}
            break;
        case R.id.button_cancel:
            dismiss();
            break;
        }
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// fromUser is not checked, so programmatic changes update the labels too.
		String p = String.format(Locale.US, "%d", progress);
		
		if (seekBar == m_valuetext)
		{
			m_valtext_tv.setText(p);
		}
		else if (seekBar == m_unittext)
		{
			m_unittext_tv.setText(p);
		}
		else if (seekBar == m_titletext)
		{
			m_titletext_tv.setText(p);
		}
		else if (seekBar == m_ticktext)
		{
			m_ticktext_tv.setText(p);
		}
	}
	
	/**
	 * Required by SeekBar.OnSeekBarChangeListener; nothing happens when dragging starts or stops.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
