/*
 * Sets up the theme named "Zafir" with a non-black background, 3D borders and inner buttons, no
 * bitmap border and a BorderWidthRatio of 0.1. Its ColorSymbols hold the four keys danger,
 * warning, normal and inactive. Danger must stay, since getBgColoredAreaDangerColor() reads it
 * without a fallback.
 */
package hu.brarivan.display;

import android.graphics.Color;

import java.util.HashMap;

public class ThemeZafir extends ThemeBase {

	public ThemeZafir() {
		
		this.BackgroundColor = Color.parseColor("#000033");
		
		this.BorderColor = Color.parseColor("#586814");
		this.BorderBeginColor = Color.parseColor("#B0C0EF");
		this.BorderEndColor = Color.parseColor("#000F3A");
		
		this.PointerColor = Color.parseColor("#FFCC00");
		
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
		
		this.BorderWidthRatio = 0.1;
		
		this.PointerAA = false;
		
		this.Border3D = true;	
		this.InnerButton3D = true;
		this.BmpBorder = false;

		// Name alone decides equality with other themes, so it must differ from every other
		// theme's name.
		this.Name = "Zafir";

        this.ColorSymbols = new HashMap<String, Integer>();
        this.ColorSymbols.put("danger", new Integer(Color.parseColor("#FF0000")));
        this.ColorSymbols.put("warning", new Integer(Color.parseColor("#FF8800")));
        this.ColorSymbols.put("normal", new Integer(Color.parseColor("#00FF00")));
        this.ColorSymbols.put("inactive", new Integer(Color.parseColor("#646464")));

    }
}
