/*
 * Makes sure the Bluetooth adapter is on, asking the user if needed. It then collects each paired
 * device as its name and address, separated by a newline, and opens BluetoothDevices with that
 * list as the "EXTRA_BLUETOOTH_DEVICES" extra. A missing adapter, a declined enable request or an
 * empty pairing list shows a toast and ends the activity.
 */
package hu.brarivan.display.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import hu.brarivan.display.R;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothSettings extends Activity {
    BluetoothAdapter mBluetoothAdapter = null;
    static final int REQUEST_ENABLE_BT = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_settings);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
        	showToast("Device does not support Bluetooth.");
        	finish();
        	return;
        }
        // The user's answer to the enable dialog arrives in onActivityResult under
        // REQUEST_ENABLE_BT, which either continues to the device query or finishes.
        if (!mBluetoothAdapter.isEnabled()) {
            // Ask the user to enable Bluetooth
        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
    		queryPairedDevices();
        }
    }
    	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
            	showToast("Bluetooth enabled.");
        		queryPairedDevices();
            }
            else {
            	showToast("Bluetooth disabled.");
            	finish();
            }
        }
	}
    
    private void queryPairedDevices() {
		Log.i("BluetoothSettings","findDevices");
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // An empty bonded set takes the else branch, which shows a toast and closes this activity.
        if (pairedDevices.size() > 0) {
        	ArrayList<String> displayedlist = new ArrayList<String>();
            
        	// Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
            	displayedlist.add(device.getName() + "\n" + device.getAddress());
            	Log.i("BluetoothSettings",device.getName() + "\n" + device.getAddress());
            }
            // This activity does not finish after the launch, so it stays beneath the list on the
            // back stack.
            Intent intent = new Intent(this, BluetoothDevices.class);
            intent.putStringArrayListExtra("EXTRA_BLUETOOTH_DEVICES", displayedlist);
            startActivity(intent);
        }
        else {
    		showToast("Bluetooth devices not found.");
    		finish();
        }
    }
    /**
     * The application context is used so the toast can outlive an activity that finish() is
     * closing.
     */
    private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
