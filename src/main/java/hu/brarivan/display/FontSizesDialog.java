/*
 * Dialog that sets three text heights of a named gauge description (value, unit and title) with
 * sliders, each shown as a whole number of hundredths beside it. Heights are read from the
 * GaugeDescMgr when the dialog opens. OK writes them back through saveGDTextHeight and tells the
 * activity, but only if a slider differs from its starting value; otherwise OK leaves the dialog
 * open. Cancel or the back key closes it without saving.
 */
package hu.brarivan.display;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import hu.brarivan.display.android.AimDisplayActivity;

public class FontSizesDialog extends Dialog implements 
		View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private final AimDisplayActivity m_act;
	private Context m_context;
	private String m_gdname;
	private GaugeDescMgr m_gdMgr;
	
	private SeekBar m_valuetext;
	private SeekBar m_unittext;
	private SeekBar m_titletext;
	private TextView m_valtext_tv;
	private TextView m_unittext_tv;
	private TextView m_titletext_tv;
	private int m_oldVal;
	private int m_oldUnit;
	private int m_oldTitle;
	
	public FontSizesDialog(Context context, String gaugeDescrName, GaugeDescMgr gdMgr, AimDisplayActivity act)
	{
		super(context);
		m_context = context;
		m_gdname = gaugeDescrName;
		m_gdMgr = gdMgr;
		m_act = act;

		setContentView(R.layout.descrfontsize);
		setTitle("Change font sizes");

		setCancelable(true);

		m_valuetext = findViewById(R.id.valuetexth_slider);
        m_unittext = findViewById(R.id.unittexth_slider);
        m_titletext = findViewById(R.id.titletexth_slider);
        
        m_valtext_tv = findViewById(R.id.valtext_tv);
        m_unittext_tv = findViewById(R.id.unittext_tv);
        m_titletext_tv = findViewById(R.id.titletext_tv);

        // Sliders run from 0 to 50 hundredths, so heights from 0 to 0.5 can be chosen.
        m_valuetext.setMax(50);
        m_unittext.setMax(50);
        m_titletext.setMax(50);
        GaugeDescr gd = m_gdMgr.getGaugeDescr(gaugeDescrName);
        // Fraction to slider steps: 0.25 becomes 25. Rounding keeps a float just below the step,
        // such as 0.29 * 100, on that step.
        m_oldVal = Math.round(gd.ValueTextHeight*100);
        m_oldUnit = Math.round(gd.UnitTextHeight*100);
        m_oldTitle = Math.round(gd.TitleTextHeight*100);
        m_valuetext.setProgress(m_oldVal);
        m_unittext.setProgress(m_oldUnit);
        m_titletext.setProgress(m_oldTitle);

        m_valuetext.setOnSeekBarChangeListener(this);
        m_unittext.setOnSeekBarChangeListener(this);
        m_titletext.setOnSeekBarChangeListener(this);

       	// The labels are set here because setProgress above ran before the listeners were
       	// attached, so onProgressChanged did not fill them.
       	String valS = String.format("%d", m_oldVal);
        m_valtext_tv.setText(valS);

        valS = String.format("%d", m_oldUnit);
        m_unittext_tv.setText(valS);

        valS = String.format("%d", m_oldTitle); 
        m_titletext_tv.setText(valS);

        Button b = findViewById(R.id.button_ok);
        b.setOnClickListener(this);

        b = findViewById(R.id.button_cancel);
        b.setOnClickListener(this);
    }
	
	public void onClick(View v) {
		final int id = v.getId();
 		if (id == R.id.button_ok)
 		{
			int valtext = m_valuetext.getProgress();
			int unittext = m_unittext.getProgress();
			int titletext = m_titletext.getProgress();

			// The comparison is made in slider steps, so a stored height of 0.253 (step 25) that
			// was left alone counts as unchanged.
			if (valtext != m_oldVal 
				|| unittext != m_oldUnit
				|| titletext != m_oldTitle)
			{
				// Back to fractions: 40 becomes 0.4.
				float fValue = (float)valtext / 100;
				float fUnit = (float)unittext / 100;
				float fTitle = (float)titletext / 100;

				m_gdMgr.saveGDTextHeight(m_gdname, fValue, fUnit, fTitle);
				dismiss();
				
				// The activity is told of the change only after the new heights have been saved.
				m_act.OnGaugeDescrHasBeenChanged(m_gdname);
			}
 		}
		else if (id == R.id.button_cancel)
		{
			dismiss();
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Called for user drags and programmatic changes alike; only the label beside the slider
		// that moved is updated.
		String valStr = String.format("%d", progress);

		if (seekBar == m_valuetext)
		{
			m_valtext_tv.setText(valStr);
		}
		else if (seekBar == m_unittext)
		{
			m_unittext_tv.setText(valStr);
		}
		else if (seekBar == m_titletext)
		{
			m_titletext_tv.setText(valStr);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
