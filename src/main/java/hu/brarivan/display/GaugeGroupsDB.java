/*
 * Keeps the gauge layout in the gauges table: one row per gauge, holding page, orientation, type,
 * symbol, descriptor, position, size and theme. The constructor copies gaugegroups.db from the
 * assets if it is missing and opens it for writing. Every method then uses m_db until close().
 * getGauges groups the rows by page into a map. Save, insert and delete each write one row, and
 * getNumberOfScreens and findDescriptor answer small lookups.
 */
package hu.brarivan.display;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

public class GaugeGroupsDB
{
	private final static String CLASS = "GaugeGroupsDB";
	
	private final static String DB_NAME = "gaugegroups.db";
	private final static String DB_PATH = "/data/data/hu.brarivan.display/databases/";
	private final static int DB_VERSION = 1;
	
	private final static String TABLE = "gauges";
	/**
	 * Always true, so checkDBExist always checks for the file.
	 */
	private final boolean copyDB = true;
	
	private Context m_context;
	private SQLiteDatabase m_db;

	public static final String getDatabaseFilename()
	{
		return DB_PATH + DB_NAME;
	}
	
	public GaugeGroupsDB(Context context)
	{
		m_context = context;
		
		// Must come before the helper opens the file, or the helper would open an empty database
		// instead of the copied one.
		checkDBExist();
		DBOpenHelper helper = new DBOpenHelper(m_context);
		m_db = helper.getWritableDatabase();
	}
	
	public void close()
	{
		m_db.close();
	}
	
	/**
	 * Rows come sorted by page, and each row is appended to the vector for its page; the vector is
	 * created the first time that page appears. The logged count is result.size(), which is the
	 * number of pages, not gauges.
	 */
	public HashMap<Integer, Vector<GroupElement> > getGauges()
	{
		HashMap<Integer, Vector<GroupElement> > result =  new HashMap<Integer, Vector<GroupElement> >();
		int oldPage = 0;
		String query = "SELECT * FROM " + TABLE + " ORDER BY page ASC";
		
		Cursor cursor = m_db.rawQuery(query, null);
		
		if( cursor.getCount() < 1 )
    	{
    		if( cursor != null && !cursor.isClosed() )
    			cursor.close();
    		return result;
    	}
		
		cursor.moveToFirst();
		
		if(cursor.moveToFirst() == true)
		{
			do
			{
				GroupElement ge = new GroupElement();
				// Columns are read by position from SELECT *: 0 id, 1 page, 2 orientation, 3 type,
				// 4 symbol, 5 descriptor, 6 to 9 x, y, w and h, and 10 theme.
				ge.id = cursor.getInt(0);
				ge.shownOnPage = cursor.getInt(1);
				// Any orientation text other than "landscape" counts as portrait.
				ge.showOnPortrait = cursor.getString(2).compareTo("landscape") != 0;
				
				ge.type = cursor.getString(3);
				ge.symbol = cursor.getString(4);
				ge.gaugeDescr = cursor.getString(5);
				ge.x = cursor.getInt(6);
				ge.y = cursor.getInt(7);
				ge.width = cursor.getInt(8);
				ge.height = cursor.getInt(9);
				ge.theme = cursor.getString(10);
				
				// oldPage always ends up equal to the row's page, so the map key is simply that
				// page.
				if(ge.shownOnPage != oldPage)
				{
					oldPage  = ge.shownOnPage;
				}
				Integer Ipage = new Integer(oldPage);
				
				Vector<GroupElement> gauges;
				
				if( result.containsKey(Ipage) )
				{
					gauges = result.get(Ipage);
				}
				else
				{
					gauges = new Vector<GroupElement>();
					result.put(Ipage,  gauges);
				}
				
				gauges.add(ge);				
			}
			while (cursor.moveToNext() == true);
		}
		if( cursor != null && !cursor.isClosed() )
    		cursor.close();
		
		Log.i(CLASS, String.format("Loaded %d gauges", result.size()) );
		
		return result;
	}
	
	public void saveGaugeProperties(GroupElement gauge)
	{
		// Numbers are formatted into the SQL with %d, while the four strings are bound in the
		// order of the question marks: symbol, type, descriptor, theme. Page and orientation are
		// not updated.
		String query = "UPDATE " + TABLE + " SET ";
		query += "symbol = ?, ";
		query += "type = ?, ";
		query += "descriptor = ?, ";
		
		query += String.format("x = %d, ", gauge.x);
		query += String.format("y = %d, ", gauge.y);
		
		query += String.format("w = %d, ", gauge.width);
		query += String.format("h = %d, ", gauge.height);
		
		query += "theme = ? ";
		
		query += String.format(" WHERE id = %d", gauge.id);
		
		m_db.execSQL(query, new Object[] { String.valueOf(gauge.symbol), String.valueOf(gauge.type),
				String.valueOf(gauge.gaugeDescr), String.valueOf(gauge.theme) });
	}
	
