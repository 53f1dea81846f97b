/*
 * Shows a settings screen filled from the values stored through SettingsManager, and writes
 * changes back when the user confirms them. OK stores the address text and returns RESULT_OK with
 * an intent whose action is "Communication". Cancel returns RESULT_CANCELED with the same action
 * and saves nothing. The edit mode toggle saves its new state at once and closes the screen,
 * returning RESULT_OK for on and RESULT_CANCELED for off under the action "Editmode", so the
 * caller tells the buttons apart by action and result code.
 */
package hu.brarivan.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity {
	private final static String TAG = "SettingsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SettingsManager must already have a context set, because its first read opens the
		// preferences through that context.
		setContentView(R.layout.settings);
		
        // setting up the gui based on the saved sharedpreference settings
		// comm settings
		String addressAndPort = SettingsManager.getString("ipAddresAndPort", "127.0.0.1:1000");
		TextView tv= findViewById(R.id.address_text);
		tv.setText(addressAndPort);
		
		// data update button with listener attachment
		Button okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 
				// The field is looked up again at click time, so the listener reads whatever text
				// the user has typed by then.
				TextView tv= SettingsActivity.this.findViewById(R.id.address_text); 
				String addressAndPort = tv.getText().toString();
				// write it back to sharedpreferences
				SettingsManager.save("ipAddresAndPort", addressAndPort);
				
				// The action string carries no target here; it only labels which kind of change
				// the result reports.
				SettingsActivity.this.setResult(RESULT_OK, (new Intent("Communication")) );
		    	// close the settings activity
		    	finish();
		    }
		  });
		
		// cancel button with listener attachment
		Button cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 
				SettingsActivity.this.setResult(RESULT_CANCELED, (new Intent("Communication")) );
		    	// close the settings activity
		    	finish();
		    }
		  });
		
		// editmode button
		final ToggleButton tb = findViewById(R.id.editModeButton);
		// False is used when no edit mode value has been saved yet.
		boolean isEditMode = SettingsManager.getBoolean("editmode", false);
		tb.setChecked(isEditMode);
		tb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
		        // When onClick runs, the toggle already holds its new state, so checked means the
		        // user just switched edit mode on.
		        if (tb.isChecked()) {
		        	SettingsManager.save("editmode", true);
		        	// call the editmode
		        	SettingsActivity.this.setResult(RESULT_OK, (new Intent("Editmode")) );
		    		finish();
		          } else {
		        	SettingsManager.save("editmode", false);
		        	// call play mode
		        	SettingsActivity.this.setResult(RESULT_CANCELED, (new Intent("Editmode")) );
		    		finish();
		          }
			}
		  });
		
		// bluetooth device chooser screen
		final Button btButton = findViewById(R.id.bluetooth_settings_button1);
		btButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this, BluetoothSettings.class);
			    // startActivity is used without finish(), so going back from the Bluetooth screen
			    // returns here.
			    SettingsActivity.this.startActivity(intent);
			}
		});
	}
}
