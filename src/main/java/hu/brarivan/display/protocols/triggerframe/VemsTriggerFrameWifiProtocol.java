/*
 * Adapts the trigger-frame protocol engine to a SocketChannel. Each process call reads at most one
 * byte into the engine, writes out any request the engine produces, and runs its timeout check.
 * The stream setters do nothing; the channel comes from the constructor or setSocketChannel, and
 * process returns false at once while it is null.
 */
package hu.brarivan.display.protocols.triggerframe;

import android.os.Handler;

import hu.brarivan.display.VemsProtocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class VemsTriggerFrameWifiProtocol implements VemsProtocol {

    private static final String TAG = "VemsTriggerFrameWifiProtocol";

    private final VemsTriggerFrameProtocol mTFProtocol;
    private final Handler mHandler;

    /**
     * With a capacity of one byte, each process call delivers at most one byte to the engine.
     */
    private ByteBuffer mInputBuffer = ByteBuffer.allocate(1);
    private ByteBuffer mOutputBuffer = ByteBuffer.allocate(128);

    private SocketChannel mSocketChannel;

    public VemsTriggerFrameWifiProtocol(SocketChannel socketChannel, Handler handler) {
        mSocketChannel = socketChannel;
        mHandler = handler;
        mTFProtocol = new VemsTriggerFrameProtocol(mHandler);
    }

    @Override
    public void setSocketChannel(SocketChannel channel) {
        mSocketChannel = channel;
    }

    @Override
    public void setInputStream(InputStream stream) {
    }

    @Override
    public void setOutputStream(OutputStream stream) {
    }

    @Override
    public boolean process() throws Exception {

        if (mSocketChannel == null) {
            return false;
        }

        ((Buffer) mInputBuffer).clear();
        // read returns 0 or -1 when no byte was read, and either result leads to a 2 ms sleep.
        if (mSocketChannel.read(mInputBuffer) > 0) {
            ((Buffer) mInputBuffer).flip();
            mTFProtocol.read(mInputBuffer.get(0));
        } else {
            Thread.sleep(2);
        }

        ((Buffer) mOutputBuffer).clear();
        if (mTFProtocol.write(mOutputBuffer)) {
            ((Buffer) mOutputBuffer).flip();
            if (mOutputBuffer.limit() > 0) {
                // A channel write may send fewer bytes than remain, so it repeats until the buffer
                // is drained.
                do {
                    mSocketChannel.write(mOutputBuffer);
                } while (mOutputBuffer.hasRemaining());
            }

        }

        mTFProtocol.checkTimeout();

        // A false result means the engine finished, after it has posted DISCONNECTED.
        return !mTFProtocol.isFinished();
    }

    @Override
    public void reset() {
        mTFProtocol.reset();
    }
}