	public void deleteGauge(GroupElement gauge)
	{
		// Deletes only the row with this id; an unknown id deletes nothing.
		String query = String.format("DELETE FROM " + TABLE + " WHERE id = %d", gauge.id);
		m_db.execSQL(query);
	}

	
	public void insertGauge(GroupElement gauge)
	{
		// The id column is left for the database to assign.
		String query = "INSERT INTO " + TABLE + " (page, orientation, type, symbol, descriptor, x, y, w, h, theme ) VALUES (";
		
		String s;
		// Writes the orientation as the text that getGauges reads back, where only "landscape"
		// means not portrait.
		if(gauge.showOnPortrait)
			s = "portrait";
		else
			s = "landscape";
			
		query += String.format("%d", gauge.shownOnPage) + ", '" + s + "', ";
		query += "?, ?, ?, ";
		
		query += String.format("%d, %d, %d, %d, ", gauge.x, gauge.y, gauge.width, gauge.height);
		query += "?)";
		
		// The bound values follow the column list, so type comes before symbol here, unlike in
		// saveGaugeProperties.
		m_db.execSQL(query, new Object[] { String.valueOf(gauge.type), String.valueOf(gauge.symbol),
				String.valueOf(gauge.gaugeDescr), String.valueOf(gauge.theme) });
	}
	
	private void checkDBExist() {
		if(copyDB)
		{
			String dbfname = DB_PATH + DB_NAME;
			
			File dbfile = new File(dbfname);
			if(!dbfile.exists())
			{
				//create DB!
				
				DBOpenHelper helper = new DBOpenHelper(m_context);
				SQLiteDatabase db = helper.getReadableDatabase();
				db.close();
				
				File dir = new File(DB_PATH);
				dir.mkdirs();
				  
				try{	                   
					File f = new File(dbfname);
	                f.createNewFile();
	                
	                InputStream input = m_context.getAssets().open(DB_NAME);
                    OutputStream output = new FileOutputStream(dbfname);
                    
	                int length;
	                byte buf[] = new byte[1024];
	                while( (length = input.read(buf)) > 0)
	                {
	                	output.write(buf, 0, length);
	                }	 
	                //Close the streams
	                output.flush();
	                output.close();
	                input.close();
				}
				catch(IOException error)
				{
					Log.e(CLASS, "Error creating gaugegroups database");
					// Without the tables every later query fails; the next start copies again.
					dbfile.delete();
					throw new SQLiteException("Error creating gaugegroups database", error);
				}
								
			}
		}
	}

	public int getNumberOfScreens() {
		// Counts distinct pages, so pages 0, 0, 1 and 3 give 3; an empty table gives 0.
		String query = "SELECT COUNT(DISTINCT(page)) FROM " + TABLE;
		
		Cursor cursor = m_db.rawQuery(query, null);
		int result = 0;
		if( cursor.getCount() >= 1 )
    	{
    		if(cursor.moveToFirst())
    		{
    			result = cursor.getInt(0);
    		}
    		if( cursor != null && !cursor.isClosed() )
        		cursor.close();
    		
    	}
		return result;
	}

	/**
	 * Returns the descriptor of the first matching row. With several matches and no ORDER BY,
	 * which one comes first is up to SQLite; with no match it returns "tachometer".
	 */
	public String findDescriptor(String symbolname) {
		String query = "SELECT descriptor FROM " + TABLE + " WHERE symbol = ?";
		
		Cursor cursor = m_db.rawQuery(query, new String[] { String.valueOf(symbolname) });
		String res ="tachometer";
		if( cursor.getCount() >= 1 )
    	{
    		if(cursor.moveToFirst())
    		{
    			res = cursor.getString(0);
    		}

    		if( cursor != null && !cursor.isClosed() )
        		cursor.close();    		
    	}
		return res;
	}
	
	/**
	 * Both callbacks are empty, so the schema comes only from the copied asset.
	 */
	private static final class DBOpenHelper extends SQLiteOpenHelper
    {
        DBOpenHelper(Context context)
        {	
    		super(context, DB_NAME, null, DB_VERSION);
    	}

    	@Override
    	public void onCreate(SQLiteDatabase db) {
    				
    	}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{				
			
		}       
    }//class DBOpenHelper
}
