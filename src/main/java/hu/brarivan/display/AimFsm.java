/*
 * Decodes a byte stream into AimPacket frames one byte at a time. While waiting, a 0xa3 marker
 * starts a frame and the byte just before it becomes the channel; a high data byte, a low data
 * byte and a checksum byte follow. The running sum covers channel, marker and both data bytes
 * modulo 256, and feed reports END only when the received checksum equals it.
 */
package hu.brarivan.display;

public class AimFsm
{
	/**
	 * END and CHECKSUM_ERROR are only returned by feed, never stored as the current state.
	 */
	public enum State
	{
		WAIT(0), 
		DATA_HIGH(1), 
		DATA_LOW(2), 
		CHECKSUM(3), 
		END(4), 
		CHECKSUM_ERROR(5);
		
		private int code;
		
		private State(int code)
		{
			this.code = code;
		}
		
		public int getCode()
		{
			return code;
		}
	}
	
	private State m_state;

	private int m_prevByte;

	private int m_sum;

	private AimPacket m_data;

	public AimFsm()
	{
		m_data = new AimPacket();
		m_state = State.WAIT;
	}

	public AimPacket getData() 
	{
		// Returns a copy, so later feeds into the reused internal packet do not change what the
		// caller holds.
		return new AimPacket(m_data);
	}

	public void reset() 
	{
		m_state = State.WAIT;
	}

	public State feed(byte in) 
	{
		int b = convertFromByte(in);
		
		// The marker starts a frame only in WAIT; inside a frame a 0xa3 byte is ordinary data.
		if (b == AimPacket.AIM_CONST && m_state == State.WAIT)
		{
			m_data.reset();
			m_data.channel = m_prevByte;
			m_sum = m_data.channel;
			chk(b);
			m_state = State.DATA_HIGH;

			return m_state;
		}
		
		switch (m_state) 
		{
			case DATA_HIGH:
				m_data.data = b << 8;
				chk(b);
				m_state = State.DATA_LOW;
				
				return m_state;
				
			case DATA_LOW:
				m_data.data += b;
				chk(b);
				m_state = State.CHECKSUM;
				
				return m_state;
				
			case CHECKSUM:
				// Goes back to WAIT whatever the checksum result, so the next marker can start a
				// new frame.
				m_state = State.WAIT;
				
				if (m_sum == b) 
				{
					m_data.sum = b;
					
					return State.END;
				}
				else 
				{
					return State.CHECKSUM_ERROR;
				}
		
			default:
				// remember the byte preceding a possible start marker: it is the channel
				m_prevByte = b;

				return m_state;
		}
	}

	void chk(int b)
	{
		m_sum += b;
		// Keeps the sum in 0..255 with one subtraction, enough because both operands are at most
		// 0xff, e.g. 0xf0 + 0x20 = 0x110 becomes 0x10.
		if (m_sum > 0xff) {
			m_sum -= 0x100;
		}
	}

	int convertFromByte(byte b) {
		// Undoes sign extension, e.g. (byte)0xa3 is -93 as an int and becomes 163.
		return 0xff & b;
	}

}
