/*
 * Reads gauge descriptions from a bundled SQLite database and writes text heights back to it.
 * open() must run before any query, because it has the helper copy the asset database when needed
 * and then keeps the writable handle in m_db, which every other method uses. getGaugeDescr first
 * resolves a symbol to its name, type and title. _fillGD then loads the named descriptor row, or
 * the tachometer row as a fallback, together with its colored areas into the same GaugeDescr.
 * close() releases the helper.
 */
package hu.brarivan.display;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

public class GaugeDescMgr
{
	private final static String CLASS = "GaugeDescMgr";
	
	private Context m_context;
    private SQLiteDatabase m_db;
	private GaugeDescrDBHelper m_dbHelper;
	
	GaugeDescMgr(Context context)
	{
		m_context = context;
	}
    
    /**
     * Copies the bundled database on first run, then opens it for writing. A failed copy throws
     * SQLException.
     */
    public GaugeDescMgr open() throws SQLException {
    	m_dbHelper = new GaugeDescrDBHelper(m_context);
       
    	try {
			m_dbHelper.createDatabase();
			m_db = m_dbHelper.getWritableDatabase();
		} catch (IOException e) {
			throw new SQLException("Cannot copy " + GaugeDescrDBHelper.getDatabaseFilename(), e);
		}
    	catch(Error e)
    	{
    		Log.e("Error e", "Error");
    	}
        return this;
    }
    
    public void close() {
        m_dbHelper.close();
    }
    
	/**
	 * Looks the symbol up with a bound parameter. Any row count other than exactly one, whether
	 * none or duplicates, falls back to name and type "rpm" and a title of the symbol followed
	 * directly by "not found", with no space between them. The descriptor fields are filled in
	 * either case.
	 */
	GaugeDescr getGaugeDescr(String symbol, String gaugeDescrName)
	{
		String query = "SELECT name, type, title FROM symbols WHERE name=?";
    	GaugeDescr gd = new GaugeDescr();
    	
    	Cursor cursor = m_db.rawQuery(query, new String[] { String.valueOf(symbol) });
    	if( cursor.getCount() != 1 )
    	{
    		if( cursor != null && !cursor.isClosed() )
    			cursor.close();
    		Log.e(CLASS,"Symbol not found: " + symbol);
    		gd.name = "rpm";
    		gd.type = "rpm";
    		gd.title = symbol + "not found";
    	}
    	else
    	{
    		cursor.moveToFirst();
    		gd.name = cursor.getString(0);
    		gd.type = cursor.getString(1);
    		gd.title = cursor.getString(2);
    	}
    	// The not-found branch may already have closed the cursor, and the isClosed check stops a
    	// second close.
    	if( cursor != null && !cursor.isClosed() )
    		cursor.close();
    	
    	_fillGD(gd, gaugeDescrName);
		return gd;
	}
	
	
	/**
	 * Fills only the descriptor fields, so name, type and title keep whatever GaugeDescr sets by
	 * default.
	 */
	GaugeDescr getGaugeDescr(String gaugeDescrName)
	{
		GaugeDescr gd = new GaugeDescr();
		_fillGD(gd, gaugeDescrName);
		return gd;
	}
    
    
    public void saveGDTextHeight(String gaugeDescrName, float valueTextHeight, float unitTextHeight, float titleTextHeight)
    {
    	
    	// Locale.US keeps a dot as the decimal separator so SQLite can parse the numbers; %f
    	// prints six decimals, so 12.5 becomes 12.500000. Only the name is bound as a parameter.
    	String query = String.format(Locale.US, "UPDATE descriptors SET ValueTextHeight = %f, UnitTextHeight = %f, TitleTextHeight = %f", valueTextHeight, unitTextHeight, titleTextHeight);
    	query += " WHERE name=?";

    	Log.v("saveGD", query);
    	
    	try
    	{
    		m_db.execSQL(query, new Object[] { String.valueOf(gaugeDescrName) });
    	}
    	catch(SQLiteException e)
    	{
    		// An SQL error is logged and the update is dropped, so the caller never sees a
    		// failure.
    		Log.e("saveGDTextHeight", "Bad query" + query);
    	}
    }
    
