/*
 * Callers supply a stream or socket channel, then call process() until it returns false; reset()
 * restarts decoding.
 */
package hu.brarivan.display;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SocketChannel;

public interface VemsProtocol {
    void setInputStream(InputStream inputStream);

    void setOutputStream(OutputStream outputStream);

    void setSocketChannel(SocketChannel socketChannel);

    boolean process() throws Exception;

    void reset();
}
