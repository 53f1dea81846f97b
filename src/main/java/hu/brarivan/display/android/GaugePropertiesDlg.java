/*
 * Shows a dialog that edits one gauge's width, height, position and theme. The fields start from
 * the GroupElement. On OK the parsed values are written into it and saved through the activity's
 * GaugeGroupsDB. They are then applied to the viewer with refresh and, for a View, with new
 * FrameLayout margins. For round and arcbar gauges the height field is locked, and a text watcher
 * keeps it in step with the width.
 */
package hu.brarivan.display.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import hu.brarivan.display.GaugeBase;
import hu.brarivan.display.GroupElement;
import hu.brarivan.display.R;

import java.util.Locale;
import java.util.Set;

public class GaugePropertiesDlg extends Dialog {
	
	public GaugePropertiesDlg( Context context, final GroupElement gaugeElement, Set<String> themeNames, final AimDisplayActivity act, final GaugeBase viewer) {
		super (context);
		
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initialize the dialog
		setContentView ( R.layout.gaugesettings );
		// get window handle
		Window w = getWindow();
		// enable background drawing w/o changing layout
		w.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// get main layout
		View layout = findViewById(R.id.main_layout);
		// set new background
		layout.setBackgroundResource(R.drawable.rounded_with_border);
		// allow cancel
		setCancelable (true);

		final EditText width = findViewById (R.id.width);
		width.setText (String.format(Locale.US, "%d", gaugeElement.width));
		
		final EditText height = findViewById (R.id.height);
		height.setText (String.format(Locale.US, "%d", gaugeElement.height));
		
		// Only these two types derive height from width; for any other type both fields are edited
		// freely.
		boolean heightFollowsWidth = gaugeElement.type.contentEquals("round") || gaugeElement.type.contentEquals("arcbar");
		
		if(heightFollowsWidth) {
			TextWatcher watcher = new TextWatcher() {
		    @Override
				public void afterTextChanged(Editable s) {
		    	// Emptying the width also clears the height, so OK will then skip saving.
		    	if(s.length()>0){
		    		syncWidthToHeight(gaugeElement, width, height);
		    	}else{
		    		height.setText("");
		    	}
		    }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					
				}
			}; 

			width.addTextChangedListener(watcher);
			
			// The height field cannot take focus or key input, so syncWidthToHeight is its only
			// source.
			height.setEnabled(false);
			height.setFocusable(false);
			height.setCursorVisible(false);
			height.setKeyListener(null);
		}else {
			width.setImeOptions(EditorInfo.IME_NULL);
		}
		
		final EditText x = findViewById (R.id.position_x);
		x.setText (String.format(Locale.US, "%d", gaugeElement.x));

		final EditText y = findViewById(R.id.position_y);
		y.setText (String.format(Locale.US, "%d", gaugeElement.y));

		final SpinnerExt themespinner = findViewById (R.id.theme);
	    themespinner.addItems(themeNames);
	    
	    themespinner.sort();
		    
		themespinner.selectItem(gaugeElement.theme);
				
		// Viewers that are not themeable keep their stored theme: the spinner is disabled here and
		// its value is ignored on OK.
		if(! viewer.isThemeable()) {
			themespinner.setEnabled(false);
		}
		

		Button okbtn = findViewById (R.id.ok);
		okbtn.setOnClickListener (new View.OnClickListener() {
				public void onClick (View view) {
					// If any field is empty, nothing is saved or refreshed, but the dialog still
					// closes.
					if (width.length()!=0 && height.length()!=0 && x.length()!=0 && y.length()!=0) {
						gaugeElement.width = Integer.parseInt( width.getText().toString() );
						gaugeElement.height = Integer.parseInt( height.getText().toString() );
						gaugeElement.x = Integer.parseInt( x.getText().toString() );
						gaugeElement.y = Integer.parseInt( y.getText().toString() );
						if(viewer.isThemeable()) {
							gaugeElement.theme = themespinner.getSelected();
						}
						// The element is saved before the view is updated, and both use the same
						// new values.
						act.getGroupsDB().saveGaugeProperties(gaugeElement);
						
						viewer.refresh (gaugeElement.width, gaugeElement.height, act.getTheme(gaugeElement.theme));
						if(viewer instanceof View){
							View v = (View) viewer;
							// The margins place the gauge's top-left corner at x, y inside the
							// parent FrameLayout. For example, x 40 and y 60 put it 40 pixels from
							// the left and 60 from the top.
							FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = gaugeElement.x;
							params.topMargin = gaugeElement.y; 
							params.gravity = Gravity.TOP | Gravity.LEFT;
							v.setLayoutParams(params);
						}
					}
					GaugePropertiesDlg.this.dismiss();
				}
					});
		Button cancelbtn = findViewById (R.id.cancel);
		cancelbtn.setOnClickListener (new View.OnClickListener() {
				public void onClick (View view) {
					GaugePropertiesDlg.this.dismiss();
				}
					});
	}

	/**
	 * A width different from the stored one rewrites the height; the stored width shows the stored
	 * height again. For arcbar the height is width / 2.8 rounded: 280 gives 100,
	 * 200 gives 71.
	 */
	private void syncWidthToHeight(GroupElement gaugeElement, EditText width, EditText height) {
		// Only called with non-empty width text.
		int w = Integer.parseInt(width.getText().toString());
		
		if(gaugeElement.width != w) {
			if(gaugeElement.type.contentEquals("round")) {
				height.setText(String.format(Locale.US, "%d", w));
			}else if(gaugeElement.type.contentEquals("arcbar")){
				height.setText(String.format(Locale.US, "%d", (int)Math.round(w / 2.8)));
			}
		}else {
			height.setText(String.format(Locale.US, "%d", gaugeElement.height));
		}
	}
}
