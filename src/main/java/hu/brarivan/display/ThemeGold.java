/*
 * Sets up the theme named "Gold" by assigning every color, the border width ratio and the drawing
 * flags of ThemeBase. It uses a BorderWidthRatio of 0.05 where the other themes use 0.1, and has
 * neither 3D nor bitmap borders. ColorSymbols gets the four keys danger, warning, normal and
 * inactive, and danger is needed by getBgColoredAreaDangerColor().
 */
package hu.brarivan.display;

import android.graphics.Color;

import java.util.HashMap;

public class ThemeGold extends ThemeBase {

	public ThemeGold() {
		
		this.BackgroundColor = Color.parseColor("#000000");
		
		this.BorderColor = Color.parseColor("#FFCC00");
		this.BorderBeginColor = Color.parseColor("#FFF0B6");
		this.BorderEndColor = Color.parseColor("#6C631E");
		
		// The eight-digit form is read as alpha first, then red, green and blue, so this pointer
		// is slightly translucent.
		this.PointerColor = Color.parseColor("#FAFFC000");
		
		this.DivColor = Color.parseColor("#FFFFFF");
		this.InnerButtonColor = Color.parseColor("#808080");
		
		this.TitleColor = Color.parseColor("#FFCC00");
		
		this.DivTextColor = Color.parseColor("#FFCC00");
	
		this.ValueColor = Color.parseColor("#FFCC00");
		
		this.SuffixColor = Color.parseColor("#FFCC00");
		
		this.LinkTextColor = Color.parseColor("#01E4FE");
		
		this.VariableBackgroundColor = Color.parseColor("#000060");
		
		this.InactiveBackgroundColor = Color.parseColor("#A0A0A0");
		this.InactiveTextColor = Color.parseColor("#606060");
		
		this.BorderWidthRatio = 0.05;
		
		this.PointerAA = false;
		
		this.Border3D = false;	
		this.InnerButton3D = true;
		this.BmpBorder = false;
		
		this.Name = "Gold";

        this.ColorSymbols = new HashMap<String, Integer>();
        this.ColorSymbols.put("danger", new Integer(Color.parseColor("#FF0000")));
        this.ColorSymbols.put("warning", new Integer(Color.parseColor("#FFCC00")));
        this.ColorSymbols.put("normal", new Integer(Color.parseColor("#00FF00")));
        this.ColorSymbols.put("inactive", new Integer(Color.parseColor("#646464")));
	}
}
