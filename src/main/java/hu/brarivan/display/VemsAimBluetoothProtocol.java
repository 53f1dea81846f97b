/*
 * Feeds an AIM byte stream from an InputStream into a VemsAimProtocol decoder. The first process()
 * call writes a fixed byte sequence to the output stream, if one is set, and starts the timeout
 * deadline. Each later call reads up to 32 available bytes and passes them one at a time to the
 * decoder. process() returns false once the decoder reports a timeout, so the caller's loop should
 * stop then. The socket channel setter does nothing here.
 */
package hu.brarivan.display;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SocketChannel;

public class VemsAimBluetoothProtocol implements VemsProtocol {

    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;

    private final VemsAimProtocol mAimProtocol;
    private final Handler mHandler;
    /**
     * Only process() clears this and nothing sets it back, not even reset(), so the byte sequence
     * is written once per instance.
     */
    private boolean mIsFirstCall = true;

    private byte[] buffer = new byte[32];
    private byte[] exitBuffer = new byte[]{(byte) 0xB1, 0x7f, '4', '~', 'M', 'a', 'n', 'm', 's', 'a', 'm', 'b', 'y', 'e'};

    private int bytes = 0;

    public VemsAimBluetoothProtocol(Handler handler) {
        mHandler = handler;
        mAimProtocol = new VemsAimProtocol(mHandler);
    }

    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }

    public void setSocketChannel(SocketChannel socketChannel) { }

    @Override
    public void setOutputStream(OutputStream outputStream) {
        mOutputStream = outputStream;
    }

    public boolean process() throws Exception {
        // With no stream there is nothing to read, so false tells the caller to stop without
        // polling the timeout.
        if (mInputStream == null) return false;
        if (mIsFirstCall) {
            if (mOutputStream != null) {
                mOutputStream.write(exitBuffer);
            }
            // The decoder's deadline starts at 0, so without this the first isTimedout() check
            // would report a timeout at once.
            mAimProtocol.resetTimeout();
            mIsFirstCall = false;
        }

        // Checking available() first keeps read() from blocking, so the call returns in time to
        // poll the timeout; the 1 ms sleep stops the loop from spinning.
        if (mInputStream.available() == 0) {
            Thread.sleep(1);
        } else {


            bytes = mInputStream.read(buffer);
            if (bytes > 0) {
                for (int i = 0; i < bytes; i++) {
                    mAimProtocol.feed(buffer[i]);
                }
            } else {
                // read() returns -1 at end of stream; sleeping keeps this path from spinning too.
                Thread.sleep(1);
            }
        }
        return !mAimProtocol.isTimedout();
    }

    public void reset() {
        mAimProtocol.reset();
    }


}
