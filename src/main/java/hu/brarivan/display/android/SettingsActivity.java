/*
 * Settings screen that edits the saved address:port text and the edit mode flag. OK saves the
 * address and returns RESULT_OK with a "Communication" intent, while Cancel returns
 * RESULT_CANCELED with the same action. The edit mode toggle saves its state and finishes at once
 * with an "Editmode" intent, and its result code tells on from off. The Bluetooth button opens
 * BluetoothSettings on top without finishing this screen.
 */
package hu.brarivan.display.android;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import hu.brarivan.display.R;
import hu.brarivan.display.android.bluetooth.BluetoothSettings;

public class SettingsActivity extends PreferenceActivity {

	private static final String TAG = "SettingsActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Log.i("TAG", "onCreate()");
		
		String addressAndPortText = SettingsManager.getString ( "ipAddresAndPort" , "127.0.0.1:1000" );
		final TextView view = findViewById (R.id.address_text);
		view.setText (addressAndPortText);
		
		Button ok = findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved as typed, without parsing or checking.
				SettingsManager.save( "ipAddresAndPort", view.getText().toString() );
				setResult(RESULT_OK, new Intent("Communication"));
				finish();
			}
		});
		
		Button cancel = findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent("Communication"));
				finish();
			}
		});
		
		final ToggleButton tb = findViewById (R.id.editModeButton);
		tb.setChecked(SettingsManager.getBoolean ( "editmode", false ));
		tb.setOnClickListener (new View.OnClickListener() {
				public void onClick (View view) {
					// Checked returns RESULT_OK and unchecked returns RESULT_CANCELED, both under
					// the "Editmode" action.
					if(tb.isChecked()){
						SettingsManager.save( "editmode", true );
						SettingsActivity.this.setResult(RESULT_OK, new Intent("Editmode"));
						SettingsActivity.this.finish();
					}else{
						SettingsManager.save( "editmode", false );
						SettingsActivity.this.setResult(RESULT_CANCELED, new Intent("Editmode"));
						SettingsActivity.this.finish();
					}
				}
					} );

		Button bluetoothSettings = findViewById(R.id.bluetooth_settings_button1);
		bluetoothSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent (SettingsActivity.this, BluetoothSettings.class);
				startActivity(i);
			}
		});
	}
}
