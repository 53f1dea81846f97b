/*
 * Keeps a TCP link open over a non-blocking NIO SocketChannel to the "host:port" setting and feeds
 * it to a protocol object chosen by the configured protocol type. start() resolves the address and
 * builds the protocol. It then either connects at once or asks the outer handler to get Wi-Fi
 * enabled, in which case the incoming handler's MSG_WIFI_ENABLED branch finishes the job. A single
 * background thread owns the connect/process/retry loop and shares mSocketChannel with cleanup().
 * disconnect() only raises a stop flag, which the thread notices at its next check.
 */
package hu.brarivan.display;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import hu.brarivan.display.android.CommunicationService;
import hu.brarivan.display.android.InputManager;
import hu.brarivan.display.android.SettingsManager;
import hu.brarivan.display.protocols.triggerframe.VemsTriggerFrameWifiProtocol;
import hu.brarivan.utils.StopWatch;
import hu.brarivan.utils.VemsProtocolType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

public class SocketConnectionManager implements InputManager {
    /**
     * One budget bounds both the finishConnect polling and the pause before each retry, since the
     * same stopwatch drives both.
     */
    private static long CONNECTING_TIMEOUT = 10000;
    private static final String TAG = "SocketConnectionManager";
    private final Context mContext;
    private final Handler mHandler;
    private SocketChannel mSocketChannel = null;
    private VemsProtocol mProtocol = null;
    private SocketAddress mSockaddr = null;
    private String mAddressAndPort = new String();
    CommunicationThread mCommThread = null;
    private final Handler mIncomingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Enable Wi-Fi on request, then connect
            if (msg.what == CommunicationService.MSG_WIFI_ENABLED) {
                WifiManager wifiManager = (WifiManager) SocketConnectionManager.this.mContext.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                // Relies on mSockaddr having been set by an earlier start(); connect() stores
                // whatever it is given.
                SocketConnectionManager.this.connect(SocketConnectionManager.this.mSockaddr);
            }
        }
    };

    public SocketConnectionManager(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void start() {
        setSocketAddress();
        VemsProtocolType protocolType = SettingsManager.getDeviceManager().getProtocolType();
        switch (protocolType) {
            case AIM:
                // The channel passed here is not the one used for traffic; the thread replaces it
                // through setSocketChannel before each session.
                this.mProtocol = new VemsAimWifiProtocol(this.mSocketChannel, this.mHandler);
                break;
            case TRIGGER_FRAME:
                this.mProtocol = new VemsTriggerFrameWifiProtocol(this.mSocketChannel, this.mHandler);
                break;
        }
        WifiManager wifiManager = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            sendWifiRequestEnableMessage();
        } else {
            connect(this.mSockaddr);
        }
    }

    @Override
    public void stop() {
        disconnect();
        this.mProtocol = null;
    }

    // Parses the "host:port" setting; falls back to 127.0.0.1:1000 on failure
    private void setSocketAddress() {
        this.mAddressAndPort = SettingsManager.getString("ipAddresAndPort", "127.0.0.1:1000");
        String address = "127.0.0.1";
        int port = 1000;
        try {
            // For "abc:2000" this gives "abc" and 2000. With no colon, substring(0, -1) throws and
            // both defaults stay. With a non-numeric port, the host is kept and the port stays
            // 1000.
            address = this.mAddressAndPort.substring(0, this.mAddressAndPort.indexOf(':'));
            port = Integer.parseInt(this.mAddressAndPort.substring(this.mAddressAndPort.indexOf(':') + 1));
        } catch (Exception e) {
        }
        this.mSockaddr = new InetSocketAddress(address, port);
    }

    public void connect(SocketAddress sockaddr) {
        // Guards against a second thread while one is registered. Because disconnect() nulls the
        // field right after cancel(), a quick reconnect can briefly overlap an old thread that has
        // not yet exited.
        if (this.mCommThread == null) {
            this.mSockaddr = sockaddr;
            this.mCommThread = new CommunicationThread();
            this.mCommThread.start();
        }
    }

    public void disconnect() {
        CommunicationThread communicationThread = this.mCommThread;
        if (communicationThread != null) {
            communicationThread.cancel();
            this.mCommThread = null;
        }
    }

    /**
     * Nulling the field makes repeated calls harmless, which matters because the loop and the exit
     * path both call it.
     */
    private void cleanup() {
        if (this.mSocketChannel != null) {
            try {
                this.mSocketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.mSocketChannel = null;
        }
    }

    private void sendWifiRequestEnableMessage() {
        // Connection is deferred here; nothing connects until the incoming handler receives
        // MSG_WIFI_ENABLED.
        this.mHandler.obtainMessage(VemsDisplayMessages.WIFI_REQUEST_ENABLE, 0, 0, null).sendToTarget();
    }

    @Override
    public Handler getHandler() {
        return this.mIncomingHandler;
    }

    private class CommunicationThread extends Thread {
        /**
         * Volatile because cancel() runs on another thread while run() polls this flag in every
         * wait loop.
         */
        private volatile boolean mIsStopped;
        private StopWatch mStopWatch;

        private CommunicationThread() {
            this.mIsStopped = false;
            this.mStopWatch = new StopWatch();
        }

        @Override
        public void run() {
            while (true) {
                if (this.mIsStopped) {
                    break;
                }
                try {
                    SocketConnectionManager.this.mSocketChannel = SocketChannel.open();
                    SocketConnectionManager.this.mSocketChannel.configureBlocking(false);
                    SocketConnectionManager.this.mSocketChannel.connect(SocketConnectionManager.this.mSockaddr);
                    this.mStopWatch.start(SocketConnectionManager.CONNECTING_TIMEOUT);
                    boolean connected = SocketConnectionManager.this.mSocketChannel.finishConnect();
                    // Polls every millisecond until connected, cancelled or timed out; a timeout
                    // with no exception still falls through to the check below.
                    while (!connected && !this.mIsStopped && !this.mStopWatch.isExpired()) {
                        Thread.sleep(1L);
                        connected = SocketConnectionManager.this.mSocketChannel.finishConnect();
                    }
                } catch (Exception e) {
                    // Wait out the connect timeout before retrying
                    try {
                        // Sleeps out whatever remains of the connect budget, so failed attempts
                        // repeat at most once per timeout instead of spinning.
                        while (!this.mIsStopped && !this.mStopWatch.isExpired()) {
                            Thread.sleep(1L);
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    SocketConnectionManager.this.cleanup();
                    continue;
                }
                // A channel that never finished connecting within the budget skips the protocol
                // and is closed, and the loop tries again.
                if (!this.mIsStopped && !this.mStopWatch.isExpired()) {
                    try {
                        // stop() may clear mProtocol meanwhile; that ends up in the catch below.
                        SocketConnectionManager.this.mProtocol.reset();
                        SocketConnectionManager.this.mProtocol.setSocketChannel(SocketConnectionManager.this.mSocketChannel);
                        // A false return from process() ends the session normally; the channel is
                        // then closed and a fresh connection is attempted.
                        while (!this.mIsStopped && SocketConnectionManager.this.mProtocol.process()) {
                        }
                    } catch (Exception e2) {
                        try {
                            // The stopwatch was started at connect time. After a session longer
                            // than the timeout this wait is skipped and the retry is immediate;
                            // after an early failure it pauses for the rest of the budget.
                            while (!this.mIsStopped && !this.mStopWatch.isExpired()) {
                                Thread.sleep(1L);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                SocketConnectionManager.this.cleanup();
            }
            // Reached only after cancel(), closing any channel left open by the final iteration.
            SocketConnectionManager.this.cleanup();
        }

        public void cancel() {
            this.mIsStopped = true;
        }
    }
}
