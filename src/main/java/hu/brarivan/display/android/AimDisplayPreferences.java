/*
 * Hosts the app's settings screen. At creation it sets up the device and protocol lists, their
 * summaries and the firmware details, then reacts to each changed key while the screen is resumed.
 * Several keys end the activity with a result whose intent action names the key, so the caller can
 * see which setting changed. The "detect WiFly" entry shows a progress dialog and starts a thread
 * that waits for one UDP datagram. That thread posts one of two runnables to the UI handler, which
 * swap the progress dialog for a found or a not-found dialog. Accepting the found dialog stores
 * the address and switches the input mode to wifi.
 */
package hu.brarivan.display.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.ListView;

import hu.brarivan.display.R;
import hu.brarivan.display.android.bluetooth.BluetoothSettings;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class AimDisplayPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    private static String TAG = "AimDisplayPreferences";

    /**
     * Ids passed to showDialog and removeDialog, which onCreateDialog switches on to build each
     * dialog.
     */
    private final static int DIALOG_PROGRESS = 0;
    private final static int DIALOG_FOUND = 1;
    private final static int DIALOG_NOT_FOUND = 2;
    /**
     * Used only as the progress dialog's maximum.
     */
    private final static int MAX_PROGRESS = 100;
    /**
     * Holds the search thread once it is started; both result runnables clear it on the UI thread.
     */
    UdpViewerThread mUdpThread = null;
    /**
     * Created with the activity on the UI thread, so runnables posted from the UDP thread run
     * there and may touch dialogs.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds "host:port", written by the UDP thread and read on the UI thread by the found dialog
     * and its Yes button. It is volatile so the UI thread sees that write, and it is empty until a
     * module is found.
     */
    private volatile String mAddressAndPort = new String();

    /**
     * Binds a UDP socket and posts exactly one result, found or not found, then closes the socket.
     */
    public class UdpViewerThread extends Thread
    {
        private DatagramSocket mSocket = null;
        private volatile boolean mStopped = false;

        public UdpViewerThread()
        {
            try
            {
                // Listens on local port 55555. If the bind fails, mSocket stays null and run
                // reports not found at once.
                mSocket = new DatagramSocket(55555);
                // A receive that waits longer than this throws, and the catch below treats it as
                // not found.
                mSocket.setSoTimeout(5000); // 5 second timeout
            }
            catch (Exception e)
            {
                System.err.println("Connection failed. " + e.getMessage());
            }
        }

        @Override
        public void run()
        {
            // No socket means the bind failed in the constructor.
            if (mSocket == null)
            {
                mHandler.post(mWiFlyNotFound);
                return;
            }
    
            // Every branch inside sets mStopped, so the loop makes one receive attempt.
            while ((!mStopped))
            {
                try
                {
                    // A datagram longer than 110 bytes is cut to the buffer size and reports
                    // length 110, so only shorter datagrams fail the length test.
                    byte[] buf = new byte[110];
                    DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                    mSocket.receive(pkt);
                    if (pkt.getLength() != 110)
                    {
                        mStopped = true;
                        mHandler.post(mWiFlyNotFound);
                    }
                    else
                    {
                        // Bytes 32 to 36 must spell "WiFly", decoded with the platform charset.
                        // Any other datagram ends the search as not found.
                        if (new String(buf, 32, 5).compareTo("WiFly") != 0)
                        {
                            mStopped = true;
                            mHandler.post(mWiFlyNotFound);
                        }
                        else 
                        {
                            String host = pkt.getAddress().toString().replaceFirst("/", "");
                            
                            // Bytes 8 and 9 carry the module's TCP port, high byte first.
                            mAddressAndPort = host + ":" + (((buf[8] & 0xff) << 8) | (buf[9] & 0xff));
                            mStopped = true;
                            // The address is written before the post, so the found dialog reads
                            // the new value.
                            mHandler.post(mWiFlyFound);
                        }
                    }
                }
                catch (Exception e) {
                    // Any receive failure, including the 5 second timeout, reports not found.
                    mStopped = true;
                    mHandler.post(mWiFlyNotFound);
                }
            }
    
            // Closing frees port 55555, so the next search can bind it again.
            if (mSocket != null)
                mSocket.close();
        }

        /**
         * The flag is checked only between receives, so a receive already waiting runs until it
         * gets a datagram or times out.
         */
        public void cancel()
        {
            mStopped = true;
        }
    }

    /**
     * Both result runnables run on the UI thread through mHandler. removeDialog drops the progress
     * dialog entirely instead of caching it, and an earlier found dialog, so the new address shows.
     */
    final Runnable mWiFlyFound = new Runnable()
    {
        @Override
        public void run()
        {
            mUdpThread = null;
            removeDialog(DIALOG_PROGRESS);
            removeDialog(DIALOG_FOUND);
            showDialog(DIALOG_FOUND);
        }
    };

    final Runnable mWiFlyNotFound = new Runnable()
    {
        @Override
        public void run()
        {
            mUdpThread = null;
            removeDialog(DIALOG_PROGRESS);
            // The not-found dialog is not removed first because its text never changes, so the
            // cached one can be shown again.
            showDialog(DIALOG_NOT_FOUND);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and addPreferencesFromResource.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar  
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        Preference pref_editmode = findPreference("editmode");
        // Uses the value stored through SettingsManager as the checkbox default.
        pref_editmode.setDefaultValue(SettingsManager.getBoolean("editmode", false));

        Preference detectWiFly = findPreference("detectWiFly");
        detectWiFly.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The progress dialog is shown before the thread starts, so the result runnable's
                // removeDialog finds it.
                showDialog(DIALOG_PROGRESS);
                mUdpThread = new UdpViewerThread();
                mUdpThread.start();
                return true;
            }
        });
        // The activity's own onPreferenceClick handles this entry.
        findPreference("bluetooth_settings_pref").setOnPreferenceClickListener(this);

        // The protocol entry arrays must be set before setSummaries. Otherwise
        // protocolPref.getEntry() looks the stored value up in the wrong arrays.
        setDeviceProtocols();
        setLogToProtocol();
        setSummaries();
        setFirmwareInfo();
    }

    private void       setFirmwareInfo()
    {
        // Firmware details come from the launching intent. Without them the entry is disabled and
        // shows "Not available".
        Bundle   firmwareInfo = getIntent().getBundleExtra("pref_firmware_info");
        Preference pref_firmware_info =findPreference("pref_firmware_info");
        
        if (firmwareInfo == null)
        {
            pref_firmware_info.setEnabled(false);
            pref_firmware_info.setSummary("Not available");
            
            return;
        }
        
        // The version's key has a double underscore. The same string names both the bundle value
        // and its preference below.
        String firmware_version    = firmwareInfo.getString("pref__firmware_version");
        String firmware_compilation_time = firmwareInfo.getString("pref_firmware_compilation_time");
        String firmware_serial_number     = firmwareInfo.getString("pref_firmware_serial_number");
        String firmware_signature   =  firmwareInfo.getString("pref_firmware_signature");
    
        pref_firmware_info.setEnabled(true);
        // The parent entry shows the version as its summary. The sub-entries below each show one
        // field.
        pref_firmware_info.setSummary(firmware_version);
        
        Preference pref__firmware_version   =findPreference("pref__firmware_version");
        pref__firmware_version.setSummary(firmware_version);

        Preference pref_firmware_compilation_time   =findPreference("pref_firmware_compilation_time");
        pref_firmware_compilation_time.setSummary(firmware_compilation_time);

        Preference pref_firmware_serial_number   =findPreference("pref_firmware_serial_number");
        pref_firmware_serial_number.setSummary(firmware_serial_number);

        Preference pref_firmware_signature   =findPreference("pref_firmware_signature");
        pref_firmware_signature.setSummary(firmware_signature);
    }

    private void setSummaries()
    {
        setCommunicationModeSummary();
        setDeviceSettingsSummary();
    }
    
    private void setCommunicationModeSummary()
    {
        ListPreference listPref = (ListPreference)findPreference("aimInput");
        // Shows the title of the selected entry rather than its stored value.
        listPref.setSummary(listPref.getEntry());
    }
    
    private void setDeviceSettingsSummary()
    {
        ListPreference devicePref = (ListPreference)findPreference("device");
        devicePref.setSummary(devicePref.getEntry());

        ListPreference protocolPref = (ListPreference)findPreference("protocol");
        protocolPref.setSummary(protocolPref.getEntry());

        // Builds "Device: <device title> Protocol: <protocol title>" for the parent
        // device_settings entry.
        StringBuilder s = new StringBuilder();
        s.append("Device: ").append(devicePref.getEntry()).append(" Protocol: ");
        s.append(protocolPref.getEntry());

        Preference deviceSetting = findPreference("device_settings");

        deviceSetting.setSummary(s);

        // Redraw the elements
        ListView v = getListView();
        v.invalidateViews();
    }

    /**
     * Picks the protocol choices for the stored device type by comparing it with the enum names.
     * Any other value gets the AIM arrays.
     */
    private void setDeviceProtocols()
    {
        ListPreference   devicePref = (ListPreference)findPreference("device");
        ListPreference   protocolPref = (ListPreference)findPreference("protocol");
        
        String deviceType = devicePref.getValue();
        
        if (deviceType.compareTo(VemsDeviceType.AIM.toString()) == 0)
        {
            protocolPref.setEntries(R.array.aim_device_protocol_entries_titles);
            protocolPref.setEntryValues(R.array.aim_device_protocol_entries_values);
        }
        else if (deviceType.compareTo(VemsDeviceType.V3.toString()) == 0)
        {
            protocolPref.setEntries(R.array.v3_device_protocol_entries_titles);
            protocolPref.setEntryValues(R.array.v3_device_protocol_entries_values);
        }
        else
        {
            protocolPref.setEntries(R.array.aim_device_protocol_entries_titles);
            protocolPref.setEntryValues(R.array.aim_device_protocol_entries_values);
        }
    }
    
    private void setLogToProtocol()
    {
        Preference triggerFrameLogPref = findPreference("trigger_frame_log_enabled");
        
        // Reads the protocol from SettingsManager's device manager rather than from the list
        // preference. On a device change it must therefore run after
        // SettingsManager.updateDeviceType.
        VemsProtocolType  protocolType = SettingsManager.getDeviceManager().getProtocolType();
        
        // Only the trigger-frame protocol offers frame logging.
        if (protocolType == VemsProtocolType.TRIGGER_FRAME)
        {
            // Enabled
            triggerFrameLogPref.setEnabled(true);
        }
        else
        {
            // Disabled
            triggerFrameLogPref.setEnabled(false);
        }
    }
    
    /**
     * Sets the protocol to match the device: AIM gets AIM, V3 gets TRIGGER_FRAME, and any other
     * device gets AIM.
     */
    private void        setDeviceDefaultProtocol()
    {
        ListPreference  listPref = (ListPreference)findPreference("device");
        ListPreference  protocolPref = (ListPreference)findPreference("protocol");
        
        String deviceType = listPref.getValue();
        
        if (deviceType.compareTo(VemsDeviceType.AIM.toString()) == 0)
        {
            protocolPref.setValue(VemsProtocolType.AIM.toString());
        }
        else if (deviceType.compareTo(VemsDeviceType.V3.toString()) == 0)
        {
            protocolPref.setValue(VemsProtocolType.TRIGGER_FRAME.toString());
        }
        else
        {
            // Default to AIM
            protocolPref.setValue(VemsProtocolType.AIM.toString());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Changes are handled only between onResume and onPause. The listener is removed in
        // onPause, so changes made while paused are not seen here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Each key has its own if rather than else-if. A key outside every branch is ignored.
        if (key.equals("editmode"))
        {
            if (SettingsManager.getBoolean("editmode", false) == true)
                setResult(RESULT_OK, new Intent("Editmode"));
            else
                setResult(RESULT_CANCELED, new Intent("Editmode"));

            // The result is set first, then finish returns to the caller with it.
            finish();
        }
        if (key.compareTo("screensaver") == 0)
        {
            // Unlike editmode, the screensaver and power saving branches return RESULT_OK when the
            // new value is false.
            if (SettingsManager.getBoolean("screensaver", false) == false)
                setResult(RESULT_OK, new Intent("screensaver"));
            else
                setResult(RESULT_CANCELED, new Intent("screensaver"));
            finish();
        }
        if (key.compareTo("powerSavingMode") == 0)
        {
            if (SettingsManager.getBoolean("powerSavingMode", false) == false)
                setResult(RESULT_OK, new Intent("powerSavingMode"));
            else
                setResult(RESULT_CANCELED, new Intent("powerSavingMode"));

            finish();
        }
        if (key.compareTo("restoredatabases") == 0)
        {
            if (SettingsManager.getBoolean("restoredatabases", false) == true)
                setResult(RESULT_OK, new Intent("restoredatabases"));
            else
                setResult(RESULT_CANCELED, new Intent("restoredatabases"));

            finish();
        }
        if (key.compareTo("exportdatabases") == 0)
        {
            if (SettingsManager.getBoolean("exportdatabases", false) == true)
                setResult(RESULT_OK, new Intent("exportdatabases"));
            else
                setResult(RESULT_CANCELED, new Intent("exportdatabases"));

            finish();
        }
        if (key.compareTo("importdatabases") == 0)
        {
            if (SettingsManager.getBoolean("importdatabases", false) == true)
                setResult(RESULT_OK, new Intent("importdatabases"));
            else
                setResult(RESULT_CANCELED, new Intent("importdatabases"));

            finish();
        }
        // The main settings
        if (key.compareTo("device") == 0)
        {
            // The order matters. Protocol arrays come first, then the default protocol value, then
            // the summary that needs both, then the device type update. setLogToProtocol reads the
            // protocol type afterwards.
            setDeviceProtocols();
            // Set default protocol. If the user change it he must change it manualy
            setDeviceDefaultProtocol();
            setDeviceSettingsSummary();
            SettingsManager.updateDeviceType();
            // Enable data logging for frames
            setLogToProtocol();
        }
        if (key.compareTo("protocol") == 0)
        {
            setDeviceSettingsSummary();
            // A protocol change only refreshes the summary and the stored protocol type; it does
            // not finish the screen.
            SettingsManager.updateProtocolType();
        }
        if (key.compareTo("aimInput") == 0)
        {
            setCommunicationModeSummary();
        }
        if (key.compareTo("resize_all_gauges") == 0)
        {
            if (SettingsManager.getBoolean("resize_all_gauges", false) == true)
                setResult(RESULT_OK, new Intent("resize_all_gauges"));
            else
                setResult(RESULT_CANCELED, new Intent("resize_all_gauges"));

            finish();
        }
    }

    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The activity caches each dialog per id until removeDialog drops it, so this runs again
        // only after a removal.
        switch (id)
        {
        case DIALOG_PROGRESS:
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("searching...");
            progressDialog.setMax(MAX_PROGRESS);

            return progressDialog;
        }

        case DIALOG_FOUND:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The address is baked into the message when the dialog is built, which is why the
            // found dialog is removed before each showing.
            String s = "WiFly module Found at " + mAddressAndPort + "!";
            // setCancelable(false) stops the back key from dismissing it, so the user must pick
            // Yes or No.
            builder.setMessage(s + "\nDo you accept this settings?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The value is stored under the key spelled "ipAddresAndPort", the
                            // same key the screen's edit field uses below.
                            SettingsManager.save("ipAddresAndPort", mAddressAndPort);
                            // Set the input mode
                            SettingsManager.save("aimInput", "wifi");
                            
                            // Updates the visible edit field so it matches the stored address.
                            EditTextPreference ipPref = (EditTextPreference)findPreference("ipAddresAndPort");
                            ipPref.setText(mAddressAndPort);
                                    
                            dialog.cancel();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            return builder.create();
        }

        case DIALOG_NOT_FOUND:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String s = "WiFly module not found!";
            builder.setMessage(s).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            return builder.create();
        }
        }

        // An unknown id yields no dialog.
        return null;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Registered for bluetooth_settings_pref only.
        Intent intent = new Intent(this, BluetoothSettings.class);
        // Returning true marks the click as handled.
        startActivity(intent);
        return true;
    }
}
