/*
 * Adapts the trigger-frame protocol engine to a pair of byte streams. Each call to process feeds
 * every byte the input stream reports as available into the shared VemsTriggerFrameProtocol, one
 * byte at a time. It then lets the engine place at most one request into a 128-byte buffer, writes
 * that request out, and runs the engine's timeout check. Both streams must be set before process
 * does any work, and the socket channel setter ignores its argument.
 */
package hu.brarivan.display.protocols.triggerframe;

import android.os.Handler;

import hu.brarivan.display.VemsProtocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class VemsTriggerFrameBluetoothProtocol implements VemsProtocol {

    private static final String TAG = "VemsTriggerFrameBluetoothProtocol";

    private final VemsTriggerFrameProtocol mTFProtocol;
    private final Handler mHandler;

    private boolean mIsFirstCall = true;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    private byte[] buffer = new byte[32];

    private ByteBuffer mWriteBuffer = ByteBuffer.allocate(128);

    public VemsTriggerFrameBluetoothProtocol(Handler handler) {
        mHandler = handler;
        mTFProtocol = new VemsTriggerFrameProtocol(mHandler);


    }

    @Override
    public void setSocketChannel(SocketChannel channel) {
    }

    @Override
    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }

    @Override
    public void setOutputStream(OutputStream outputStream) {
        mOutputStream = outputStream;
    }

    @Override
    public boolean process() throws Exception {

        if (mInputStream == null) {
            return false;
        }

        if (mOutputStream == null) {
            return false;
        }

        // available() keeps the read from blocking; when nothing is waiting, the 1 ms sleep stops
        // the polling loop from spinning.
        int bytesAvailable = mInputStream.available();
        if (bytesAvailable > 0) {

            byte[] buffer = new byte[bytesAvailable];
            int bytesRead = mInputStream.read(buffer);

            for (int i = 0; i < bytesRead; i++) {
                mTFProtocol.read(buffer[i]);
            }
        } else {
            Thread.sleep(1);
        }

        ((Buffer) mWriteBuffer).clear();
        if (mTFProtocol.write(mWriteBuffer)) {
            ((Buffer) mWriteBuffer).flip();
            mOutputStream.write(mWriteBuffer.array(), 0, mWriteBuffer.limit());
        }

        mTFProtocol.checkTimeout();

        // A false result means the engine finished; isFinished has already posted DISCONNECTED by
        // then.
        return !mTFProtocol.isFinished();
    }

    @Override
    public void reset() {
        mTFProtocol.reset();
    }

    public void readPage() {
        mTFProtocol.readPage();
    }


}
