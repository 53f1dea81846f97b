/*
 * Opens settings from the main screen and goes on to the Bluetooth device list, which shows two
 * bonded devices. It taps the second device and walks back to the main screen. It then checks that
 * the device's address and the Bluetooth input were stored, and that the main screen reports that
 * it is connecting.
 */
package hu.brarivan.display.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import hu.brarivan.display.R;
import hu.brarivan.display.android.bluetooth.BluetoothDevices;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceListTest
{
	@Test
	public void tappedBondedDeviceBecomesTheBluetoothInput() throws Exception
	{
		// The phone's adapter: on, with two bonded devices.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> bonded = new LinkedHashSet<>();
		// The LinkedHashSet keeps the devices in the order listed here.
		for (String address : new String[] { "00:11:22:33:44:55", "66:77:88:99:AA:BB" })
		{
			BluetoothDevice device = adapter.getRemoteDevice(address);
			// The names are "ECU 00" and "ECU 66", taken from the first two characters of each
			// address.
			shadowOf(device).setName("ECU " + address.substring(0, 2));
			bonded.add(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		Activity main = AppHost.launch(3500);

		PreferenceActivity prefs = SettingsTest.openSettings(main);
		SettingsTest.tap(prefs.getListView(), "bluetooth_settings_pref");
		// The tap starts one activity, which in turn starts the device list; each next call brings
		// the following activity to the front.
		Activity checking = AppHost.next(prefs);
		Activity list = AppHost.next(checking);
		assertTrue(list instanceof BluetoothDevices);
		ListView rows = ((BluetoothDevices) list).getListView();
		ShadowLooper.idleMainLooper();
		assertEquals(2, rows.getAdapter().getCount());
		TextView second = (TextView) rows.getAdapter().getView(1, null, rows);
		// Each row shows the device name, a newline, then the device address.
		assertEquals("ECU 66\n66:77:88:99:AA:BB", second.getText().toString());

		rows.performItemClick(second, 1, rows.getAdapter().getItemId(1));
		assertTrue(list.isFinishing());
		// back hands the list's result to prefs; the back press then finishes prefs, whose result
		// goes to main.
		AppHost.back(list, prefs);
		prefs.onBackPressed();
		AppHost.back(prefs, main);

		assertEquals("66:77:88:99:AA:BB", SettingsManager.getString("bluetoothDeviceAddres", ""));
		// The default differs from the expected value, so this check fails if the key was never
		// stored.
		assertEquals("bluetooth", SettingsManager.getString("aimInput", "demo"));
		assertEquals(main.getString(R.string.app_status_connecting),
				((TextView) main.findViewById(R.id.app_status_text)).getText().toString());
	}
}
