/*
 * Reads gauge settings from a per-device SQLite database and writes user changes back to it.
 * open() must run first: it builds the helper, copies the bundled database if none exists yet, and
 * keeps the writable handle in m_db that every query uses. getGaugeDescr resolves a symbol or a
 * descriptor name into a GaugeDescr through _fillGD, which reads one descriptors row and then its
 * colored_areas rows. The save methods run UPDATE and INSERT statements with Locale.US number
 * formatting. The bulk getters fill caller-supplied maps and keep going past SQLite errors without
 * reporting them.
 */
package hu.brarivan.display.android;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import hu.brarivan.display.ColoredArea;
import hu.brarivan.display.GaugeDescr;
import hu.brarivan.display.Symbol;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class GaugeDescMgr {
	// Database fields
	private SQLiteDatabase m_db;
	/**
	 * Created by open(); close() and getDatabaseFilename go through it, so getDatabaseFilename
	 * needs open() to have run first.
	 */
	private GaugeDescrDBHelper m_dbHelper = null;
	private Context m_context;

	private static final String CLASS = "GaugeDescMgr";

	GaugeDescMgr(Context context) {
		m_context = context;
	}

	/**
	 * The bundled database is copied only when no file exists yet (forceCopy false), then opened
	 * for writing. A failed copy is thrown on as an SQLException; on an Error, m_db keeps its
	 * previous value and this still returns itself.
	 */
	public GaugeDescMgr open(VemsDeviceType deviceType, VemsProtocolType protocolType) throws SQLException {
		m_dbHelper = new GaugeDescrDBHelper(m_context, deviceType, protocolType);
		try {
			m_dbHelper.createDatabase(false);
			m_db = m_dbHelper.getWritableDatabase();
		} catch (IOException e) {
			throw new SQLException(e.toString(), e);
		}catch(Error e)
		{
			Log.e("Error e","Error");
		}
		return this;
	}

	public SQLiteDatabase getDatabase()
	{
		return m_db;
	}

	public void close() {
		if (m_dbHelper != null) {
			m_dbHelper.close();
		}
	}

	/**
	 * Set default values to gd from database
	 */
	public GaugeDescr getGaugeDescr(String symbolname, String gtdName) {
		String qry = "SELECT ";
		qry += "name, " + "type, " +
				"title";

		qry += " FROM symbols WHERE name=?";

		GaugeDescr gdr = new GaugeDescr();

		Cursor cursor = m_db.rawQuery(qry, new String[]{String.valueOf(symbolname)});
		if(cursor.getCount() != 1){
			//Something wrong with query ...
			if( cursor != null && !cursor.isClosed()) {	cursor.close();	}
			Log.e(CLASS, "Symbol not found: " + symbolname);
			gdr.name = "rpm";
			gdr.type = "rpm";
			gdr.title = symbolname + "not found";
		}else{
			cursor.moveToFirst();
			gdr.name = cursor.getString(0);
			gdr.type = cursor.getString(1);
			gdr.title = cursor.getString(2);
		}
		if( cursor != null && !cursor.isClosed()) {	cursor.close();	}

		_fillGD(gdr, gtdName);
		return gdr;
	}

	/**
	 * Skips the symbols table and fills the descriptor straight from the descriptors row with this
	 * name, or from the default row (see getDescCursor).
	 */
	GaugeDescr getGaugeDescr(String descrName) {
		GaugeDescr gdr = new GaugeDescr();
		_fillGD(gdr, descrName);
		return gdr;
	}

	/**
	 * Changes only the four text heights of one descriptor row. A bad statement is logged, not
	 * thrown, so the caller cannot tell whether the row changed.
	 */
	public void saveGDTextHeight(String descrName, float ValueTextHeight, float UnitTextHeight, float TitleTextHeight, float TickTextHeight) {
        // Locale.US keeps the decimal point a '.', so 1.5f becomes 1.500000 in the SQL and not a
        // locale form such as 1,500000.
        String qry = String.format(Locale.US, "UPDATE descriptors SET ValueTextHeight = %f, UnitTextHeight = %f, TitleTextHeight = %f, TickTextHeight = %f", ValueTextHeight, UnitTextHeight, TitleTextHeight, TickTextHeight)
                + " WHERE name=?";
		Log.v("saveGD", qry);
		try{
			m_db.execSQL(qry, new Object[]{String.valueOf(descrName)});
		}catch(SQLiteException e)
		{
			Log.e("saveGDTextHeight", "Bad query" + qry);
		}
	}

	/**
	 * Replaces all colored areas of one descriptor: the old rows are deleted first, then one row
	 * is inserted for each list entry. An empty vector therefore clears them.
	 */
	private void save(int desc_id, Vector<ColoredArea> coloredAreas) {
		String qry = String.format(Locale.US, "DELETE FROM colored_areas WHERE desc_id=%d", desc_id);
		m_db.execSQL(qry);
		for (int i = 0; i < coloredAreas.size(); i++) {
			ColoredArea ca = coloredAreas.get(i);
			float min = ca.minvalue;
			float max = ca.maxvalue;
			String color = ca.colorname;
			// The numbers are formatted into the SQL text and only the color name is bound, as the
			// single ? parameter.
			qry = "INSERT INTO colored_areas(min, max, colorname, desc_id) VALUES " + String.format(Locale.US, "(%f, %f, ?, %d)", min, max, desc_id);
			m_db.execSQL(qry, new Object[]{String.valueOf(color)});
		}
	}

	/**
	 * Writes the editable fields of gd to the row named descrName, then replaces its colored areas
	 * by gd.id. The colored areas are saved only if the UPDATE did not throw.
	 */
	public void save(String descrName, GaugeDescr gd) {
		String qry = "UPDATE descriptors SET " +
				String.format(Locale.US, "Lo = %f", gd.lo);
		qry += String.format(Locale.US, ",Hi = %f", gd.hi);

		qry += ",CustomSymbolTitle = ?";

		qry += String.format(Locale.US, ",ValueTextHeight = '%f'", gd.ValueTextHeight);
		qry += String.format(Locale.US, ",UnitTextHeight = '%f'", gd.UnitTextHeight);
		qry += String.format(Locale.US, ",TitleTextHeight = '%f'", gd.TitleTextHeight);
		qry += String.format(Locale.US, ",TickTextHeight = '%f'", gd.TickTextHeight);
		qry += String.format(Locale.US, ",MinorDiv = '%d'", gd.MinorDiv);
		qry += String.format(Locale.US, ",MajorDiv = '%d'", gd.MajorDiv);

		qry += " WHERE name=?";
		try{
			// The bind values must follow the order of the ? marks: the custom title first, then
			// the WHERE name. A null title becomes the text "null" through String.valueOf.
			m_db.execSQL(qry, new Object[]{String.valueOf(gd.CustomSymbolTitle), String.valueOf(descrName)});
			save(gd.id, gd.ColoredAreas);
		}catch(SQLiteException e)
		{
			Log.e(this.getClass().getName(), "Bad query" + qry);
		}
	}

	/**
	 * Reads the columns of SELECT * by position, so these indexes depend on the column order of
	 * the descriptors table. Columns 1 and 2 are not read here. desc_id must be read before the
	 * first cursor closes, because it keys the colored_areas query.
	 */
	private void _fillGD(GaugeDescr gd, String name) {
		Cursor cursor = getDescCursor(name);
		cursor.moveToFirst();

		int desc_id = cursor.getInt(0);
		gd.id = desc_id;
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
		// Both a SQL NULL and a null string end up as "", so callers never get null here.
		if (cursor.isNull(25)) {
			gd.CustomSymbolTitle = "";
		}else{
			gd.CustomSymbolTitle = cursor.getString(25);
			if (gd.CustomSymbolTitle == null) {
				gd.CustomSymbolTitle = "";
			}
		}
		gd.TitleTextHeightDigi = cursor.getFloat(26);

		//Color areas
		String qry = "SELECT [min],[max],[colorname] FROM colored_areas WHERE ";
		qry += String.format(Locale.US, "desc_id = %d", desc_id);

		if( cursor != null && !cursor.isClosed()) {	cursor.close();	}
		cursor = m_db.rawQuery(qry, null);

		gd.ColoredAreas = new Vector<>();
		int cnt = cursor.getCount();
		for(int i=0;i<cnt;i++){
			cursor.moveToPosition(i);
			ColoredArea ca = new ColoredArea();
			ca.minvalue = cursor.getFloat(0);
			ca.maxvalue = cursor.getFloat(1);
			ca.colorname = cursor.getString(2);
			gd.ColoredAreas.add(ca);
		}

		// Runs only after every field and colored area is set, so it works from the complete
		// descriptor.
		gd.SetGaugeNumbers();

		if( cursor != null && !cursor.isClosed()) {	cursor.close();	}
	}

	/**
	 * Exactly one matching row is required. Otherwise it retries with the "tachometer" row. If
	 * that also does not give exactly one row, the cursor is closed before it is returned.
	 */
	private Cursor getDescCursor(String name) {
		String qry = "SELECT * FROM descriptors WHERE name=?";

		Cursor cursor = m_db.rawQuery(qry, new String[]{String.valueOf(name)});

		if(cursor.getCount() != 1){
			//Something wrong with query ...
			if( cursor != null && !cursor.isClosed()) {	cursor.close();	}
			Log.e(CLASS, "Descriptor not found: " + name);
			String def = "tachometer";
			Log.e(CLASS, "Use default desc: " + def);

			cursor = m_db.rawQuery("SELECT * FROM descriptors WHERE name='" + def + "'", null);

			if(cursor.getCount() != 1){
				if( cursor != null && !cursor.isClosed()) {	cursor.close();	}
				Log.e(CLASS, "Descriptor not found: " + def);
			}
		}
		return cursor;
	}

	public String getDatabaseFilename(VemsProtocolType protocolType) {
		return m_dbHelper.getDatabaseFilename(protocolType);
	}

	/**
	 * Unlike getGaugeDescr, more than one matching row is accepted here and the first one wins. No
	 * row gives "rpm".
	 */
	public String getSymbolType(String symbolName) {
		String type = "rpm";

		String QRY_GET_GAUGE_TYPE = "SELECT type FROM symbols WHERE name = ?";
		Cursor cursor = m_db.rawQuery(QRY_GET_GAUGE_TYPE, new String[]{String.valueOf(symbolName)});
		if(cursor.getCount() < 1){
			//Something wrong with query ...
			if( cursor != null && !cursor.isClosed()) {	cursor.close();	}
			return type;
		}

		if (cursor.moveToFirst()) {
			type = cursor.getString(0);
		}

		if( cursor != null && !cursor.isClosed()) {	cursor.close();	}

		return type;
	}

	/**
	 * Maps symbol to type to descriptor. For example, an unknown symbol gets type "rpm", and then
	 * the first descriptor of type "rpm" is returned. "tachometer" is returned only when no
	 * descriptor has that type.
	 */
	public String findDescriptor(String symbolName) {
		String descrName = "tachometer";

		String type = getSymbolType(symbolName);

		String QRY_GT_NAME_BY_TYPE = "SELECT name FROM descriptors WHERE type = ?";
		Cursor cursor = m_db.rawQuery(QRY_GT_NAME_BY_TYPE, new String[]{String.valueOf(type)});
		if(cursor.getCount() < 1){
			//Something wrong with query ...
			if( cursor != null && !cursor.isClosed()) {	cursor.close();	}
			return descrName;
		}

		if (cursor.moveToFirst()) {
			descrName = cursor.getString(0);
		}

		if( cursor != null && !cursor.isClosed()) {	cursor.close();	}

		return descrName;
	}

    /**
     * Fills title to id. A repeated title keeps the id of the last row read. On an SQLiteException
     * the map keeps whatever rows were already added.
     */
    public void getSymbolGroups(HashMap<String, Integer> symbolGroups) {
        try {
            Cursor cs = m_db.rawQuery("SELECT id, title FROM symbolgroups", null);
            if (cs != null) {
                if (cs.moveToFirst()) {
                    do {
                        Integer id = cs.getInt(0);
                        symbolGroups.put(cs.getString(1), id);
                    } while (cs.moveToNext());
                }
            }
            if ((cs != null) && (!cs.isClosed())) {
                cs.close();
            }
        }catch (SQLiteException e){
        }
    }

    /**
     * Keyed by symbol name, so a repeated name keeps the last row. Errors leave a partly filled
     * map.
     */
    public void getSymbols(Map<String, Symbol> symbols) {
        try {
            Cursor cs = m_db.rawQuery("SELECT name, type, title, group_id FROM symbols", null);
            if (cs != null) {
                if (cs.moveToFirst()) {
                    do {
                        Symbol symbol = new Symbol();
                        symbol.name = cs.getString(0);
                        symbol.symbolType = cs.getString(1);
                        symbol.nicename = cs.getString(2);
                        symbol.groupId = cs.getInt(3);
                        symbols.put(symbol.name, symbol);
                    } while (cs.moveToNext());
                }
            }
            if ((cs != null) && (!cs.isClosed())) {
                cs.close();
            }
        }catch (SQLiteException e){
        }
    }

    /**
     * Fills descriptor name to type. Repeated names keep the last row, and errors are ignored.
     */
    public void getGaugeDescriptor(HashMap<String, String> gaugeDescriptor) {
        try {
            Cursor cs = m_db.rawQuery("SELECT name, type FROM descriptors", null);
            if (cs != null) {
                if (cs.moveToFirst()) {
                    do {
                        gaugeDescriptor.put(cs.getString(0), cs.getString(1));
                    } while (cs.moveToNext());
                }
            }
            if ((cs != null) && (!cs.isClosed())) {
                cs.close();
            }
        }catch (SQLiteException e){
        }
    }
}
