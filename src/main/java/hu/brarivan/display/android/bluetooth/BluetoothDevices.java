/*
 * Lists the paired Bluetooth devices as name-and-address rows and highlights the one whose address
 * is already saved. When a row is tapped, it stores that device's address as the Bluetooth input
 * and closes. If the adapter is off, it first asks the user to enable it, and builds the list only
 * when onActivityResult reports success. A missing adapter or an empty pairing list shows a toast
 * and finishes the activity.
 */
package hu.brarivan.display.android.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hu.brarivan.display.R;
import hu.brarivan.display.android.SettingsManager;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDevices extends ListActivity {

	BluetoothAdapter mBluetoothAdapter = null;
	static final int REQUEST_ENABLE_BT = 1;
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * One list row, where selected marks the device whose address matches the saved one.
	 */
	public class DeviceDesc {
		public String name;
		public String address;
		public boolean selected;

		public DeviceDesc(String name, String address, boolean selected) {
			this.name = name;
			this.address = address;
			this.selected = selected;
		}

		public DeviceDesc(String name, String address) {
			this.name = name;
			this.address = address;
			this.selected = false;
		}

		public DeviceDesc() {
			this.name = new String();
			this.address = new String();
			this.selected = false;
		}

		public String toString() {
			String res = new String();

			res += "name = " + name + ", ";
			res += "address = " + address + ", ";
			res += "selected = " + Boolean.toString(selected);
			return res;
		}
	}

	public class CustomArrayAdapter extends ArrayAdapter<DeviceDesc> {
		public CustomArrayAdapter(Context context, int textViewResourceId,
				ArrayList<DeviceDesc> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * super.getView inflates or reuses a simple_list_item_1 row, whose root is a TextView, so
		 * the cast holds. Both branches set the background because reused rows keep the colour of
		 * their previous item.
		 */
		public View getView(int pos, View v, ViewGroup parent) {
			TextView view = (TextView) super.getView(pos, v, parent);
			DeviceDesc d = getItem(pos);

			view.setText(d.name + "\n" + d.address);
			if (d.selected) {
				view.setBackgroundColor(Color.parseColor("#008000"));
			} else {
				view.setBackgroundColor(Color.BLACK);
			}
			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_devices);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			showToast("Device does not support Bluetooth.");
			finish();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			// Ask the user to enable Bluetooth
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			queryPairedDevices();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		DeviceDesc item = (DeviceDesc) getListView().getItemAtPosition(
				position);
		String address = item.address;
		// BluetoothConnectionManager reads the address back under this exact key, so the spelling
		// must match on both sides.
		SettingsManager.save("bluetoothDeviceAddres", address);
		SettingsManager.save("aimInput", "bluetooth");
		finish();
	}

	private void queryPairedDevices() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.isEmpty() == true) {
			showToast("Bluetooth devices not found.");
			finish();
			return;
		}
		
		ArrayList<DeviceDesc> displayedlist = new ArrayList<DeviceDesc>();
		
		String selectedAddress = SettingsManager.getString("bluetoothDeviceAddres","");

		// Loop through paired devices
		for (BluetoothDevice device : pairedDevices) {
			DeviceDesc dd = new DeviceDesc();
			dd.name = device.getName();
			dd.address = device.getAddress();
			// The match ignores case, so a saved address in lower-case hex still marks its row.
			dd.selected = selectedAddress.equalsIgnoreCase(dd.address); 
			displayedlist.add(dd);
		}

		if (displayedlist.isEmpty() == true) return;
		
		setListAdapter(new CustomArrayAdapter(this,
				android.R.layout.simple_list_item_1, displayedlist));
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_ENABLE_BT ties this result to the enable request made in onCreate.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				showToast("Bluetooth enabled.");
				queryPairedDevices();
			} else {
				showToast("Bluetooth disabled.");
				finish();
			}
		}
	}
}
