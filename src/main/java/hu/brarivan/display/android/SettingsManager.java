/*
 * Holds the app's settings behind static methods over one private SharedPreferences file, with
 * typed getters that return the caller's default when a key is missing and typed save overloads
 * that write each value at once. setContext must run first: it keeps the context the preferences
 * are opened from and builds the shared DeviceManager. Device and protocol types are stored as
 * enum strings and read back by exact match. updateDeviceType and updateProtocolType push the
 * stored choices into the DeviceManager.
 */
package hu.brarivan.display.android;

import android.content.Context;
import android.content.SharedPreferences;

import hu.brarivan.display.DeviceManager;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

/******************************************************************
 * Store and collect all user settings within an input / output
 * wrapper.
 * It also creates a DeviceManager instance when the context is set.
 ******************************************************************/
public class SettingsManager
{
	/**
	 * Null until setContext runs; each setContext call replaces it with a new DeviceManager, so
	 * references taken earlier from getDeviceManager keep the old instance.
	 */
	private static DeviceManager mDeviceManager;
	
	public  static final int REF_SCREEN_WIDTH  = 800;
	public  static final int REF_SCREEN_HEIGHT = 480;
	
	/**
	 * Keys under which values are stored; the getters and save overloads take them as the name
	 * argument.
	 */
	public static final String PREF_FIRST_START    = "first_start";
	public static final String PREF_POWERSAVE      = "powerSavingMode";
	public static final String PREF_SCREENSAVER    = "screensaver";
	public static final String PREF_BLUETOOTH_DEVICE_ADDRES = "bluetoothDeviceAddres";
	public static final String PREF_CURRENTSCREEN  = "currentScreen";
	public static final String PREF_EDITMODE       = "editmode";	
	public static final String PREF_IPANDPORT      = "ipAddresAndPort";
	public static final String PREF_IMPORT_DBS     = "importdatabases";
	public static final String PREF_EXPORT_DBS     = "exportdatabases";
	public static final String PREF_RESTORE_DBS    = "restoredatabases";
	public static final String PREF_GAUGES_RESIZE_ENABLED  = "gauges_resize_enabled";
	public static final String PREF_RESIZE_ALL_GAUGES      = "resize_all_gauges";
	public static final String PREF_SCREEN_WIDTH   = "screen_width";
	public static final String PREF_SCREEN_HEIGHT  = "screen_height";
	public static final String PREF_DEVICE         = "device";
	public static final String PREF_PROTOCOL       = "protocol";

	public static final String PREF_AIM_INPUT      = "aimInput";
	public static final String PREF_LOG_ENABLED    = "trigger_frame_log_enabled";
	public static final String PREF_VEMS_DISPLAY_VERSION = "vems_display_version";
	public static final String PREF_COMMUNICATION_ENABLED = "communication_enabled";
	public static final String PREF_USE_ACCELEROMETER = "use_accelerometer";
	public static final String PREF_GUI_ENABLE_POINTER_PEAKS = "settings_gui_enable_pointer_peaks";
	
	/**
	 * Opened on first access by openPreferences and then kept for the life of the process, so a
	 * later setContext does not change which preferences object is used.
	 */
	private static SharedPreferences m_settings;
	private static Context           m_context;
	
	
	public static DeviceManager getDeviceManager() { return mDeviceManager; }
	/**
	 * Both read the stored choice and hand it to the DeviceManager, so setContext must have run or
	 * mDeviceManager is null.
	 */
	public static void updateDeviceType() { mDeviceManager.setDeviceType(getDeviceType()); }
	public static void updateProtocolType() { mDeviceManager.setProtocolType(getProtocolType()); }

	private SettingsManager() {}
	
	public static void setContext(Context context) 
	{
		m_context = context;
		mDeviceManager = new DeviceManager();
	}
	
	public static Context getContext() { return m_context; } 
	
	/**
	 * Each getter returns defValue when the key is absent; a key stored with a different type
	 * makes SharedPreferences throw ClassCastException.
	 */
	public static boolean getBoolean(String name, boolean defValue) 
	{
		openPreferences();
		return m_settings.getBoolean(name, defValue);
	}
	public static String getString(String name, String defValue) 
	{
		openPreferences();
		return m_settings.getString(name, defValue);
	}
	public static int getInt(String name, int defValue) 
	{
		openPreferences();
		return m_settings.getInt(name, defValue);
	}
	public static long getLong(String name, long defValue) 
	{
		openPreferences();
		return m_settings.getLong(name, defValue);
	}
	public static float getFloat(String name, float defValue) 
	{
		openPreferences();
		return m_settings.getFloat(name, defValue);
	}
	
	/**
	 * Each save overload writes one key and calls commit, which writes synchronously before
	 * returning.
	 */
	public static void save(String name, float data) 
	{
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
	    editor.putFloat(name, data);
	    editor.commit();
	}
	public static void save(String name, int data) 
	{
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
	    editor.putInt(name, data);
	    editor.commit();
	}
	public static void save(String name, boolean data) 
	{
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
	    editor.putBoolean(name, data);
	    editor.commit();
	}
	public static void save(String name, String data) 
	{
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
	    editor.putString(name, data);
	    editor.commit();
	}
	public static void save(String name, long data) 
	{
		openPreferences();
		SharedPreferences.Editor editor = m_settings.edit();
	    editor.putLong(name, data);
	    editor.commit();
	}
	
	/**
	 * Opens the file only once; m_context must already be set by setContext, since it is
	 * dereferenced on the first call.
	 */
	private static void openPreferences()
	{
		if(m_settings == null) 
		{
			m_settings = m_context.getSharedPreferences("hu.brarivan.display_preferences", Context.MODE_PRIVATE);
		}
	}

    public static VemsDeviceType getDeviceType()
    {
        // A missing key defaults to AIM's string. Example: a stored value equal to V3.toString()
        // returns V3, and any string matching neither AIM nor V3 falls back to AIM.
        String	deviceType = getString(PREF_DEVICE, VemsDeviceType.AIM.toString());
        if(deviceType.compareTo(VemsDeviceType.AIM.toString()) == 0)
        {
            return VemsDeviceType.AIM;
        }
        if(deviceType.compareTo(VemsDeviceType.V3.toString()) == 0)
        {
            return VemsDeviceType.V3;
        }
        return VemsDeviceType.AIM;
    }

    public static VemsProtocolType getProtocolType()
    {
        // Same rule as getDeviceType: only exact matches of the AIM or TRIGGER_FRAME strings are
        // recognised, and anything else reads as AIM.
        String	protocolType = getString(PREF_PROTOCOL, VemsProtocolType.AIM.toString());
        if(protocolType.compareTo(VemsProtocolType.AIM.toString()) == 0)
        {
            return VemsProtocolType.AIM;
        }
        if(protocolType.compareTo(VemsProtocolType.TRIGGER_FRAME.toString()) == 0)
        {
            return VemsProtocolType.TRIGGER_FRAME;
        }
        return VemsProtocolType.AIM;
    }

    public static void saveDeviceType(VemsDeviceType device)
    {
        // Stores the enum's toString form, which getDeviceType compares against when reading back.
        save(PREF_DEVICE, device.toString());
    }

    public static void saveProtocolType(VemsProtocolType protocol)
    {
        save(PREF_PROTOCOL, protocol.toString());
    }
}
