/*
 * Keeps gauge layouts in an SQLite file for each device and protocol. open() works out the
 * directory, copies a prepackaged database from assets when no file exists yet, and opens it for
 * writing. The other methods then work on a single table of gauge rows. The two paths are static,
 * so every instance shares them and the most recent open() decides where the helper looks. Gauges
 * are read grouped by page for one orientation and edited one row at a time by id, and
 * resizeGauges rescales all stored layouts to the screen size saved in settings.
 */
package hu.brarivan.display.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import hu.brarivan.display.GroupElement;
import hu.brarivan.utils.DirHelper;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class GaugeGroupsDB {

	/**
	 * Passed to SQLiteOpenHelper. Since onCreate and onUpgrade do nothing, the whole schema comes
	 * from the asset file.
	 */
	private static final int DB_VERSION = 1;
	
	private static final String TABLE = "gauges";
	private static final String DB_NAME = "gaugegroups.db";
	
	/**
	 * Set by open() and read by DBOpenHelper both in its constructor and in createDatabase, so
	 * open() must run before any query.
	 */
	private static String DB_PATH;
	private static String ASSETS_PATH;
	
	
	private static String TAG = "GaugeGroupsDB";
	private static final String CLASS = TAG;
	
	private SQLiteDatabase m_db = null;
	private DBOpenHelper   m_dbHelper = null;
	private static Context m_context = null;
	
	/**
	 * Always true, so open() builds a new helper every time it runs.
	 */
	private final boolean copyDB = true;
	
	public GaugeGroupsDB (Context context) {
		m_context = context;
	}
	
	/**
	 * COUNT(DISTINCT page) yields one row holding the number of different pages that have any
	 * gauge, over both orientations. For rows on pages 1, 1 and 3 it returns 2.
	 */
	public int getNumberOfScreens() {
		String strSQL = "SELECT COUNT(DISTINCT(page)) FROM gauges";
	
		Cursor allRows = m_db.rawQuery(strSQL, null);

		int count = allRows.getCount();
		int pageNum = 0;
		
		if (count<1) return 0;
				
		if (allRows.moveToFirst()) {
			pageNum = allRows.getInt(0);
		}
		
		if (allRows != null && !allRows.isClosed()) {
			allRows.close();
		}
		
		return pageNum;
	}
	
	/**
	 * Builds the same directory open() would use, plus the file name. It chooses the AIM device
	 * type for AIM and V3 for TRIGGER_FRAME. Any other protocol gets no subdirectory and yields
	 * dataDir/databases/gaugegroups.db. DB_PATH is left untouched.
	 */
	public final String getDatabaseFilename (VemsProtocolType protocolType) {
		String resPath = "";
		
		resPath = m_context.getApplicationInfo().dataDir + "/databases/";
		
		if(protocolType == VemsProtocolType.AIM) {
			resPath += DirHelper.getDBsPath(VemsDeviceType.AIM, protocolType);
		}else if (protocolType == VemsProtocolType.TRIGGER_FRAME) {
			resPath += DirHelper.getDBsPath(VemsDeviceType.V3, protocolType);
		}
		
		resPath += DB_NAME;
		
		return resPath;
	}
	
	
	/**
	 * createDatabase(false) copies the asset only when the file is missing, so saved edits survive
	 * later opens. A failed copy is thrown on as an SQLException.
	 */
	public void open( VemsDeviceType deviceType, VemsProtocolType protocolType ) throws SQLException {
		// These static paths must be set before the helper is built, because its constructor and
		// createDatabase both read them.
		DB_PATH = m_context.getApplicationInfo().dataDir + "/databases/" + DirHelper.getDBsPath(deviceType, protocolType);
		ASSETS_PATH = DirHelper.getAssetsPath(deviceType, protocolType);
		
		if ( copyDB ) {
			// The helper captures DB_PATH + DB_NAME when it is constructed, so it has to be
			// created after the assignments above.
			m_dbHelper = new DBOpenHelper (m_context);
		}

		try {
			m_dbHelper.createDatabase(false);
			// Opened only after the copy step, so SQLiteOpenHelper finds the copied tables instead
			// of creating an empty file.
			m_db = m_dbHelper.getWritableDatabase(); 
		} catch (IOException e) {
			throw new SQLException(e.toString(), e);
		} catch (Error e) {
			Log.e("Error e","Error");
		}
	}
	
	/**
	 * Opens the file at DB_PATH + DB_NAME and fills it from assets; it creates no tables of its
	 * own.
	 */
	private static final class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper (Context context) {
			super(context, DB_PATH + DB_NAME, null, DB_VERSION);	
		}
       
        @Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			// disableWriteAheadLogging exists from API 16 on, so older versions skip the call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				db.disableWriteAheadLogging();
			}
		}

        /**
         * Left empty because the tables arrive with the copied asset file.
         */
        @Override
        public void onCreate(SQLiteDatabase database) {
        }
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

		/**
		 * force=true overwrites an existing file with the asset copy. A failed copy removes the file
		 * and throws.
		 */
		public void createDatabase (boolean force) throws IOException
		{
			Log.i(TAG, "createDatabase");
			if( checkDB() && ! force) {
				Log.v(TAG, DB_NAME + " already exists in " + DB_PATH + " not copied");
			} else {
            	File path = new File (DB_PATH);
            	// Creates any missing directories of the per-device subpath, because the
            	// FileOutputStream below needs the parent directory to exist.
            	path.mkdirs();
                try
                {
                    String destPath = DB_PATH + DB_NAME;
                    File file = new File(destPath);
                    file.createNewFile();

					InputStream in = m_context.getAssets().open(ASSETS_PATH + DB_NAME);
                    OutputStream out = new FileOutputStream(destPath);                      
                  
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read signals the end of the asset.
                    while ((len = in.read(buf)) > 0)
                        out.write(buf, 0, len);
                    
                    out.flush();
                    out.close();
                    in.close();
                    Log.i(TAG, DB_NAME + " copied from assets " + ASSETS_PATH + " to " + DB_PATH);
                    
                }
                catch (IOException e)
                {
                	Log.e(TAG, "error copying " + DB_NAME + " from " + ASSETS_PATH);
                	// A partial file would pass checkDB() later, so it goes and the next open copies again.
                	new File(DB_PATH + DB_NAME).delete();
                	throw e;
                }
			}
		}

		/**
		 * Checks only that the file exists, not what it contains.
		 */
		private boolean checkDB() 
		{
	        String myPath = DB_PATH + DB_NAME;
	        return (new File(myPath)).exists();
		}
	}
	
	/**
	 * Closing the helper closes the database it handed out, so open() must be called again before
	 * any further query.
	 */
	public void close() {
		if(m_dbHelper != null) {
			m_dbHelper.close();
		}
	}
	
	/**
	 * Groups the rows of one orientation by page number. Columns are read by position, so the
	 * table must list them in the order id, page, orientation, type, symbol, descriptor, x, y, w,
	 * h, theme.
	 */
	public HashMap <Integer, Vector <GroupElement>> getGauges ( AimDisplayActivity.Orientation orientation) {
		HashMap<Integer, Vector <GroupElement>> mapGauges = new HashMap<Integer, Vector<GroupElement>>();
		String strSQL = "SELECT * FROM gauges WHERE orientation = '" + ((orientation == AimDisplayActivity.Orientation.PORTRAIT) ? "portrait" : "landscape") + "' ORDER BY page ASC";
	
		Cursor allRows = m_db.rawQuery(strSQL, null);

		int lastPage = 0;
				
		allRows.moveToFirst();
		
		if (allRows.moveToFirst()) {
			
			do {
				GroupElement e = new GroupElement();
				e.id = allRows.getInt(0);
				e.shownOnPage = allRows.getInt(1);
				// Any value other than exactly "landscape" counts as portrait.
				e.showOnPortrait = ! allRows.getString(2).contentEquals("landscape");
				e.type = allRows.getString(3);
				e.symbol = allRows.getString(4);
				e.gaugeDescr = allRows.getString(5);
				e.x = allRows.getInt(6);
				e.y = allRows.getInt(7);
				e.width = allRows.getInt(8);
				e.height = allRows.getInt(9);
				e.theme = allRows.getString(10);

				// lastPage always ends up equal to the row's page, so each element lands under its
				// own page key.
				if (e.shownOnPage != lastPage) {
					lastPage = e.shownOnPage;
				}
				
				Vector <GroupElement> gaugearray;
				Integer groupIndex = new Integer(lastPage);
				
				if(mapGauges.containsKey(groupIndex)) {
					gaugearray = mapGauges.get(groupIndex);
				}else {
					gaugearray = new Vector <GroupElement> ();
					mapGauges.put(groupIndex, gaugearray);
				}
				
				gaugearray.add(e);
				

			} while (allRows.moveToNext());
		}
	
		if (allRows != null && !allRows.isClosed()) {
			allRows.close();
		}
		
		// Pages 1 to 6 are always present, empty if no row uses them. Other page numbers appear
		// only when rows hold them. For example, rows on pages 2, 2 and 5 give keys 1 to 6, with
		// two elements under 2 and one under 5.
		for(int i = 1; i < 7; ++i) {
			if(!mapGauges.containsKey(new Integer(i))) {
				mapGauges.put(new Integer(i), new Vector <GroupElement> ());
			}
		}
		return mapGauges;
	}
	
	/**
	 * Writes back symbol, type, descriptor, position, size and theme for the row with e.id. Page
	 * and orientation are not changed, and an id with no row updates nothing.
	 */
	public void saveGaugeProperties(GroupElement e) {
		String strSQL = "UPDATE "+ TABLE + " SET symbol = ?, ";
		strSQL += "type = ?, ";
		strSQL += "descriptor = ?, ";
		strSQL += String.format(Locale.US, "x = %d, ", e.x);
		strSQL += String.format(Locale.US, "y = %d, ", e.y);
		strSQL += String.format(Locale.US, "w = %d, ", e.width);
		strSQL += String.format(Locale.US, "h = %d, ", e.height);
		strSQL += "theme = ? ";
		strSQL += String.format (Locale.US, " WHERE id = %d", e.id);

		// text values are bound; a null value is stored as the text "null"
		m_db.execSQL(strSQL, new Object[] {
				String.valueOf(e.symbol),
				String.valueOf(e.type),
				String.valueOf(e.gaugeDescr),
				String.valueOf(e.theme) });
	
	}
	
	/**
	 * Removes the row whose id matches e.id; the element object itself is left as it is.
	 */
	public void deleteGauge (GroupElement e) {
		String strSQL = "DELETE FROM "+ TABLE ;
		strSQL += String.format (Locale.US, " WHERE id = " + e.id);

		m_db.execSQL(strSQL);
	}
	
	public void insertGauge (GroupElement e) {
		// Stored as the same text that getGauges tests for.
		String orientation = e.showOnPortrait ? "portrait" : "landscape";
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("page", new Integer(e.shownOnPage));
		values.put("orientation", orientation);
		values.put("type", e.type);
		values.put("symbol", e.symbol);
		values.put("descriptor", e.gaugeDescr);
		values.put("x", new Integer(e.x));
		values.put("y", new Integer(e.y));
		values.put("w", new Integer(e.width));
		values.put("h", new Integer(e.height));
		values.put("theme", e.theme);
		// Insert the new row, returning the primary key value of the new row
		long newRowId;
		// SQLiteDatabase.insert returns -1 on failure, so e.id is replaced only by a real new row
		// id.
		newRowId = m_db.insert(TABLE, null, values);
		if (newRowId>0) {
			e.id = (int)newRowId;
		}
		
	}
	
	/**
	 * Returns the descriptor of the first row with this symbol, or "tachometer" when none matches.
	 * A null symbol is looked up as the text "null".
	 */
	public String findDescriptor(String symbol) {
		String strSQL = "SELECT descriptor FROM " + TABLE + " WHERE symbol = ?";
		
		Cursor allRows = m_db.rawQuery(strSQL, new String[] { String.valueOf(symbol) });

		String descriptor = "tachometer";
		
		if (allRows.getCount()<1) {
			if (allRows != null && !allRows.isClosed()) {
				allRows.close();
			}
			return descriptor;
		}

		if (allRows.moveToFirst()) {
			descriptor = allRows.getString(0);
		}
		
		if (allRows != null && !allRows.isClosed()) {
			allRows.close();
		}
		
		return descriptor;
	}
	
	/**
	 * Rescales the stored layouts of both device/protocol pairs and both orientations. This
	 * happens only when the saved screen size differs from the reference size and the factor is
	 * not exactly 1.
	 */
	public static void resizeGauges(Context context) {
		int screenWidth = SettingsManager.getInt( "screen_width", SettingsManager.REF_SCREEN_WIDTH);
		int screenHeight = SettingsManager.getInt( "screen_height", SettingsManager.REF_SCREEN_HEIGHT);
		if( !(screenWidth == SettingsManager.REF_SCREEN_WIDTH && screenHeight == SettingsManager.REF_SCREEN_HEIGHT)) {
			// Scales by the tighter of the two ratios against an 800x480 layout, which keeps
			// proportions. For 1280x800 the factor is min(1.6, 1.667) = 1.6.
			final double scaleFactorOrg = Math.min(screenWidth / 800.0, screenHeight / 480.0);
			if(Double.compare(scaleFactorOrg, 1.0) != 0) {
				resizeGauges(context, VemsDeviceType.AIM, VemsProtocolType.AIM, AimDisplayActivity.Orientation.PORTRAIT , scaleFactorOrg);
				resizeGauges(context, VemsDeviceType.AIM, VemsProtocolType.AIM, AimDisplayActivity.Orientation.LANDSCAPE, scaleFactorOrg);
				
				resizeGauges(context, VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME, AimDisplayActivity.Orientation.PORTRAIT , scaleFactorOrg);
				resizeGauges(context, VemsDeviceType.V3, VemsProtocolType.TRIGGER_FRAME, AimDisplayActivity.Orientation.LANDSCAPE, scaleFactorOrg);
			}
		}
	}
	
	/**
	 * Opens its own instance, so after it returns the static paths point at this device/protocol
	 * pair.
	 */
	public static void resizeGauges(Context context, VemsDeviceType dtype, VemsProtocolType protocol, AimDisplayActivity.Orientation orientation, double scaleFactor) {
		GaugeGroupsDB db = new GaugeGroupsDB(context);
		db.open(dtype, protocol);
		for(Vector <GroupElement> pageGauges : db.getGauges(orientation).values()) {
			for(int j = 0; j < pageGauges.size(); ++j) {
				GroupElement e = pageGauges.get(j);
				// The cast truncates: at factor 1.6, x 105 becomes 168 and width 333 becomes 532.
				e.x = (int)(e.x * scaleFactor);
				e.y = (int)(e.y * scaleFactor);
				e.width = (int)(e.width * scaleFactor);
				e.height = (int)(e.height * scaleFactor);
				// Each element is saved by id right away, so the stored values change while the
				// loop is still running.
				db.saveGaugeProperties(e);
			}
		}
		
		db.close();
		
	}
}
