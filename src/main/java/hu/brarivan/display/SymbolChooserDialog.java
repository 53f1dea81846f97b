/*
 * Dialog that lists the nice name of every symbol in a spinner and preselects the one that belongs
 * to the gauge's current symbol. On OK, the chosen nice name is mapped back to its symbol name.
 * The viewer and the gauge then get that symbol and the descriptor GaugeGroupsDB finds for it. The
 * dispatcher's viewer list is reset, and the gauge is saved. Cancel, or a selection with no mapped
 * name, only closes the dialog.
 */
package hu.brarivan.display;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SymbolChooserDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * If two symbols share a nice name, the later put replaces the earlier one, so that name maps
	 * to only one symbol.
	 */
	private HashMap<String, String> m_nicename2symbolnameHash = new HashMap<String, String>();
	private AimViewer m_aimviewer;
	private GroupElement m_gauge;
	private GaugeDescMgr m_gdMgr;
	private SpinnerExt m_symbolSpinner;
	private AimPacketDispatcher m_dp;
	private GaugeGroupsDB m_gg;
	private AimDisplayActivity m_act;
	
	public SymbolChooserDialog(Context context, HashMap<Integer, AimSymbol> symbols, GroupElement gauge, GaugeDescMgr gdMgr, AimViewer v, AimPacketDispatcher dp, GaugeGroupsDB gg) {
		super(context);
		m_gdMgr = gdMgr;
		m_gauge = gauge;
		m_aimviewer = v;
		m_dp = dp;
		m_gg = gg;
		
        setContentView(R.layout.symbolchooser);
        
        m_symbolSpinner = findViewById(R.id.symbolselectspinner);
        
        // fill this spinner with all the available Symbol names (nice names)
        Vector<String> vs = new Vector<String>();
        Set<Map.Entry<Integer, AimSymbol>> entries = symbols.entrySet();
        Iterator<Map.Entry<Integer, AimSymbol>> it = entries.iterator();
        String selected = null;
        String currentSymbol = gauge.symbol;
        while (it.hasNext()) {
        	Map.Entry<Integer, AimSymbol> entry = it.next();
        	AimSymbol as = entry.getValue();
        	// If no symbol matches, selected stays null and the spinner keeps its first item
        	// selected.
        	if (as.name.compareTo(currentSymbol) == 0) { 
        		// this is the current entry
        		selected = as.nicename;
        	}
        	vs.add(as.nicename);
        	m_nicename2symbolnameHash.put(as.nicename, as.name);
        }
        
        // push all values to the symbol combobox
        m_symbolSpinner.addItems(vs);

        if (selected != null) m_symbolSpinner.selectItem(selected);

        // make OK button
        Button okButton = findViewById(R.id.symselectOK);
        // This dialog is the listener for both buttons; onClick tells them apart by view id.
        okButton.setOnClickListener(this);
        Button cancelButton = findViewById(R.id.symselectCancel);
        cancelButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.symselectOK) {
			String selected = m_symbolSpinner.getSelected();
			
			// Only a nice name that came from the symbol map leads to an update; otherwise nothing
			// is changed.
			if (m_nicename2symbolnameHash.containsKey(selected)) {
				String symname = m_nicename2symbolnameHash.get(selected);
				// set symbol for widget
				m_aimviewer.setSymbol(symname);
				// modify descriptor on gauge (display) 
				m_gauge.symbol = symname;
				// The descriptor is stored on the gauge first, so setGaugeDescr and
				// saveGaugeProperties below both use the new one.
				m_gauge.gaugeDescr = m_gg.findDescriptor(symname);
				
				// forcibly reset the viwerlist
				m_dp.resetViwerList();
				// set gauge descriptor
				m_aimviewer.setGaugeDescr(m_gauge.gaugeDescr);
				// write the newly selected symbol to the db
				m_gg.saveGaugeProperties(m_gauge);
			}
		}
		// Reached for both OK and Cancel, so either button closes the dialog.
		dismiss();
	}

}
