/*
 * Shows the preference screen inflated from R.xml.preferences and, while in the foreground, reacts
 * to changes of a few keys. The change listener is registered in onResume and removed in onPause,
 * so changes made while paused are not seen. A change to the bluetooth settings key opens
 * BluetoothSettings. A change to editmode, disablescreensaver or restoredatabases ends the
 * activity with RESULT_OK if the stored boolean is now true, otherwise RESULT_CANCELED, and an
 * Intent whose action is that key.
 */
package hu.brarivan.display;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Window;

public class AimDisplayPreferences extends PreferenceActivity 
                                   implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate and the preference inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
        Preference editModePref = findPreference("editmode");
        // The default shown for the edit mode switch is the value currently stored through
        // SettingsManager, or false if it cannot be read.
        editModePref.setDefaultValue(SettingsManager.getBoolean("editmode", false));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set up a listener whenever a key changes
	    getPreferenceScreen().getSharedPreferences()
	                        .registerOnSharedPreferenceChangeListener(this);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();

		// Unregister the listener
	    getPreferenceScreen().getSharedPreferences()
	                            .unregisterOnSharedPreferenceChangeListener(this);
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.i("AimDisplayPreferences", "onSharedPreferenceChanged:" + key);
		
		if (key.equals("bluetooth_settings_pref")) {
			Intent anIntent = new Intent(this, BluetoothSettings.class);
			this.startActivity(anIntent);
		}
        if (key.equals("editmode"))
        {
            boolean editModeOn = SettingsManager.getBoolean("editmode", false);
            if (editModeOn) {
                // The caller tells the three keys apart by the Intent action, which is the key
                // itself, and setResult has to run before finish() for the result to be delivered.
                setResult(Activity.RESULT_OK, new Intent("Editmode"));
            } else {
                setResult(Activity.RESULT_CANCELED, new Intent("Editmode"));
            }
            finish();
        }
        
        String dss = "disablescreensaver";
        if (key.compareTo(dss) == 0)
        {
        	boolean disableSS = SettingsManager.getBoolean(dss, false);
        	if (disableSS) {
        		setResult(Activity.RESULT_OK, new Intent(dss));
        	} else {
        		setResult(Activity.RESULT_CANCELED, new Intent(dss));
        	}
        	finish();
        }
        
        if (key.compareTo("restoredatabases") == 0)
        {
            boolean rdb = SettingsManager.getBoolean("restoredatabases", false);
            if (rdb) {
                setResult(Activity.RESULT_OK, new Intent("restoredatabases"));
            } else {
                setResult(Activity.RESULT_CANCELED, new Intent("restoredatabases"));
            }
            finish();
        }
	}

	public boolean onPreferenceClick(Preference preference) {
        Log.i("AimDisplayPreferences", "onPreferenceClick");
		return false;
	}
}
