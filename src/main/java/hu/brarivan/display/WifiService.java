package hu.brarivan.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import hu.brarivan.display.android.InputManager;
import hu.brarivan.display.android.SettingsManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Connects to the "host:port" address stored under "ipAddresAndPort" and feeds the received bytes
 * into an AimFsm. Each complete packet is posted to the handler as message 301, and status text is
 * sent as toast message 4.
 */
public class WifiService implements InputManager {
    // Debugging
    private static final String TAG = "WifiService";
    private static final boolean D = true;

    // Constants
    public static final int WIFI_TIMEOUT = 3000; //msec
    public static final int AIM_TIMEOUT = 3000; //msec

    // Member fields
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    /**
     * Constructor.
     *
     * @param handler A Handler to send messages back to the UI Activity
     */
    public WifiService(Handler handler) {
        mHandler = handler;
    }

    @Override
    public Handler getHandler() {
        // This input manager has no handler of its own to expose.
        return null;
    }

    @Override
    public void start() {
        // connect() only starts the thread, so message 6 is posted before any connection has
        // completed.
        connect();

        Message msg = mHandler.obtainMessage(6);
        mHandler.sendMessage(msg);
    }

    @Override
    public synchronized void stop() {
        Log.i(TAG, "stop");

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Start the ConnectThread to initiate a connection to the configured address.
     */
    public synchronized void connect() {
        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to connect
        mConnectThread = new ConnectThread();
        // Both old threads are cancelled first, so at most one ConnectThread exists after this.
        mConnectThread.start();
    }

    /**
     * Start the ConnectedThread to begin managing a connection
     *
     * @param socketChannel The SocketChannel on which the connection was made
     */
    public synchronized void connected(SocketChannel socketChannel) {

        Log.d(TAG, "connected");

        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            // When this is called from ConnectThread.run, cancel() only sets a flag that run has
            // already set, and that thread then ends by itself.
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(socketChannel);
        mConnectedThread.start();
    }

    private class ConnectThread extends Thread {
        private SocketChannel mSocketChannel;
        private volatile boolean stop = false;
        long mWifiTimedoutTime;
        boolean mWasTimeoutMessageSent = false;
        boolean mWasConnectedMessageSent = false;
        boolean mWasTimedout = false;

        @Override
        public void run() {
            setName("ConnectThread");
            Log.d(TAG, "ConnectThread() started");
            try {
                mSocketChannel = SocketChannel.open();

                // Non-blocking mode makes connect() return at once; the connection is completed by
                // polling finishConnect() below.
                mSocketChannel.configureBlocking(false);
                String ipAddressAndPort = SettingsManager.getString("ipAddresAndPort", "127.0.0.1:1000");

                String strIpAddr = ipAddressAndPort.substring(0, ipAddressAndPort.indexOf(':'));
                int port = Integer.parseInt(ipAddressAndPort.substring(ipAddressAndPort.indexOf(':') + 1));

                InetAddress ipAdress = InetAddress.getByName(strIpAddr);
                InetSocketAddress remote = new InetSocketAddress(ipAdress, port);

                mSocketChannel.connect(remote);


                while (!stop) {
                    resetTimeout();
                    // Polls until the connection completes or the thread is cancelled. Each time
                    // WIFI_TIMEOUT (3000 ms) passes, the deadline is pushed forward, but the
                    // "Cannot connect" toast is shown only once per thread.
                    while (!stop && !mSocketChannel.finishConnect()) {
                        if (isTimedout() == true) {
                            resetTimeout();
                            if (mWasTimeoutMessageSent == false) {
                                mWasTimeoutMessageSent = true;
                                sendToastMessage("Cannot connect to: " + ipAddressAndPort);
                            }
                        }
                    }
                    // Makes the outer loop run only once.
                    break;
                }

                // A cancelled attempt closes its channel and hands nothing on.
                if (stop) {
                    mSocketChannel.close();
                } else if (mWasConnectedMessageSent == false) {
                    Log.d(TAG, "ConnectThread() connected");
                    mWasConnectedMessageSent = true;
                    mWasTimeoutMessageSent = false;
                    sendToastMessage("Connected to " + ipAddressAndPort);
                    // Hands the channel to a new ConnectedThread, which owns it from here on and
                    // closes it.
                    connected(mSocketChannel);
                }
                Log.d(TAG, "ConnectThread() stopped");
            } catch (IOException | IllegalArgumentException | IndexOutOfBoundsException eConnectException) {
                // A setting without a colon or with a bad port is reported like a failed connect.
                if (mWasTimeoutMessageSent == false) {
                    mWasTimeoutMessageSent = true;
                    sendToastMessage("Cannot connect to: ");
                }
                // The channel of a failed attempt is closed; only a connected one is handed on.
                if (mSocketChannel != null) {
                    try {
                        mSocketChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }

        public void cancel() {
            stop = true;
        }

        private void resetTimeout() {
            mWifiTimedoutTime = System.currentTimeMillis() + WIFI_TIMEOUT;
            mWasTimedout = false;
        }

        private boolean isTimedout() {
            mWasTimedout = System.currentTimeMillis() >= mWifiTimedoutTime;
            return mWasTimedout;
        }
    }

    private class ConnectedThread extends Thread {
        private volatile boolean stop = false;
        /**
         * Capacity 1 means each read returns at most one byte, so the loop below runs once and
         * get(0) is the byte just read. A larger buffer would feed the first byte len times.
         */
        private ByteBuffer mReadBuffer = ByteBuffer.allocate(1); // Buffer to hold the input data
        boolean mHasAimData = false;
        boolean mWasTimeoutMessageSent = false;
        boolean mWasAimConnectedMessageSent = false;
        long mAimTimedoutTime;
        private final AimFsm m_fsm;
        private SocketChannel mSocketChannel;

        public ConnectedThread(SocketChannel socket) {
            setName("ConnectedThread");

            mSocketChannel = socket;

            m_fsm = new AimFsm();
        }

        public void run() {
            int len;

            // If no complete packet arrives within AIM_TIMEOUT (3000 ms), "No Aim detected" is
            // shown.
            mAimTimedoutTime = System.currentTimeMillis() + AIM_TIMEOUT;
            // Keep listening to the channel while connected
            while (!stop) {
                try {
                    // The channel is non-blocking. A read of 0 (no data) takes the sleep branch;
                    // -1 (end of stream) means the link is lost, as a read error does.
                    len = mSocketChannel.read(mReadBuffer);
                    if (len < 0) {
                        throw new IOException("end of stream");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Report the loss, connect again, and close this channel below.
                    connectionLost();
                    connect();
                    break;
                }
                if (len > 0) {
                    mReadBuffer.flip();
                    for (int i = 0; i < len; i++) {
                        // feed() reports State.END once a full packet has been assembled, and
                        // getData() then returns it.
                        if (m_fsm.feed(mReadBuffer.get(0)) == AimFsm.State.END) {
                            resetAimTimeout();
                            AimPacket ap = m_fsm.getData();

                            if (ap.channel == 133) {
                                Log.d(TAG, "GPS");
                            }
                            if (ap.channel == 45) {
                                Log.d(TAG, "GPS45");
                            }

                            mHandler.obtainMessage(VemsDisplayMessages.AIM_PACKET_RECEIVED, 0, 0, ap).sendToTarget();

                        } else
                            checkAimTimeout();
                    }
                    // Resets the position so the next read starts at index 0 again.
                    mReadBuffer.clear();
                } else {
                    try {
                        // Keeps the non-blocking read loop from spinning at full CPU while no data
                        // arrives.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    checkAimTimeout();
                }
            }

            closeConnection();
        }

        public void cancel() {
            stop = true;
        }

        /**
         * Shows "No Aim detected" once after data stops, or once if none ever arrived. The flags
         * keep it from repeating on every check until a new packet resets them.
         */
        private void checkAimTimeout() {
            if (isAimTimedout() == true) {
                if ((mHasAimData == true) || (mWasTimeoutMessageSent == false)) {
                    mHasAimData = false;
                    mWasTimeoutMessageSent = true;
                    mWasAimConnectedMessageSent = false;

                    sendToastMessage("No Aim detected");
                }
            }
        }

        /**
         * Each complete packet moves the deadline 3000 ms ahead. "Aim detected" is shown only for
         * the first packet after start or after a timeout toast.
         */
        private void resetAimTimeout() {
            mAimTimedoutTime = System.currentTimeMillis() + AIM_TIMEOUT;
            if (mWasAimConnectedMessageSent == false) {
                mWasAimConnectedMessageSent = true;
                mWasTimeoutMessageSent = false;
                sendToastMessage("Aim detected");
            }
        }

        private boolean isAimTimedout() {
            return System.currentTimeMillis() >= mAimTimedoutTime;
        }

        private void closeConnection() {

            if (mSocketChannel != null) {
                try {
                    mSocketChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void connectionFailed() {
        sendToastMessage("Unable to connect device");
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    private void connectionLost() {
        sendToastMessage("Device connection was lost");
    }

    /**
     * Toasts use message 4 with the text under the bundle key "toast".
     */
    private void sendToastMessage(String msgString) {
        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("toast", msgString);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
