package hu.brarivan.display;

import java.util.Locale;
import java.util.Vector;

public class GaugeDescr
{
	public String name = "";
	public String type = "";
	public String title = "";
	public String unit = "";

	public int id;
	public int scale;
	public int MajorDiv; // Nagy beosztas szama
	public int MinorDiv; // Kis beosztas szama
	public int VD;
	public int LD; // Hany tizedes jegyet adjon
	public float lo;
	public float hi;
	public String numformat = "";
	public int ValuePos;
	public int UnitPos;
	public int TitlePos;
	public int TitleAngle;
	public int UnitAngle;
	public int ValueAngle;
	public int StartAngle; // fokban
	public int EndAngle;
	public float ValueTextHeight;
	public float UnitTextHeight;
	public float TitleTextHeight;
	public float TickTextHeight;
	public float TitleTextHeightDigi;
	// dinamikusan szamolt adatok
	private static final float RAD_CONST = 0.01745329f;
	/**
	 * Tick count over the whole dial, e.g. 5 major by 4 minor gives 20.
	 */
	public int GetTotalDivisions() { return MajorDiv*MinorDiv; }
	/**
	 * RAD_CONST is pi/180, so 90 degrees gives about 1.571 radians.
	 */
	public double GetStartAngleRad() { return StartAngle * RAD_CONST; } 
	int GetGaugeAngle() { return EndAngle - StartAngle; } // START_ANGLE ne legyen nagyobb, mint END_ANGLE : )
	public double GetGaugeAngleRad() { return (EndAngle - StartAngle) * RAD_CONST; }

	public Vector<ColoredArea> ColoredAreas;
	public Vector<String> GaugeNumbers = null;
	public float TickTextRadius;
	
	/**
	 * One label per major division from lo/scale up to hi/scale, with LD decimals each. E.g. lo 0,
	 * hi 8000, scale 1000, MajorDiv 8 gives "0" to "8". Half a step of slack keeps the last label
	 * when float accumulation pushes it just past the limit.
	 */
	public void SetGaugeNumbers()
	{
		if ( GaugeNumbers == null )
			GaugeNumbers = new Vector<String>();
		
		GaugeNumbers.clear();
		
		float dLo = lo;
		float dHi = hi;
		
		float step = ( (dHi - dLo) / scale ) / MajorDiv;
		float val = (dLo / scale);
		
		// For LD 1 this yields "1f", so each label is formatted with "%.1f". Locale.US keeps the
		// dot as decimal separator.
		String np = String.format(Locale.US, "%df", LD);
		
		while ( val <= (dHi / scale) + step / 2 )
		{
			String num = String.format(Locale.US, "%."+np, val);
			GaugeNumbers.add(num);
			val += step;
		}
	}
	
	public String CustomSymbolTitle = null;
	/**
	 * An empty custom title counts as unset and falls back to title.
	 */
	public String GetSymbolTitle()
	{
		if ( CustomSymbolTitle != null && CustomSymbolTitle.length() > 0 )
			return CustomSymbolTitle;
		else
			return title;
	}
}
