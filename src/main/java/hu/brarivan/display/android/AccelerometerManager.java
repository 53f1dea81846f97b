/*
 * Turns raw accelerometer readings into synthetic packets on a fixed channel, so acceleration can
 * be shown like any other received value. The caller calls enable() to register a listener on the
 * first accelerometer found, and disable() to unregister it. The listener collects the magnitude
 * of each reading minus gravity and about every 200 ms posts the average, times 1000, to the
 * Handler as an AIM_PACKET_RECEIVED message.
 */
package hu.brarivan.display.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import hu.brarivan.display.AimPacket;
import hu.brarivan.display.VemsDisplayMessages;

import java.util.List;
import java.util.Vector;

public class AccelerometerManager {
    // Debugging
    private static final String TAG = "AccelerometerManager";
    private static final boolean D = false;

    private Handler mHandler;
    /**
     * Static, so every instance shares this manager and sensor, and the last call to enable()
     * decides which ones are held.
     */
    private static SensorManager sensorManager;
    private static Sensor sensor;

    public AccelerometerManager(Handler handler) {
        mHandler = handler;
    }


    public void enable() {
        // Get the SensorManager  
        sensorManager = (SensorManager) SettingsManager.getContext().getSystemService(Context.SENSOR_SERVICE);

        // Get the first accelerometer sensor
        List<Sensor> alSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // On a device with no accelerometer nothing is registered, and no packets are ever posted.
        if (alSensors.size() > 0) {
            sensor = alSensors.get(0);
            // Register Accelerometer Listener
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void disable() {
        // Any exception from unregistering is ignored, so disable() can be called even if enable()
        // found no sensor.
        try {
            // unregister listener
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {
            ;
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        final int ACCELERATION_CH = 200;
        private boolean isStarted = false;
        private long nextRefreshTime = 0;
        private final long REFRESH = 200;
        private boolean needSendAimPacket = false;
        private Vector<Float> samples = new Vector<Float>();

        @Override
        public void onSensorChanged(SensorEvent event) {

            // The first event only starts the timer, and its reading is not stored.
            if (isStarted == false) {
                isStarted = true;
                nextRefreshTime = System.currentTimeMillis() + REFRESH;
            } else {
                // The event that crosses the deadline triggers a send, but its own reading is not
                // added to the batch.
                if (System.currentTimeMillis() > nextRefreshTime) {
                    nextRefreshTime = System.currentTimeMillis() + REFRESH;
                    needSendAimPacket = true;
                } else {
                    addSample(event);
                }
            }


            if (needSendAimPacket == true) {
                needSendAimPacket = false;

                // If no sample arrived since the last send, this is 0/0 (NaN), and the int cast
                // below turns it into 0.
                float average = getAvarage();

                samples.clear();

                // The average is scaled to an int with three decimals kept, for example samples
                // 0.5 and 1.5 give 1.0, which is sent as 1000.
                AimPacket ap = AimPacket.createPacket(ACCELERATION_CH, (int) (average * 1000.f));
                sendPacket(ap);
            }
        }

        private void addSample(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // A device at rest reads about (0, 0, 9.81), so subtracting GRAVITY_EARTH leaves close
            // to 0, and only extra acceleration remains.
            float len = (float) Math.sqrt(x * x + y * y + z * z);
            len -= SensorManager.GRAVITY_EARTH;

            samples.add(new Float(len));
        }

        private float getAvarage() {
            float average = 0.f;
            for (int i = 0; i < samples.size(); i++)
                average += samples.get(i);
            average /= samples.size();

            return average;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void sendPacket(AimPacket ap) {

        // This uses the same message code as the network reader, so the receiver handles these
        // packets the same way.
        mHandler.obtainMessage(VemsDisplayMessages.AIM_PACKET_RECEIVED, 0, 0, ap).sendToTarget();
    }
}
