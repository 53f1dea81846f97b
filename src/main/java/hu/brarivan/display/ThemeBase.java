/*
 * Holds the colors, border ratio and drawing flags of a gauge theme; each subclass fills these
 * fields in its constructor, and two themes are equal when their names match.
 */
package hu.brarivan.display;

import android.graphics.Color;

import java.util.HashMap;

public class ThemeBase {
	
	public String Name;
    public int BackgroundColor;
	public int BorderColor;
    public int BorderBeginColor;
    public int BorderEndColor;
	public int PointerColor;
	
	public int DivColor;
	public int InnerButtonColor;
	public int TitleColor;
	public int DivTextColor;
	public int ValueColor;
	public int SuffixColor;
	public int LinkTextColor;
	public int VariableBackgroundColor;
	public int InactiveBackgroundColor;
	public int InactiveTextColor;

    public HashMap<String, Integer> ColorSymbols;
		
	public double BorderWidthRatio;
	boolean PointerAA;
	boolean Border3D;
	boolean InnerButton3D;
	boolean BmpBorder; 
			
	/**
	 * Package-private, so only code in this package, such as the theme subclasses, can create
	 * instances.
	 */
	ThemeBase() {
		
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThemeBase)) {
            return false;
        }
        ThemeBase th =(ThemeBase)o;
        // Only Name is compared; a null Name on either side throws here.
        return Name.contentEquals(th.Name);
    }

    /**
     * Each channel is the mean of background and pointer, rounded down by the shift, and alpha is
     * dropped, so red 0 and 255 give 127 in an opaque color.
     */
    public int getMinMaxPointerColor() {
        // calculate middle color between background and pointer
        int r = (Color.red(BackgroundColor) + Color.red(PointerColor)) >> 1;
        int g = (Color.green(BackgroundColor) + Color.green(PointerColor)) >> 1;
        int b = (Color.blue(BackgroundColor) + Color.blue(PointerColor)) >> 1;
        return  Color.rgb(r,g,b);
    }


    public int getBgColoredAreaDangerColor() {
        // ColorSymbols must hold "danger", otherwise intValue() on null throws; alpha 128 makes
        // the fill half transparent.
        int c = ColorSymbols.get("danger").intValue();
        return Color.argb(128, Color.red(c), Color.green(c), Color.blue(c));
    }

}
