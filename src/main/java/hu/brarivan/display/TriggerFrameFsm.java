package hu.brarivan.display;

import hu.brarivan.display.protocols.triggerframe.TriggerFrame;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Locale;

// -------------------------------------------------------------------------------------------------
//	TriggerFrameFSM - state machine for the TriggerFrame protocol
//	Notes:
// 		Collects raw and unescaped bytes into trFrame. parse() returns true when the frame end
//		byte arrives; the CRC of the collected data is checked at that point.
// -------------------------------------------------------------------------------------------------
public class TriggerFrameFsm {
	/**
	 * FRAME_END means a complete frame is held in trFrame; the next byte given to parse() clears
	 * it first.
	 */
	public enum State {
		FRAME_END(0),
		WAIT(1),
		RECEIVED_ESC(2);

		private int code;
		State(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
	// -- ATTRIBUTES ---------------------------------------------------------------------------------------
	TriggerFrame trFrame;

	private boolean m_wasCrcError;
	private State m_state;

	private final int ESC_7E = 0x7E;
	private final int ESC_7D = 0x7D;

	////////////////////////////////////////////////////////////////////////////////////////////
	public TriggerFrameFsm() {
		trFrame = new TriggerFrame();
		m_wasCrcError = false;
		m_state = State.WAIT;

	}
	////////////////////////////////////////////////////////////////////////////////////////////
    public TriggerFrame getTriggerFrame() {
	    return trFrame;
    }

	////////////////////////////////////////////////////////////////////////////////////////////
	public boolean parse(byte bb) {
		// The clear waits for the byte after the frame end, so trFrame stays readable between the
		// call that returned true and the next call.
		if (m_state == State.FRAME_END) reset();

        // The raw frame records every received byte, including escape bytes and the closing 0x7E,
        // before unescaping.
        trFrame.getRawFrame().put(bb);

        int val = convertFromByte(bb);

		switch(m_state) {
			case FRAME_END:
			case WAIT:
				switch(val) {
					// 0x7E closes the frame and is not added to the data; the CRC result is kept
					// for wasCrcError().
					case ESC_7E:
						m_state = State.FRAME_END;
						m_wasCrcError = !checkCRC(trFrame.getData()); // check CRC here
						return true; // signal new frame in trFrame
					// 0x7D itself is dropped; the next byte decides which value is stored.
					case ESC_7D:
						m_state = State.RECEIVED_ESC;
						return false;
				}
				// append in default state in this switch
				trFrame.getData().add(val);
				break;
			case RECEIVED_ESC:
				switch(val) {
					// The escaped value is the second byte XOR 0x20: 0x7D 0x5E stores 0x7E, and
					// 0x7D 0x5D stores 0x7D.
					case 0x5E:
						trFrame.getData().add(ESC_7E);
						m_state = State.WAIT;
						break;
					case 0x5D:
						trFrame.getData().add(ESC_7D);
						m_state = State.WAIT;
						break;
					default:
						// invalid escape sequence: drop the frame
                        reset();
						break;
				}
				break;
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	public boolean wasCrcError() {
		return m_wasCrcError;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	public void removeCrc() {
		// With fewer than two data entries this does nothing; otherwise the last two entries are
		// dropped whatever they hold.
		if (trFrame.getData().size() < 2) return;

		// we don't check if bytes to remove belongs to CRC
		trFrame.getData().remove(trFrame.getData().size()-1);
		trFrame.getData().remove(trFrame.getData().size()-1);
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	public int getType() {
		trFrame.calcType();
		return trFrame.getType().getCode();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	public int getSubType() {
		// Throws if the data holds fewer than two entries. Whether this reads a CRC byte or a
		// payload byte depends on whether removeCrc() ran first.
		return trFrame.getData().get(trFrame.getData().size()-2);
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	public void reset() {
		m_state = State.WAIT;
		m_wasCrcError = false;
		trFrame.getData().clear();
        ((Buffer) trFrame.getRawFrame()).clear();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	boolean checkCRC(ArrayList<Integer> frame) {
		// Frames with fewer than 3 entries fail the check.
		final int FRAME_ID_LEN = 3;

		int crcData = 0x00;
		int crcSum = 0x00;
		int n = frame.size();
		if (n < FRAME_ID_LEN) return false;

		// CRC is stored little-endian in the last two bytes
		crcData = frame.get(n-2);
		// For example, closing bytes 0x34 0x12 give 0x1234. The sum covers every entry except
		// these two and starts at 0xFFFF.
		crcData += frame.get(n-1) * 256;

		crcSum = 0xFFFF;
		for(int i = 0; i < n-2; i++) {
			crcSum = hu.brarivan.utils.Math.crc16_sipr(crcSum, frame.get(i));
		}
		if (crcData != crcSum) {
			String msg = String.format(Locale.US, "TriggerFrameFSM::checkCRC() CRC error 0x%04X, 0x%04X", crcData, crcSum);
			System.out.println(msg); 
			return false;
		}	
		
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		for(int i = 0; i < trFrame.getData().size(); i++) {
			int b = trFrame.getData().get(i);
            b = b & 0x000000FF; //signed to unsigned 8bit, assuming in only input value is Integer
			s.append(String.format(Locale.US, "%02X ", b));
		}
		return s.toString();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
    public String toStringC() {
        StringBuilder s = new StringBuilder();
        for(int i = 0; i < trFrame.getData().size(); i++) {
            int b = trFrame.getData().get(i);
            b = b & 0x000000FF; //signed to unsigned 8bit, assuming in only input value is Integer
            s.append(String.format(Locale.US, "%c ", b));
        }
        return s.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    int convertFromByte(byte in) {
        // Masks off sign extension, so (byte)0xFE becomes 254 rather than -2, and the data list
        // only holds values 0..255.
        return in & 0x000000FF;
    }
}
