/*
 * Turns Android location fixes into display packets by one of two routes, chosen for each fix from
 * the device manager's protocol type. With the trigger frame protocol, the fix is posted to the
 * handler as a GPS_PACKET_RECEIVED message. Otherwise it goes to the dispatcher as a GPSPacket,
 * followed by integer-scaled AimPackets for latitude, longitude and, when present, altitude.
 * Provider status changes raise a toast only when the status differs from the last one seen. A
 * smoothed-speed helper keeps its own previous location, time and running average.
 */
package hu.brarivan.display.android.widgets;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import hu.brarivan.display.AimPacket;
import hu.brarivan.display.AimPacketDispatcher;
import hu.brarivan.display.GPSPacket;
import hu.brarivan.display.VemsDisplayMessages;
import hu.brarivan.display.android.SettingsManager;
import hu.brarivan.utils.VemsProtocolType;

public class VemsGPSListener implements LocationListener {
    private final static String TAG = "VemsGPSListener";

    private static final int UNDEFINED_STATE = -1;
    /**
     * Starts at -1, so the first reported status always counts as a change.
     */
    private int mStatus = UNDEFINED_STATE;

    private Context m_context;
    private AimPacketDispatcher m_dispatcher;
    private Handler mHandler;

    private float mPreviousCalcSpeed = Float.NaN;
    private Location mPrevLocation = null;
    private long mPrevTimeInMs = 0;
    /**
     * Smoothing factor for getCalcSpeed: each new sample weighs 1/10 of the average.
     */
    private float mRatio = 10.0f;

    public VemsGPSListener(final Context context, final AimPacketDispatcher dispatcher, final Handler handler) {
        m_context = context;
        m_dispatcher = dispatcher;
        mHandler = handler;
    }

    @Override
    public void onLocationChanged(Location location) {
        GPSPacket gpsPacket = new GPSPacket();
        gpsPacket.latitude = location.getLatitude();
        gpsPacket.longitude = location.getLongitude();
        gpsPacket.speed = location.getSpeed();
        gpsPacket.time = location.getTime();
        gpsPacket.bearing = location.getBearing();
        gpsPacket.altitude = location.getAltitude();

        AimPacket aimPacket = null;

        // Get the selected protocol type.
        boolean triggerFrame =
                SettingsManager.getDeviceManager().
                        getProtocolType() == VemsProtocolType.TRIGGER_FRAME;

        // Using trigger frame protocol?
        if (triggerFrame) {
            // On this route the satellite count is not filled in and the dispatcher is not used.
            sendTriggerFramePacket(gpsPacket);
        } else {
            // A null dispatcher drops the fix on this route.
            if (m_dispatcher == null) {
                return;
            }

            Bundle extras = location.getExtras();

            if (extras != null) {
                // Bundle.getInt returns 0 when the "satellites" key is absent.
                gpsPacket.satellites = extras.getInt("satellites");
            }

            m_dispatcher.onReceive(gpsPacket);

            // Scaled by 10000 and truncated toward zero: 47.49791 becomes 474979, -19.04 becomes
            // -190400.
            int value = (int)(location.getLatitude()*10000.0);
            aimPacket = AimPacket.createPacket(244, value);
            m_dispatcher.onReceive(aimPacket);

            value = (int)(location.getLongitude()*10000.0);
            aimPacket = AimPacket.createPacket(245, value);
            m_dispatcher.onReceive(aimPacket);

            if (location.hasAltitude()) {
                // Altitude in tenths of its unit: 123.45 becomes 1234; no packet is sent when the
                // fix has no altitude.
                value = (int)(location.getAltitude()*10);
                aimPacket = AimPacket.createPacket(246, value);
                m_dispatcher.onReceive(aimPacket);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        // Other status values update mStatus without showing a toast.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Toast.makeText(m_context, "No GPS service", Toast.LENGTH_LONG).show();
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Toast.makeText(m_context, "GPS temporarily unavailable", Toast.LENGTH_LONG).show();
                break;
            case LocationProvider.AVAILABLE:
                Toast.makeText(m_context, "GPS available", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void sendTriggerFramePacket(final GPSPacket gpsPacket) {
        // The packet travels as the message object and is handled on the handler's thread.
        mHandler.obtainMessage(VemsDisplayMessages.GPS_PACKET_RECEIVED,
                0, 0, gpsPacket).sendToTarget();
    }

    // Smoothed speed calculated from consecutive locations; currently unused.
    private float getCalcSpeed(final Location curLocation) {
        // The first call only records the baseline location and time, returning NaN.
        if (mPrevLocation == null) {
            mPrevLocation = curLocation;
            mPrevTimeInMs = SystemClock.elapsedRealtime();
            return Float.NaN;
        } else {
            float[] dist = new float[2];
            Location.distanceBetween(mPrevLocation.getLatitude(),
                    mPrevLocation.getLongitude(),
                    curLocation.getLatitude(), curLocation.getLongitude(), dist);

            long curTime = SystemClock.elapsedRealtime();
            long deltaTime = curTime-mPrevTimeInMs;
            mPrevTimeInMs = curTime;
            // Metres over milliseconds, times 1000, gives metres per second: 50 m over 2000 ms is
            // 25 m/s.
            float speed = dist[0]/deltaTime*1000.0f;

            if (Float.isNaN(mPreviousCalcSpeed)) {
                mPreviousCalcSpeed = speed;
                return speed;
            }
            // Exponential average with weight 1/mRatio: a previous value of 20 and a new sample of
            // 30 give 20*0.9 + 30*0.1 = 21.
            mPreviousCalcSpeed = mPreviousCalcSpeed*(1.0f-1.0f/mRatio)+
                    speed/mRatio;
            return mPreviousCalcSpeed;
        }
    }
}
