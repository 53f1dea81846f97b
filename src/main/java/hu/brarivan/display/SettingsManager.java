package hu.brarivan.display;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrapper around one private preferences file. setContext must be called before any get or
 * save, because the first access reads m_context.
 */
public class SettingsManager {
	private static Context m_context = null;
	private static SharedPreferences m_settings = null;
	
	/**
	 * Stored values are found by these exact strings, and SettingsActivity uses the same literals.
	 * Changing a value here makes earlier saved settings unreadable.
	 */
	public static final String PREF_IPANDPORT = "ipAddresAndPort";
	public static final String PREF_EDITMODE = "editmode";
	public static final String PREF_AIM_INPUT = "aimInput";
	public static final String PREF_BLUETOOTH_DEVICE_ADDRES = "bluetoothDeviceAddres";
	public static final String PREF_RESTORE_DBS = "restoredatabases";
	public static final String PREF_CURRENTSCREEN = "currentScreen";
	
	/**
	 * hide the constructor
	 */
	private SettingsManager () {}

	/**
	 * set the context
	 * @param c
	 */
	public static void setContext(Context c) { m_context = c; }
	
	/**
	 * getter for the context
	 * @return returns the context of the used activity
	 */
	public static Context getContext () { return m_context; }
	
	/**
	 * returns values for keys in preferences
	 * @param key the name of the preference value
	 * @param defaultVal the default value to be returned (in case the key is not found)
	 * @return the key's value
	 */
	public static boolean getBoolean (String key, boolean defaultVal) {
		openPreferences();
		// SharedPreferences throws ClassCastException if the key was stored with another type.
		// Each key must be read with the same type it was saved with.
		return m_settings.getBoolean(key, defaultVal);
	}
	
	/**
	 * returns values for keys in preferences
	 * @param key the name of the preference value
	 * @param defaultVal the default value to be returned (in case the key is not found)
	 * @return the key's value
	 */
	public static String getString (String key, String defaultVal) {
		openPreferences();
		return m_settings.getString(key, defaultVal);
	}
	
	/**
	 * returns values for keys in preferences
	 * @param key the name of the preference value
	 * @param defaultVal the default value to be returned (in case the key is not found)
	 * @return the key's value
	 */
	public static int getInt (String key, int defaultVal) {
		openPreferences();
		return m_settings.getInt(key, defaultVal);
	}
	
	/**
	 * returns values for keys in preferences
	 * @param key the name of the preference value
	 * @param defaultVal the default value to be returned (in case the key is not found)
	 * @return the key's value
	 */
	public static long getLong (String key, long defaultVal) {
		openPreferences();
		return m_settings.getLong(key, defaultVal);
	}
	
	/**
	 * returns values for keys in preferences
	 * @param key the name of the preference value
	 * @param defaultVal the default value to be returned (in case the key is not found)
	 * @return the key's value
	 */
	public static float getFloat (String key, float defaultVal) {
		openPreferences();
		return m_settings.getFloat(key, defaultVal);
	}
	
	/**
	 * saves values under keys to preferences
	 * @param key the name of the preference value
	 * @param value the value to save
	 */
	public static void save (String key, float value) {
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
		editor.putFloat(key, value);
		// commit writes to storage synchronously and blocks the calling thread until it finishes.
		// Every save overload behaves this way.
		editor.commit();		
	}
	
	/**
	 * saves values under keys to preferences
	 * @param key the name of the preference value
	 * @param value the value to save
	 */
	public static void save (String key, int value) {
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
		editor.putInt(key, value);
		editor.commit();		
	}
	
	/**
	 * saves values under keys to preferences
	 * @param key the name of the preference value
	 * @param value the value to save
	 */
	public static void save (String key, boolean value) {
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
		editor.putBoolean(key, value);
		editor.commit();		
	}
	
	/**
	 * saves values under keys to preferences
	 * @param key the name of the preference value
	 * @param value the value to save
	 */
	public static void save (String key, String value) {
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
		editor.putString(key, value);
		editor.commit();		
	}
	
	/**
	 * saves values under keys to preferences
	 * @param key the name of the preference value
	 * @param value the value to save
	 */
	public static void save (String key, long value) {
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
		editor.putLong(key, value);
		editor.commit();		
	}
	
	/**
	 * opens the preferences on first use
	 */
	private static void openPreferences() {
		// The file is opened only once. Later setContext calls do not change which preferences
		// object is used.
		if (m_settings == null) {
			// A null m_context here throws NullPointerException on the first get or save.
			m_settings = m_context.getSharedPreferences("hu.brarivan.display_preferences", Context.MODE_PRIVATE);
		}
	}
}
