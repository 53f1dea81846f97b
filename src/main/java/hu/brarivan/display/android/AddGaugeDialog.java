/*
 * Shows a dialog for choosing a gauge type, a symbol group, a symbol and a gauge descriptor
 * through four spinners that fill in a chain. Each spinner is refilled from the selection in the
 * spinner above it, and a change in one spinner refills all the spinners below it. However the
 * dialog closes, it dismisses itself and then sends the listener one GeneralEvent tagged
 * EVENT_STR. The long value is 1 when OK was pressed, with a map of the internal type name, symbol
 * name and descriptor attached, and 0 for cancel, back or the cancel button.
 */
package hu.brarivan.display.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import hu.brarivan.display.CalibratedAnalogInput;
import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GeneralEvent;
import hu.brarivan.display.GeneralEventListener;
import hu.brarivan.display.R;
import hu.brarivan.display.SymbolManager;
import hu.brarivan.display.VemsGaugeTypes;
import hu.brarivan.utils.VemsProtocolType;

import java.util.HashMap;
import java.util.Set;

public class AddGaugeDialog extends AlertDialog implements View.OnClickListener, DialogInterface.OnCancelListener,
        AdapterView.OnItemSelectedListener {
    /**
     * The listener uses this string to tell this dialog's result apart from other GeneralEvents.
     */
    public static final String EVENT_STR = "ADDNEWGAUGE_CLOSE";
    private static final String TAG = "AddGaugeDialog";

    private enum SymbolsListType {
        unknown,
        normal,
        flag,
        compass,
        differ
    }

    private SymbolsListType m_sltype = SymbolsListType.normal;
    private GeneralEventListener m_eventlistener;
    private SpinnerExt gaugeTypeSpinner;
    private SpinnerExt symbolGroupSpinner;
    private SpinnerExt symbolSpinner;
    private SpinnerExt gaugeDescriptorSpinner;
    private SymbolManager mSymbolManager;
    private GaugeDescMgr m_gdMgr;

    public AddGaugeDialog(Context context, GeneralEventListener eventlistener, SymbolManager symbolManager, GaugeDescMgr gdMgr) {
        super(context, AlertDialog.THEME_HOLO_DARK);
        m_eventlistener = eventlistener;
        setCancelable(true);
        // Registering itself here means a cancel (for example a touch outside the dialog) also
        // reports a result of 0 to the listener.
        setOnCancelListener(this);
        mSymbolManager = symbolManager;
        m_gdMgr = gdMgr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnewgaugedialog);
        Button cancel = findViewById(R.id.addnewgaugecancel);
        cancel.setOnClickListener(this);
        Button ok = findViewById(R.id.addnewgaugeok);
        ok.setOnClickListener(this);
        gaugeTypeSpinner = findViewById(R.id.addnewgaugetype);
        symbolGroupSpinner = findViewById(R.id.addnewgaugesymbolgroup);
        symbolSpinner = findViewById(R.id.addnewgaugechannel);
        gaugeDescriptorSpinner = findViewById(R.id.addnewgaugegaugedescriptor);
        // The order matters, because each fill method reads the current selection of the spinner
        // before it. Listeners are attached only after the first fill, and the descriptor spinner
        // is filled only from the selection callbacks.
        fillVemsGaugeTypeSpinner();
        fillSymbolGroupSpinner();
        fillSymbolSpinner();
        gaugeTypeSpinner.setOnItemSelectedListener(this);
        symbolGroupSpinner.setOnItemSelectedListener(this);
        symbolSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        GeneralEvent event = new GeneralEvent(this);
        event.SetString(EVENT_STR);
        event.SetLong(0);
        // The dialog is dismissed before the listener is notified, as in onClick and onCancel.
        dismiss();
        m_eventlistener.onGeneralEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        GeneralEvent event = new GeneralEvent(this);
        event.SetString(EVENT_STR);
        // Any view other than the OK button, which here is the cancel button, reports 0 and no
        // map.
        if (id == R.id.addnewgaugeok) {
            event.SetLong(1);
            HashMap<String, String> map = new HashMap<String, String>();

            // The spinners show display names, so they are converted back to the internal type and
            // symbol names before being stored in the map.
            String type = VemsGaugeTypes.getNameByNiceName(gaugeTypeSpinner.getSelected());
            GaugeBase.GaugeType gt = VemsGaugeTypes.getGaugeType(type);

            String symbolTitle = symbolSpinner.getSelected();
            String symbol = mSymbolManager.getNameByNiceName(gt, symbolTitle);
            String descriptor;
            // With the AIM protocol, the descriptor is the first one of the symbol's type, and the
            // descriptor spinner is ignored.
            if (SettingsManager.getProtocolType() == VemsProtocolType.AIM)
                descriptor = m_gdMgr.findDescriptor(symbol);
            else
                descriptor = gaugeDescriptorSpinner.getSelected();

            map.put("type", type);
            map.put("symbol", symbol);
            map.put("descriptor", descriptor);

            event.SetObject(map);
        } else {
            event.SetLong(0);

        }
        dismiss();
        m_eventlistener.onGeneralEvent(event);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        GeneralEvent event = new GeneralEvent(this);
        event.SetString(EVENT_STR);
        event.SetLong(0);
        dismiss();
        m_eventlistener.onGeneralEvent(event);
    }

    private void fillVemsGaugeTypeSpinner() {
        gaugeTypeSpinner.addItems(VemsGaugeTypes.getNiceNames());
        gaugeTypeSpinner.selectItem(VemsGaugeTypes.getNicename("round"));
    }

    private void fillSymbolGroupSpinner() {
        Log.i(TAG, "fillSymbolGroupSpinner");
        symbolGroupSpinner.clearItems();
        // The groups depend on the gauge type chosen. After sorting, the first group is selected
        // so that fillSymbolSpinner has a selection to read. If the list is empty, nothing is
        // selected.
        String nicename = gaugeTypeSpinner.getSelected();
        String type = VemsGaugeTypes.getNameByNiceName(nicename);
        GaugeBase.GaugeType gt = VemsGaugeTypes.getGaugeType(type);
        Set<String> typeTitles = mSymbolManager.getSymbolGroupsTitles(gt);
        symbolGroupSpinner.addItems(typeTitles);
        symbolGroupSpinner.sort();
        if (symbolGroupSpinner.getCount() > 0) {
            String selectedItem = (String) symbolGroupSpinner.getItemAtPosition(0);
            symbolGroupSpinner.selectItem(selectedItem);
        }
    }

    private void fillSymbolSpinner() {
        Log.i(TAG, "fillSymbolSpinner");
        symbolSpinner.clearItems();
        String nicename = gaugeTypeSpinner.getSelected();
        String type = VemsGaugeTypes.getNameByNiceName(nicename);
        GaugeBase.GaugeType gt = VemsGaugeTypes.getGaugeType(type);
        // The symbols are filtered by both the gauge type and the chosen group. Like the group
        // spinner, the first item is selected after sorting.
        String selectedSymbolGroupTitle = symbolGroupSpinner.getSelected();
        Log.i(TAG, "fillSymbolSpinner - selectedSymbolGroupTitle = " + selectedSymbolGroupTitle);
        Set<String> symbolsTitles = mSymbolManager.getSymbolsTitles(gt, selectedSymbolGroupTitle);
        symbolSpinner.addItems(symbolsTitles);
        symbolSpinner.sort();
        if (symbolSpinner.getCount() > 0) {
            String selectedItem = (String) symbolSpinner.getItemAtPosition(0);
            symbolSpinner.selectItem(selectedItem);
        }
    }

    private void fillGaugeDescriptorSpinner() {
        Log.i(TAG, "fillGaugeDescriptorSpinner");

        gaugeDescriptorSpinner.clearItems();
        String selectedSymbolTitle = symbolSpinner.getSelected();
        // A calibrated analog input symbol gets one fixed entry, and the spinner is locked so that
        // entry cannot be changed.
        if (CalibratedAnalogInput.isCalibratedAnalogInputSymbolTitle(selectedSymbolTitle)) {
            gaugeDescriptorSpinner.addItem("Predefined Default ADC255");
            gaugeDescriptorSpinner.setEnabled(false);
        } else {
            Set<String> gdTitles = mSymbolManager.getGaugeDescriptorsTitles(selectedSymbolTitle);
            gaugeDescriptorSpinner.addItems(gdTitles);
            gaugeDescriptorSpinner.sort();
            if (gaugeDescriptorSpinner.getCount() > 0) {
                String selectedItem = (String) gaugeDescriptorSpinner.getItemAtPosition(0);
                gaugeDescriptorSpinner.selectItem(selectedItem);
                gaugeDescriptorSpinner.setEnabled(true);
            } else {
                // The spinner is disabled when the symbol has no descriptors, so an empty choice
                // cannot be made.
                gaugeDescriptorSpinner.setEnabled(false);
            }
        }
    }

    /**
     * A change in type clears and refills every spinner below it, because the groups, symbols and
     * descriptors all depend on the type.
     */
    private void onGaugeTypeChanged() {
        Log.i(TAG, "onGaugeTypeChanged");
        fillSymbolGroupSpinner();
        fillSymbolSpinner();
        fillGaugeDescriptorSpinner();
    }

    private void onSymbolGroupChanged() {
        Log.i(TAG, "onSymbolGroupChanged");
        fillSymbolSpinner();
        fillGaugeDescriptorSpinner();
    }

    private void onSymbolChanged() {
        Log.i(TAG, "onSymbolChanged");
        fillGaugeDescriptorSpinner();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The descriptor spinner has no listener, so its changes never trigger a refill.
        if (parent == gaugeTypeSpinner) {
            onGaugeTypeChanged();
        } else if (parent == symbolGroupSpinner) {
            onSymbolGroupChanged();
        } else if (parent == symbolSpinner) {
            onSymbolChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
