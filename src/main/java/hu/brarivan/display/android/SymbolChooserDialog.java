package hu.brarivan.display.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import hu.brarivan.display.AimPacketDispatcher;
import hu.brarivan.display.CalibratedAnalogInput;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GroupElement;
import hu.brarivan.display.MultipleSymbolViewer;
import hu.brarivan.display.R;
import hu.brarivan.display.SymbolManager;
import hu.brarivan.utils.VemsProtocolType;

import java.util.Set;

/***********************************************************************
 * Select symbol for gauge
 ***********************************************************************/
public class SymbolChooserDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private static final String TAG = "SymbolChooserDialog";

    /**
     * Indices 1 and 2 swallow the first onItemSelected call from the group and symbol spinners.
     * That initial callback would otherwise refill the spinners and overwrite the selection made
     * in setSpinnersForCurrentSymbol().
     */
    private boolean[] isSpinnerInitialised = {false, false, false};
	private GaugeBase m_viewer;
	private GroupElement m_gauge;
	private AimPacketDispatcher m_dp;
	private GaugeGroupsDB m_gg;
	private GaugeDescMgr m_gdMgr;
    private GaugeBase.GaugeType m_gaugeType;
	private SpinnerExt symbolGroupSpinner;
	private SpinnerExt symbolSpinner;
	private SpinnerExt gaugeDescriptorSpinner;
	private SymbolManager mSymbolManager; // TODO separate to aim and v3 parts

	public SymbolChooserDialog(Context context, SymbolManager symbolManager, GroupElement gauge,
                               GaugeBase viewer, AimPacketDispatcher dp, GaugeGroupsDB gg, GaugeDescMgr gdMgr)
	{
		super(context);
		mSymbolManager = symbolManager; // TODO change it according to view
        m_gauge = gauge;
		m_viewer = viewer;
		m_dp = dp;
		m_gg = gg; 
		m_gdMgr = gdMgr;
		// Paired with the enableRefresh() calls in onClick(), which every path through that method
		// reaches, and with the one in the cancel listener for back and a touch outside.
		m_dp.disableRefresh(); // Sync
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				m_dp.enableRefresh();
			}
		});
        m_gaugeType = viewer.getType();
	}
	
	protected void onCreate(Bundle savedInstanceState) {		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.symbolchooser);
		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));		
		View ll = findViewById(R.id.main_layout);
		ll.setBackgroundResource(R.drawable.rounded_with_border);
		
		// Save references
		symbolGroupSpinner = findViewById(R.id.group);
		symbolSpinner = findViewById(R.id.symbol);
		gaugeDescriptorSpinner = findViewById(R.id.descriptor);
		
		// Fill values, select current symbol
		setSpinnersForCurrentSymbol();
		
		// Handle item selection and button press events
		symbolGroupSpinner.setOnItemSelectedListener(this);
		symbolSpinner.setOnItemSelectedListener(this);
		
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	} 
    
	public void onClick(View v) 
	{
        // Compass gauges have no symbol to change here, so only refresh is re-enabled, nothing
        // is saved and the dialog closes.
        if(m_gaugeType == GaugeBase.GaugeType.GAUGE_COMPASS) {
            m_dp.enableRefresh(); // Sync
            this.dismiss();
            return;
        }

        if(v.getId() == R.id.ok) 
        {
            String selectedSymbolTitle = symbolSpinner.getSelected();
            m_viewer.getSymbolName();
            // A null name leaves the gauge unchanged, but the dialog still re-enables refresh and
            // closes.
            String nameToRegister = mSymbolManager.getNameByNiceName(m_gaugeType, selectedSymbolTitle);
            if  (nameToRegister != null)
            {
                //unregister
                if(m_viewer instanceof MultipleSymbolViewer) {
                    m_dp.unregister((MultipleSymbolViewer)m_viewer);
                } else {
                    m_dp.unregister(m_viewer);
                }
                m_viewer.setSymbol(nameToRegister);
                
                //modify m_gauge
                m_gauge.symbol = nameToRegister;
            
                // Flag gauges keep their current descriptor. Under the AIM protocol the descriptor
                // is the first one of the symbol's type, as in AddGaugeDialog; otherwise the
                // spinner choice is used, which is "" when the spinner is empty.
                if(m_gaugeType != GaugeBase.GaugeType.GAUGE_FLAG) {
                    if(SettingsManager.getProtocolType() == VemsProtocolType.AIM)
					{
						m_gauge.gaugeDescr = m_gdMgr.findDescriptor(nameToRegister);
                    }
                    else
                    {
						m_gauge.gaugeDescr = gaugeDescriptorSpinner.getSelected();
                    }
                }
                // Descriptor and persistence are updated before re-registering, so registration
                // sees the final m_gauge.
                m_viewer.setGaugeDescr(m_gauge.gaugeDescr);
                m_gg.saveGaugeProperties(m_gauge);
                
                // Register this viewer under m_dp
                if(m_viewer instanceof MultipleSymbolViewer)
                {
                    m_dp.register((MultipleSymbolViewer)m_viewer);
                }
                else
                {
                    m_dp.register(m_viewer, m_gauge);
                }
            }
        }
	    
        m_dp.enableRefresh();
	    this.dismiss();
	}
	
	/**
	 * Refills from scratch, then picks the first entry after sorting so a group is always selected
	 * when any exist.
	 */
	private void fillSymbolGroupSpinner()
	{
		symbolGroupSpinner.clearItems();
		Set<String> groups = mSymbolManager.getSymbolGroupsTitles(m_gaugeType);
		symbolGroupSpinner.addItems(groups);
		symbolGroupSpinner.sort();
        if(symbolGroupSpinner.getCount() > 0) {
            String selectedString = (String)symbolGroupSpinner.getItemAtPosition(0);
            symbolGroupSpinner.selectItem(selectedString);
            symbolGroupSpinner.requestFocus();
        }
	}
	
	/**
	 * Reads the selected group, so the group spinner must be filled first.
	 */
	private void fillSymbolSpinner() 
	{
		symbolSpinner.clearItems();
		String group = symbolGroupSpinner.getSelected();
		Set<String> symbols = mSymbolManager.getSymbolsTitles(m_gaugeType, group);
		symbolSpinner.addItems(symbols);
		symbolSpinner.sort();
        if(symbolSpinner.getCount() > 0) {
            String selectedString = (String)symbolSpinner.getItemAtPosition(0);
            symbolSpinner.selectItem(selectedString);
        }
	}
		
	/**
	 * Reads the selected symbol, so the symbol spinner must be filled first.
	 */
	private void fillGaugeDescriptorSpinner()
	{
        gaugeDescriptorSpinner.clearItems();
		String symbolTitle = symbolSpinner.getSelected();
        
		// Calibrated analog inputs offer only the gauge's current descriptor and lock the spinner.
		if(CalibratedAnalogInput.isCalibratedAnalogInputSymbolTitle(symbolTitle))
		{
			gaugeDescriptorSpinner.addItem(m_gauge.gaugeDescr);
			// addItem() enables the spinner, so it has to be disabled again afterwards.
			gaugeDescriptorSpinner.setEnabled(false);
		}
		else
		{
            Set<String> descriptors =
				mSymbolManager.getGaugeDescriptorsTitles(symbolTitle);
			gaugeDescriptorSpinner.addItems(descriptors);
			gaugeDescriptorSpinner.sort();
            if(gaugeDescriptorSpinner.getCount() > 0) {
                String selectedString = (String)gaugeDescriptorSpinner.getItemAtPosition(0);
                gaugeDescriptorSpinner.selectItem(selectedString);
			    gaugeDescriptorSpinner.setEnabled(true);
            } else {
			    gaugeDescriptorSpinner.setEnabled(false);
            }
		}
	}

	/**
	 * Order matters: each fill reads the selection made in the previous spinner, going from group
	 * to symbol to descriptor.
	 */
	private void setSpinnersForCurrentSymbol()
	{
		String currentSymbolName = m_gauge.symbol;
		String currentSymbolTitle =
			mSymbolManager.getSymbolsTitle(m_gaugeType, currentSymbolName);
		String currentSymbolGroupTitle =
			mSymbolManager.getGroupTitleBySymbolTitle(currentSymbolTitle);
        String currentGaugeDescriptor = m_gauge.gaugeDescr;
		
		// Fill symbolGroup spinner and select item
		fillSymbolGroupSpinner();
		// If the current group title is not in the list, the first group stays selected.
		symbolGroupSpinner.selectItem(currentSymbolGroupTitle);
		
		// Fill symbol spinner and select item. This is necessary because
		// when item was selected then fillSymbolSpinner() is called and
		// after that gaugeDescriptorSpinner is filled.
		fillSymbolSpinner();
		// If the current symbol title is not in the list, the first symbol stays selected.
		symbolSpinner.selectItem(currentSymbolTitle);
		
		// Fill gauge descriptor spinner and select current value as item
		fillGaugeDescriptorSpinner();
		// This line must be after fillGaugeDescriptorSpinner() because there must be
		// at least one item in this case. If currentGaugeDescriptor does
		// not exist in the spinner, the first item stays selected.
		gaugeDescriptorSpinner.selectItem(currentGaugeDescriptor);
	}

	/**
	 * Only the group and symbol spinners get this listener, so descriptor changes are read only
	 * when OK is pressed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View row, int selectedItemPosition, long selectedItemId)
	{
		if(spinner == symbolGroupSpinner)
		{
			onSymbolGroupChanged();
		}
		else if(spinner == symbolSpinner)
		{
			onSymbolChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
	
	/**
	 * The symbols are refilled first because the descriptor list depends on the newly selected
	 * symbol.
	 */
	private void onSymbolGroupChanged()
	{
		// Do not fire switching while loading activity
        if(!isSpinnerInitialised[1]) {
            isSpinnerInitialised[1] = true;
            return;
        }

		Log.i(TAG, "onSymbolGroupChanged()");
		fillSymbolSpinner();
		fillGaugeDescriptorSpinner();
	}
	
	private void onSymbolChanged()
	{
		// Do not fire switching while loading activity
        if(!isSpinnerInitialised[2]) {
            isSpinnerInitialised[2] = true;
            return;
        }

		Log.i(TAG, "onSymbolChanged()");
		fillGaugeDescriptorSpinner();
	}
}
