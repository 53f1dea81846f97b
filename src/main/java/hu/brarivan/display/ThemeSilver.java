/*
 * Sets up the theme named "Silver", assigning every ThemeBase color, a BorderWidthRatio of 0.1 and
 * the drawing flags. It is the only theme here with BmpBorder on, alongside 3D borders and 3D
 * inner buttons. ColorSymbols gets the keys danger, warning, normal and inactive, and
 * getBgColoredAreaDangerColor() reads danger by name without a fallback.
 */
package hu.brarivan.display;

import android.graphics.Color;

import java.util.HashMap;

public class ThemeSilver extends ThemeBase {

	public ThemeSilver() {
		
		this.BackgroundColor = Color.parseColor("#000000");
		
		this.BorderColor = Color.parseColor("#797979");
        this.BorderBeginColor = Color.parseColor("#D7D7D7");
        this.BorderEndColor = Color.parseColor("#1C1C1C");
		
		// getMinMaxPointerColor() averages this color with BackgroundColor channel by channel.
		this.PointerColor = Color.parseColor("#FFCC00");
		
		this.DivColor = Color.parseColor("#FFFFFF");
		this.InnerButtonColor = Color.parseColor("#808080");
		
		this.TitleColor = Color.parseColor("#FFFFFF");
		
		this.DivTextColor = Color.parseColor("#FFFFFF");
	
		this.ValueColor = Color.parseColor("#FFFFFF");
		
		this.SuffixColor = Color.parseColor("#FFFFFF");
		
		this.LinkTextColor = Color.parseColor("#01E4FE");
		
		this.VariableBackgroundColor = Color.parseColor("#000060");
		
		this.InactiveBackgroundColor = Color.parseColor("#A0A0A0");
		this.InactiveTextColor = Color.parseColor("#606060");
		
		this.BorderWidthRatio = 0.1;
		
		this.PointerAA = false;
		
		this.Border3D = true;	
		this.InnerButton3D = true;		
		this.BmpBorder = true;
		
		this.Name = "Silver";

        this.ColorSymbols = new HashMap<String, Integer>();
        this.ColorSymbols.put("danger", new Integer(Color.parseColor("#FF0000")));
        this.ColorSymbols.put("warning", new Integer(Color.parseColor("#FF8800")));
        this.ColorSymbols.put("normal", new Integer(Color.parseColor("#00FF88")));
        this.ColorSymbols.put("inactive", new Integer(Color.parseColor("#646464")));
	}
}