	/**
	 * Reads columns by position from SELECT *, so the descriptors table must keep its column
	 * order, from 0 as the id through 26 as TitleTextHeightDigi; columns 1 and 2 are skipped.
	 * Adding or reordering columns shifts every index below.
	 */
	private void _fillGD(GaugeDescr gd, String gaugeDescrName)
	{
		Cursor cursor = getDescCursor(gaugeDescrName);
    	
    	cursor.moveToFirst();
    	
    	int descr_id = cursor.getInt(0);
    	//unit //numformat
    	gd.unit = cursor.getString(3);
    	gd.numformat = cursor.getString(4);
    	gd.lo = cursor.getFloat(5);
    	gd.hi = cursor.getFloat(6);
    	gd.MajorDiv = cursor.getInt(7);
    	gd.MinorDiv = cursor.getInt(8);
    	gd.scale = cursor.getInt(9);
    	gd.StartAngle = cursor.getInt(10);
    	gd.EndAngle = cursor.getInt(11);
    	gd.VD = cursor.getInt(12);
    	gd.LD = cursor.getInt(13);
    	gd.TitleAngle = cursor.getInt(14);
    	gd.TitlePos = cursor.getInt(15);
    	gd.UnitAngle = cursor.getInt(16);
    	gd.UnitPos = cursor.getInt(17);
    	gd.ValueAngle = cursor.getInt(18);
    	gd.ValuePos = cursor.getInt(19);
    	gd.UnitTextHeight = cursor.getFloat(20);
    	gd.TitleTextHeight = cursor.getFloat(21);    	
    	gd.ValueTextHeight = cursor.getFloat(22);    	
		gd.TickTextRadius = cursor.getFloat(23);
		gd.TickTextHeight = cursor.getFloat(24);
		// CustomSymbolTitle
		if(cursor.isNull(25))
			gd.CustomSymbolTitle = "";
		else
		{
			gd.CustomSymbolTitle = cursor.getString(25); 
			if(gd.CustomSymbolTitle == null)
				gd.CustomSymbolTitle = "";
		}
    	gd.TitleTextHeightDigi = cursor.getFloat(26);
    	    	
    	// descr_id is read before the cursor closes; it is an int formatted with %d, so it needs
    	// no quoting.
    	String q = String.format("SELECT [min],[max],[colorname] FROM colored_areas WHERE desc_id = %d", descr_id);
    	
    	if( cursor != null && !cursor.isClosed() )
    		cursor.close();    	
    	
    	cursor = m_db.rawQuery(q, null);
    	
		// A descriptor with no colored_areas rows gets an empty vector, not null; rows are added
		// in result order.
		gd.ColoredAreas = new Vector<ColoredArea>();
    	
    	int found_colors = cursor.getCount();
    	for(int i=0; i<found_colors; i++)
    	{
    		cursor.moveToPosition(i);
    		ColoredArea area = new ColoredArea();
    		area.minvalue = cursor.getFloat(0);
    		area.maxvalue = cursor.getFloat(1);
    		area.colorname = cursor.getString(2);
    		gd.ColoredAreas.add(area);
    	}
    	
    	// Runs only after every field and every colored area has been set.
    	gd.SetGaugeNumbers();
    	
    	if( cursor != null && !cursor.isClosed() )
    		cursor.close();
	}


	/**
	 * When the name does not match exactly one row, it closes that cursor and retries with the
	 * 'tachometer' row. If that also fails to match exactly one row, the closed cursor is what
	 * gets returned.
	 */
	private Cursor getDescCursor(String gaugeDescrName) {
		String query = "SELECT * FROM descriptors WHERE name=?";
    	
    	Cursor cursor = m_db.rawQuery(query, new String[] { String.valueOf(gaugeDescrName) });
    	if( cursor.getCount() != 1 )
    	{
    		if( cursor != null && !cursor.isClosed() )
    			cursor.close();
    		Log.e(CLASS,"Descriptor not found: " + gaugeDescrName);
    		Log.e(CLASS,"Use default desc: tachometer");
    		query = "SELECT * FROM descriptors WHERE name='tachometer'";
        	cursor = m_db.rawQuery(query, null);
        	if( cursor.getCount() != 1 )
        	{
        		if( cursor != null && !cursor.isClosed() )
        			cursor.close();
        		Log.e(CLASS,"Descriptor not found: tachometer");
        	}        	
    	}
		return cursor;
	}

}
