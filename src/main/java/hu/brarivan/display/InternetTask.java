/*
 * Background task that keeps a TCP connection to the given address and port and reads one byte at
 * a time into an AimFsm. Each packet the parser completes is published through the UI thread to
 * the event handler, along with the CONNECTED, DISCONNECTED and CANNOT_CONNECT events. The loop
 * reconnects whenever there is no connection or updateAddressAndPort asks for one. Once connected,
 * more than a second without a complete packet counts as a disconnect.
 */
package hu.brarivan.display;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

public class InternetTask extends AsyncTask<Void, CommunicationEvent, Void>
{	
	private SocketChannel m_socketChannel = null;
	/**
	 * Volatile because updateAddressAndPort writes these fields from the caller's thread while the
	 * background loop reads them.
	 */
	private volatile String m_address = "127.0.0.1";
	private volatile int m_port = 0;
	private AimFsm m_fsm = new AimFsm();
	/**
	 * A one-byte buffer, so each read passes at most one byte to the parser.
	 */
	private ByteBuffer m_buffer = ByteBuffer.allocate(1);
	private boolean m_hasConnection = false;
	private volatile boolean m_needNewConnection = true;
	private int m_timeoutInMs = 1000;
	private long m_timeoutStartTime = 0;
	
	private enum AimStatus
	{
		CONNECTED,
		DISCONNECTED,
	}
	
	private AimStatus m_aimStatus = AimStatus.DISCONNECTED;
	
	/**
	 * A weak reference, so the task does not keep the handler alive; events that arrive after the
	 * handler is gone are dropped.
	 */
	private WeakReference<CommunicationEventHandler> m_eventHandler;
	
	public InternetTask(CommunicationEventHandler reciver, String address, int port)
	{
		m_eventHandler = new WeakReference<CommunicationEventHandler>(reciver);
		m_address = address;
		m_port = port;
	}
	
	@Override
    protected void onProgressUpdate(CommunicationEvent... values)
    {
    	// Runs on the UI thread and delivers only the first published event.
    	if(m_eventHandler.get() != null)
    	{
    		if(values.length > 0) 
    		{
    			m_eventHandler.get().onHandleEvent(values[0]);
    		}
    	}
    }
	
	
	public void updateAddressAndPort(String new_addr, int new_port)
	{
		m_address = new_addr;
		m_port = new_port;
		m_needNewConnection = true;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		Log.i("InternetTask", "Start!!!");
		while (!isCancelled()) {
			if( !m_hasConnection || m_needNewConnection )
				createConnection();
			
			if(m_hasConnection)
			{
				readData();
			}
		}
		closeConnection();
		Log.i("InternetTask", "Finished!!!");
		return null;
	}
	
	/**
	 * Polls a non-blocking connect with finishConnect until it succeeds or 1000 ms pass.
	 * CANNOT_CONNECT is published only while a new connection was requested, and the flag is then
	 * cleared. Further failed attempts by the loop therefore stay silent until
	 * updateAddressAndPort or a disconnect sets the flag again.
	 */
	private void createConnection()
	{
		// Release the previous channel before opening a new one
		closeConnection();
		try
		{
			m_socketChannel = SocketChannel.open();
			m_socketChannel.configureBlocking(false);
			
			InetAddress inetaddr = InetAddress.getByName(m_address);
			SocketAddress sockaddr = new InetSocketAddress(inetaddr, m_port);
			
			m_socketChannel.connect(sockaddr);
			setTimeoutStart();
			do {
				if(m_socketChannel.finishConnect())
				{
					m_hasConnection = true;
					m_needNewConnection = false;
					// Restarts the timer so the first packet gets a full second to arrive.
					setTimeoutStart();
					break;
				}				
			} while( !isTimedOut() );
			if(m_needNewConnection)
			{
				publishProgress(new CommunicationEvent(CommunicationEvent.Type.CANNOT_CONNECT, null));
				m_needNewConnection = false;
			}
			
		}
		catch(IOException e)
		{
			if(m_needNewConnection)
			{
				publishProgress(new CommunicationEvent(CommunicationEvent.Type.CANNOT_CONNECT, null));
				
			}
			m_hasConnection = false;
			m_needNewConnection = false;
			
		}
	
	}
	
	private void setTimeoutStart()
	{		
		m_timeoutStartTime = Calendar.getInstance().getTimeInMillis();
	}
	
	private void readData()
	{
		// On a read error or end of stream, DISCONNECTED is published and a reconnect is requested
		// only if the status was CONNECTED. In every case the channel closes, so the loop tries to
		// connect again.
		int read;
		try
		{
			read = m_socketChannel.read(m_buffer);			
			// End of stream (-1) means the peer closed the link, as a read error does.
			if(read < 0)
				throw new IOException("end of stream");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			if(m_aimStatus == AimStatus.CONNECTED)
			{
				publishProgress( new CommunicationEvent(CommunicationEvent.Type.DISCONNECTED, null));
				m_aimStatus = AimStatus.DISCONNECTED;
				m_needNewConnection = true;
			}
			closeConnection();
			return;
		}
		
		// read gives 0 when no byte is waiting, which takes the else branch.
		if(read == 1)
		{
			// flip and get(0) take the single byte, and clear empties the buffer for the next
			// read.
			m_buffer.flip();
			AimFsm.State state = m_fsm.feed( m_buffer.get(0) );
			
			if(state == AimFsm.State.END)
			{
				// CONNECTED is reported at the first complete packet, not when the TCP connect
				// succeeds.
				if(m_aimStatus == AimStatus.DISCONNECTED)
				{
					publishProgress( new CommunicationEvent(CommunicationEvent.Type.CONNECTED, null));
					m_aimStatus = AimStatus.CONNECTED;
					Log.i("InternetTask", "readData connected");
				}
				AimPacket packet = m_fsm.getData();
				publishProgress( new CommunicationEvent(CommunicationEvent.Type.AIM_PACKET, packet));
				// Each packet restarts the silence timer.
				setTimeoutStart();
			}		
			m_buffer.clear();
		}
		else
		{
			try {
				// The 1 ms sleep keeps the non-blocking poll from spinning the CPU.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Silence matters only in the CONNECTED state. For example, if the last packet came at
			// 5000 ms, after 6000 ms this publishes DISCONNECTED and closes the channel. While
			// DISCONNECTED, the socket stays open and keeps being read.
			if(isTimedOut())
			{
				if(m_aimStatus == AimStatus.CONNECTED)
				{
					Log.i("InternetTask", "readData disconnected");
					publishProgress( new CommunicationEvent(CommunicationEvent.Type.DISCONNECTED, null));
					m_aimStatus = AimStatus.DISCONNECTED;
					m_needNewConnection = true;
					closeConnection();
				}
			}
			
		}
		
	}
	
	private boolean isTimedOut()
	{
		long now = Calendar.getInstance().getTimeInMillis();
		// True only when strictly more than m_timeoutInMs has passed since the last timer start.
		return (m_timeoutStartTime + m_timeoutInMs) < now;
	}
	
	private void closeConnection()
	{
		if(m_socketChannel != null)
		{
			try
			{
				m_socketChannel.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// Clearing the flag makes the loop call createConnection on its next pass.
		m_hasConnection = false;
	}
}
