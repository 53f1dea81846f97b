/*
 * Wraps SQLiteOpenHelper for gauges.db and copies that file from the app assets to a fixed
 * databases path when it is not there yet. createDatabase has to run before getWritableDatabase,
 * so the helper opens the copied file. Because onCreate and onUpgrade are empty, the tables come
 * only from the asset.
 */
package hu.brarivan.display;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GaugeDescrDBHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "gauges.db";
    private static final String DB_PATH = "/data/data/hu.brarivan.display/databases/";
    /**
     * Version 1 with an empty onUpgrade, so the schema never changes through the helper.
     */
    private static final int DB_VERSION = 1;
    
    private Context m_context;
    
    public GaugeDescrDBHelper(Context context)
    {        	
		super(context, DB_NAME, null, DB_VERSION);
		m_context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public static final String getDatabaseFilename()
	{
		return DB_PATH + DB_NAME;
	}
	
	/**
	 * Existence of the file alone decides. An existing file is never replaced, even if the asset
	 * differs.
	 */
	public void createDatabase() throws IOException
    {
        boolean dbExist = checkDB();
 
        if(!dbExist)
        {   
           // Copy the bundled database from the assets into the databases directory
        	   File dbDir = new File(DB_PATH);
        	   // Makes the databases directory first so the output file can be created inside it.
        	   dbDir.mkdirs();
               String ofname = getDatabaseFilename();
               File f = new File(ofname);
               
               f.createNewFile();
 
               try
          {
            	   InputStream input = m_context.getAssets().open(DB_NAME);
                    
                    OutputStream output = new FileOutputStream(ofname);
 
                    int length;
                    byte buf[] = new byte[1024];
                    // Copies in 1024-byte chunks until read reports the end of the asset.
                    while( (length = input.read(buf)) > 0)
                    {
                    	output.write(buf, 0, length);
                    }
 
                    //Close the streams
                    output.flush();
                    output.close();
                    input.close();
                    Log.i("GaugeDbHelper","Database copied");
               }
               catch(IOException e){
            	   Log.e("GDBHelper", "Error copying database!");
            	   // A partly written or empty file would be taken for the database on the next run.
            	   f.delete();
            	   throw e;
               }
        }
        else
        {
        	Log.v("GDBHelper", "DB exists. Not copied");

        }
    }

	/**
	 * Checks only that the file exists, not what it contains.
	 */
	private boolean checkDB() {
		String dbpath = DB_PATH + DB_NAME;
		File dbfile = new File(dbpath);
		return dbfile.exists();
	}
	
}
