/*
 * Sets up the theme named "ZafirWhite". It keeps the Zafir border colors and flags but uses a
 * light background with dark division and suffix text. Its inactive color symbol differs from the
 * value the other themes use, and all four keys danger, warning, normal and inactive are set.
 */
package hu.brarivan.display;

import android.graphics.Color;

import java.util.HashMap;

public class ThemeZafirWhite extends ThemeBase {

	public ThemeZafirWhite() {
		
		this.BackgroundColor = Color.parseColor("#DFDFDF");
		
		this.BorderColor = Color.parseColor("#586814");
		this.BorderBeginColor = Color.parseColor("#B0C0EF");
		this.BorderEndColor = Color.parseColor("#000F3A");
		
		this.PointerColor = Color.parseColor("#4747FF");
		
		this.DivColor = Color.parseColor("#000000");
		this.InnerButtonColor = Color.parseColor("#808080");
		
		this.TitleColor = Color.parseColor("#0000FF");
		
		this.DivTextColor = Color.parseColor("#000000");
	
		this.ValueColor = Color.parseColor("#0000FF");
		
		this.SuffixColor = Color.parseColor("#000000");
		
		this.LinkTextColor = Color.parseColor("#0000FF");
		
		this.VariableBackgroundColor = Color.parseColor("#000060");
		
		this.InactiveBackgroundColor = Color.parseColor("#A0A0A0");
		this.InactiveTextColor = Color.parseColor("#606060");
		
		this.BorderWidthRatio = 0.1;
		
		this.PointerAA = false;
		
		this.Border3D = true;	
		this.InnerButton3D = true;
		this.BmpBorder = false;

		// Equality with Zafir is decided by this name alone, so the two themes stay distinct.
		this.Name = "ZafirWhite";

        this.ColorSymbols = new HashMap<String, Integer>();
        this.ColorSymbols.put("danger", new Integer(Color.parseColor("#FF0000")));
        this.ColorSymbols.put("warning", new Integer(Color.parseColor("#FF8800")));
        this.ColorSymbols.put("normal", new Integer(Color.parseColor("#00FF00")));
        this.ColorSymbols.put("inactive", new Integer(Color.parseColor("#000000")));
    }
}
