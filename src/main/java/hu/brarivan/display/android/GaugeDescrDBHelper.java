/*
 * Manages the per-device gauges.db under the app's databases directory. createDatabase copies the
 * file from assets when it is missing or a copy is forced. The SQLiteOpenHelper base class then
 * opens that file by its full path. onCreate and onUpgrade do nothing, so the schema and data come
 * only from the copied asset.
 */
package hu.brarivan.display.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import hu.brarivan.utils.DirHelper;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GaugeDescrDBHelper extends SQLiteOpenHelper {

	/**
	 * Static, so the helper built most recently decides the asset folder for every instance.
	 */
	private static String ASSETS_PATH;
	private final String DB_PATH;

	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "gauges.db";
	private static String TAG = "GaugeDescrDBHelper";
	private Context m_context;

	public GaugeDescrDBHelper(Context context, VemsDeviceType deviceType, VemsProtocolType protocolType) {
		// The full file path is handed to the base class, so the database opens at DB_PATH plus
		// gauges.db and not under the default database directory.
		super(context, context.getApplicationInfo().dataDir + "/databases/" + DirHelper.getDBsPath(deviceType, protocolType) + DB_NAME, null, DB_VERSION);
		DB_PATH = context.getApplicationInfo().dataDir + "/databases/" + DirHelper.getDBsPath(deviceType, protocolType);
		ASSETS_PATH = DirHelper.getAssetsPath(deviceType, protocolType);
		m_context = context;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Turns off write-ahead logging, so the database is kept in the single gauges.db file.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			db.disableWriteAheadLogging();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Existence alone is checked, so a stale file is replaced only when forceCopy is true.
	 */
	public void createDatabase(boolean forceCopy) throws IOException {
        Log.i(TAG, "createDatabase");

        if (checkDB() && forceCopy == false) {
			// do nothing - database already exist
            Log.v(TAG, "gauges.db already exists in " + DB_PATH + " not copied");
		} else {

			File file = new File(DB_PATH);
			file.mkdirs();

			String path = DB_PATH + "gauges.db";
			file = new File(path);
			// If the asset copy below fails, this file is deleted again, so a later call copies anew.
			file.createNewFile();

            try {
				InputStream input = m_context.getAssets().open(ASSETS_PATH + "gauges.db");
				OutputStream output = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream, so the loop copies 1024-byte chunks
				// until the asset is exhausted.
				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}
				output.flush();
				output.close();
				input.close();
                Log.i(TAG, "gauges.db copied from assets " + ASSETS_PATH + " to " + DB_PATH);
			} catch (IOException e) {
                Log.e(TAG, "error copying gauges.db from " + ASSETS_PATH);
				file.delete();
				throw e;
			}
		}
	}

	private boolean checkDB() {
		String path = DB_PATH + "gauges.db";
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Only AIM and TRIGGER_FRAME add a device subfolder, using AIM and V3 as the device types. Any
	 * other protocol gives the databases directory plus gauges.db.
	 */
	public final String getDatabaseFilename(VemsProtocolType protocolType) {
		String filename = m_context.getApplicationInfo().dataDir + "/databases/";
		if (protocolType == VemsProtocolType.AIM) {
			filename += DirHelper.getDBsPath(VemsDeviceType.AIM, protocolType);
		} else if (protocolType == VemsProtocolType.TRIGGER_FRAME) {
			filename += DirHelper.getDBsPath(VemsDeviceType.V3, protocolType);
		}
		filename += DB_NAME;
		return filename;
	}
}
