/*
 * Dialog for editing one gauge's width, height and theme. It fills the fields from the
 * GroupElement. On OK it writes the new values into that same object, saves them through the
 * activity's groups database, redraws the viewer with the new size and theme, and closes. Cancel
 * closes without any change.
 */
package hu.brarivan.display;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Set;

public class GaugePropertiesDlg extends Dialog
{
	public GaugePropertiesDlg(Context context, final GroupElement gauge, Set<String> themeNames,final AimDisplayActivity act,final AimViewer aimviewer)
	{
		super(context);
		
		setContentView(R.layout.gaugesettings);
		setTitle("Change gauge settings");
		
	    
	    setCancelable(true);
	    
	    final EditText width = findViewById(R.id.gauge_width);
	    width.setText(String.format("%d", gauge.width));
	    	    
	    final EditText height = findViewById(R.id.gauge_height2);
	    height.setText(String.format("%d", gauge.height));	    
   
	    
	    final SpinnerExt themespinner = findViewById(R.id.gaugetheme); 
	    // The names are sorted first, and the gauge's current theme is then selected.
	    themespinner.addItems(themeNames);
	    themespinner.sort();
	    themespinner.selectItem(gauge.theme);
	    
	    Button okButton = findViewById(R.id.gaugeprop_ok);
	    
	    okButton.setOnClickListener(new android.view.View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				// Both fields must hold whole numbers. Otherwise nothing is changed, saved or
				// redrawn, and the dialog stays open.
				int w, h;
				try {
					w = Integer.parseInt(width.getText().toString());
					h = Integer.parseInt(height.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// The object is updated before the save, because saveGaugeProperties reads the
				// values from it.
				gauge.width = w;
				gauge.height = h;
				gauge.theme = themespinner.getSelected();
				
				act.getGroupsDB().saveGaugeProperties(gauge);
				aimviewer.refresh(gauge.width, gauge.height, act.getTheme(gauge.theme));
			   		    		
	    		dismiss();
			}
		});
	    
	    Button cancelButton = findViewById(R.id.gaugeprop_cancel);
	    cancelButton.setOnClickListener(new android.view.View.OnClickListener()
	    {
			
			@Override
			public void onClick(View v) {				
				dismiss();
			}
		});
	}
}
