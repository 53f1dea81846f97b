/*
 * Checks that the device has a Bluetooth adapter and that it is on, then passes the list of paired
 * devices to the BluetoothDevices activity. If the adapter is off, the system enable dialog is
 * shown and its answer arrives in onActivityResult, which runs the same device query when the user
 * agreed. Each dead end (no adapter, refusal to enable, no paired devices) shows a short toast and
 * finishes this activity.
 */
package hu.brarivan.display;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import hu.brarivan.display.android.bluetooth.BluetoothDevices;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothSettings extends Activity {

	// Intent request codes
	static final int REQUEST_ENABLE_BT = 1;

	BluetoothAdapter mBluetoothAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_settings);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null)
		{
			showToast("Device does not support Bluetooth.");
			finish();
		}
		else  // Bluetooth supported
		{
			if (!mBluetoothAdapter.isEnabled()) // Bluetooth is disabled
			{
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
			else               // Bluetooth is enabled
			{
				queryPairedDevices();
			}
		}
	}
	
	/**
	 * Only the enable request is handled here; any other request code is ignored.
	 */
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		if (reqCode == REQUEST_ENABLE_BT)   // Result of turn Bluetooth ON.
		{
			if (resultCode == Activity.RESULT_OK)
			{
				showToast("Bluetooth enabled.");
				queryPairedDevices();
			}
			else
			{
				showToast("Bluetooth disabled.");
				finish();
			}
		}
	}
	
	private void queryPairedDevices()
	{
		Log.i("BluetoothSettings", "findDevices");
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0)
		{
			// Each entry holds the device name, a newline, then its hardware address, and the list
			// reaches BluetoothDevices under the extra key EXTRA_BLUETOOTH_DEVICES.
			ArrayList<String> devices = new ArrayList<String>();
			for (BluetoothDevice device : pairedDevices)
			{
				devices.add(device.getName() + "\n" + device.getAddress());
				Log.i("BluetoothSettings", device.getName() + "\n" + device.getAddress());
			}
	        Intent intent = new Intent(this, BluetoothDevices.class);
	        intent.putStringArrayListExtra("EXTRA_BLUETOOTH_DEVICES", devices);
	        // This activity is not finished after starting the list, so it stays on the back stack
	        // behind it.
	        startActivity(intent);
		}
		else
		{
			showToast("Bluetooth devices not found.");
			finish();
		}
	}
	
	private void showToast(String message) 
	{
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;    // length: LENGTH_SHORT (0), or LENGTH_LONG (1)

		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
	}
}
