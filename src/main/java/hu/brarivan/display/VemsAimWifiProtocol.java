/*
 * Feeds an AIM byte stream from a SocketChannel into a VemsAimProtocol decoder, one byte per
 * process() call. The stream setters do nothing. The deadline is set only by reset() or by a
 * received packet, so reset() has to run before the first process() call, or the first poll
 * reports a timeout.
 */
package hu.brarivan.display;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class VemsAimWifiProtocol implements VemsProtocol {
    private final Handler mHandler;
    private SocketChannel mSocketChannel;
    /**
     * A one-byte buffer makes every read yield at most a single byte; flip() and clear() reuse it
     * for each call.
     */
    private ByteBuffer mReadBuffer = ByteBuffer.allocate(1);
    private final VemsAimProtocol mAimProtocol;

    public VemsAimWifiProtocol(SocketChannel socketChannel, Handler handler) {
        mSocketChannel = socketChannel;
        mHandler = handler;

        mAimProtocol = new VemsAimProtocol(mHandler);
    }

    public void setInputStream(InputStream inputStream) { }

    public void setSocketChannel(SocketChannel socketChannel) {
        mSocketChannel = socketChannel;
    }

    @Override
    public void setOutputStream(OutputStream outputStream) { }

    public boolean process() throws Exception {
        if (mSocketChannel == null) return false;

        // read() returns 0 when a non-blocking channel has nothing to give and -1 at end of
        // stream; both take the sleep path.
        int bytes = mSocketChannel.read(mReadBuffer);
        if (bytes > 0) {
            ((Buffer) mReadBuffer).flip();
            mAimProtocol.feed(mReadBuffer.get(0));
            ((Buffer) mReadBuffer).clear();
        } else {
            Thread.sleep(1);
        }
        return !mAimProtocol.isTimedout();
    }

    public void reset() {
        mAimProtocol.reset();
    }
}
