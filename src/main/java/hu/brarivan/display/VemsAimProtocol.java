/*
 * Turns a byte stream into AimPacket messages on the Handler. Each byte goes to an AimFsm. When
 * the machine reports END, the packet is posted as AIM_PACKET_RECEIVED, the frequency updater
 * counts it, and the deadline moves forward. The first completed packet after construction or
 * reset() also posts CONNECTED. Transports poll isTimedout(), which posts DISCONNECTED on every
 * call made after the deadline has passed.
 */
package hu.brarivan.display;

import android.os.Handler;

import hu.brarivan.utils.FrequencyUpdater;

public class VemsAimProtocol {

    /**
     * In milliseconds; a packet at t=10000 keeps isTimedout() false until t=13000.
     */
    private static final int AIM_TIMEOUT = 3000;

    private final Handler mHandler;
    private FrequencyUpdater mRealtimeFrequencyUpdater;

    private final AimFsm mFsm = new AimFsm();

    private long mTimedoutTime = 0;

    private boolean mIsFirstPacket = true;
    /**
     * Set by the first packet and cleared only by a timeout; while it is true each isTimedout()
     * poll also updates the frequency.
     */
    private boolean mIsConnected = false;

    public VemsAimProtocol(Handler handler) {
        mHandler = handler;
        mRealtimeFrequencyUpdater = new FrequencyUpdater(handler);
    }

    public void feed(byte data) {
        if (mFsm.feed(data) == AimFsm.State.END) {

            if (mIsFirstPacket) {
                mIsFirstPacket = false;
                mHandler.obtainMessage(VemsDisplayMessages.CONNECTED, 0, 0, null).sendToTarget();
                mIsConnected = true;
            }

            resetTimeout();
            AimPacket packet = mFsm.getData();

            mHandler.obtainMessage(VemsDisplayMessages.AIM_PACKET_RECEIVED, 0, 0, packet).sendToTarget();
            mRealtimeFrequencyUpdater.receive();

        }

    }

    public void resetTimeout() {
        mTimedoutTime = System.currentTimeMillis() + AIM_TIMEOUT;
    }

    public boolean isTimedout() {
        if (mIsConnected) {
            mRealtimeFrequencyUpdater.update();
        }
        boolean timedOut = System.currentTimeMillis() >= mTimedoutTime;
        if (timedOut) {
            mIsConnected = false;
            mHandler.obtainMessage(VemsDisplayMessages.DISCONNECTED, 0, 0, null).sendToTarget();
        }
        return timedOut;
    }

    public void reset() {
        // Re-arms the CONNECTED message for the next completed packet, and pushes the deadline
        // forward so a reset link is not reported as timed out at once.
        mIsFirstPacket = true;
        mFsm.reset();
        resetTimeout();
        mRealtimeFrequencyUpdater.reset();
    }

}
