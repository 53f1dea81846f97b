/*
 * Runs a background loop that keeps a non-blocking TCP connection to the given address and port.
 * It reads the connection one byte at a time into an AimFsm and publishes each completed
 * AimPacket. Connection changes go out as CommunicationEvents through publishProgress, and
 * onProgressUpdate passes them on the UI thread to a weakly held handler. The loop reconnects when
 * the link fails, when updateAddressAndPort asks for it, or when a connected stream sends no
 * complete packet for about 1000 ms.
 */
package hu.brarivan.display.android;

import android.os.AsyncTask;
import android.util.Log;

import hu.brarivan.display.AimFsm;
import hu.brarivan.display.AimPacket;
import hu.brarivan.display.CommunicationEvent;
import hu.brarivan.display.CommunicationEvent.Type;
import hu.brarivan.display.CommunicationEventHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

public class InternetTask extends AsyncTask<Void, CommunicationEvent, Void> {

	private SocketChannel m_socketChannel = null;

	private String m_address = "127.0.0.1";
	private int m_port = 0;
	private AimFsm m_fsm = new AimFsm();
	private ByteBuffer m_buffer = ByteBuffer.allocate(1);
	private boolean m_hasConnection = false;
	/**
	 * Volatile because updateAddressAndPort may set it from another thread while the loop reads
	 * it. It also gates CANNOT_CONNECT, so that event is sent once per request rather than on
	 * every retry.
	 */
	private volatile boolean m_needNewConnection = true; // connection wise
	private int m_timeoutInMs = 1000;
	private long m_timeoutStartTime = 0;
	/**
	 * Becomes CONNECTED only on the first complete packet, not when the socket connects.
	 */
	private AimStatus m_aimStatus = AimStatus.DISCONNECTED;


	private enum AimStatus {
		CONNECTED,
		DISCONNECTED
	}

	/**
	 * Held weakly, so a handler that has been collected simply stops receiving events.
	 */
	private WeakReference<CommunicationEventHandler> m_eventHandler; 

	public InternetTask(CommunicationEventHandler handler, String address, int port) {
		m_eventHandler = new WeakReference<CommunicationEventHandler>( handler );
		m_address = address;
		m_port = port;
	}

	@Override
	protected void onProgressUpdate(CommunicationEvent... values) {
		if(m_eventHandler.get() != null && values.length > 0) {
			m_eventHandler.get().onHandleEvent(values[0]);
		}
	}

	public void updateAddressAndPort( String address, int port ) {
		m_address = address;
		m_port = port;
		m_needNewConnection = true;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i("InternetTask", "Start!!!");
		while( isCancelled() == false ) {

			// While there is no connection, this retries on every pass with no pause between
			// attempts.
			if ( (m_hasConnection == false) || m_needNewConnection ) {
				createConnection();
			}

			if ( m_hasConnection ) {
				readData();
			} // Have data
		}

		// in case of cancelation:
		closeConnection();

		Log.i("InternetTask", "Finished!!!");
		return null;
	}

	private void createConnection() {
		// Release the previous channel before opening a new one
		closeConnection();
		try {
			m_socketChannel = SocketChannel.open();
			m_socketChannel.configureBlocking(false);

			InetAddress inetAddress = InetAddress.getByName( m_address );
			InetSocketAddress isa = new InetSocketAddress( inetAddress, m_port );
			m_socketChannel.connect( isa );
			
			setTimeoutStart();
			// Spins on finishConnect until isTimedOut is true, which happens once more than 1000
			// ms have passed. A start at 5000 times out at 6001.
			while( m_socketChannel.finishConnect() == false ) {
				if ( isTimedOut() ) {
					if ( m_needNewConnection ) {
						publishProgress( new CommunicationEvent( Type.CANNOT_CONNECT, null ) );
						m_needNewConnection = false;
					}
					// m_hasConnection stays false after the closeConnection above, so the main
					// loop tries again.
					return; // exit from function
				}
			} // Connection waiting

			m_hasConnection = true;
			m_needNewConnection = false;
			// Restarts the clock so that the packet timeout in readData counts from the new
			// connection.
			setTimeoutStart();
		} catch (IOException e) {
			if( m_needNewConnection ) {
				publishProgress( new CommunicationEvent( Type.CANNOT_CONNECT, null ) );
			}
			m_hasConnection = false;
			m_needNewConnection = false;
		}
	}

	private void setTimeoutStart() {
		m_timeoutStartTime = Calendar.getInstance().getTimeInMillis();
	}

	private void readData() {
		int readBytes = 0;
		try {
			readBytes = m_socketChannel.read(m_buffer);
			// -1: the peer closed the stream, a lost link like a failed read.
			if ( readBytes < 0 ) {
				throw new IOException("end of stream");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failed read before any packet sends no event. In either case closeConnection
			// clears m_hasConnection, so the loop reconnects.
			if ( m_aimStatus == AimStatus.CONNECTED ) {
				publishProgress( new CommunicationEvent( Type.DISCONNECTED, null ) );
				m_aimStatus = AimStatus.DISCONNECTED;
				m_needNewConnection = true;
			}
			closeConnection();
			return;
		}

		// A non-blocking read returns 0 when no byte is waiting, which goes to the sleep branch.
		if ( readBytes == 1) {
			((Buffer) m_buffer).flip();
			// Because the buffer holds one byte, each successful read is exactly one byte, and
			// get(0) reads it by index.
			AimFsm.State fsmState = m_fsm.feed( m_buffer.get(0) );
			if ( fsmState == AimFsm.State.END ) { 
				if (m_aimStatus == AimStatus.DISCONNECTED) {
					publishProgress( new CommunicationEvent( Type.CONNECTED, null ) );
					m_aimStatus = AimStatus.CONNECTED;
					Log.i("InternetTask", "readData connected");
				}
				AimPacket aim = m_fsm.getData();
				publishProgress( new CommunicationEvent( Type.AIM_PACKET, aim ) );
				// Each complete packet restarts the timeout, so silence is measured from the last
				// packet.
				setTimeoutStart();
			}
			((Buffer) m_buffer).clear();
		} else {
			try {
				// Sleeping 1 ms keeps the polling loop from spinning at full speed while no data
				// is waiting.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			};
			if ( isTimedOut() && (m_aimStatus == AimStatus.CONNECTED) ) {
				Log.i("InternetTask", "readData disconnected");
				publishProgress( new CommunicationEvent( Type.DISCONNECTED, null ) );
				m_aimStatus = AimStatus.DISCONNECTED;
				m_needNewConnection = true;
				closeConnection();
			}
		}
	}

	private boolean isTimedOut() {
		long currentTimeMs = Calendar.getInstance().getTimeInMillis();
		return ( (m_timeoutStartTime + m_timeoutInMs) < currentTimeMs);
	}

	/**
	 * Closing a channel that is already closed does nothing, so this can run more than once in a
	 * row.
	 */
	private void closeConnection() {
		if( m_socketChannel != null ) {
			try {
				m_socketChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		m_hasConnection = false;
	}

}
