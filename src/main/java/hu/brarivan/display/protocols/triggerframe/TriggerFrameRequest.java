/*
 * Turns queued payload values into a framed byte buffer: subclasses add values ending with the
 * type code, then createBuffer checksums, escapes and terminates them. createBuffer must run
 * before write, writeMore, getByteBuffer or a non-null toString.
 */
package hu.brarivan.display.protocols.triggerframe;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Represents a TriggerFrame message that can be sent to ECU.
 *
 */
public class TriggerFrameRequest {
	private ArrayList<Integer> mSrcFrame;
	private ArrayList<Integer> mDestFrame;
	private ByteBuffer mByteBuffer;
	protected TriggerFrame.Type type;
	
	public TriggerFrameRequest(TriggerFrame.Type type) {
		mSrcFrame = new ArrayList<Integer>();
		mDestFrame = new ArrayList<Integer>();
		this.type = type;
	}
	
	/**
	 * Get the TriggerFrame type for this request.
	 * @return type of request
	 */
	public TriggerFrame.Type getType() {
		return this.type;
	}
	
	@Override
	public String toString() {
		if (mByteBuffer == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mByteBuffer.limit(); ++i) {
			byte by = mByteBuffer.get(i);		
			String s = String.format(Locale.US, "%02X ", by);
			sb.append(s);
		}
		return sb.toString();
	}
		
	public void write(ByteBuffer buff) {
		// Rewinds so the whole frame is written; writeMore writes another copy of it.
		mByteBuffer.rewind();
		buff.put(mByteBuffer);
	}

	public void writeMore(ByteBuffer buff) {
		mByteBuffer.rewind();
		buff.put(mByteBuffer);
	}

	void addRequestData(int data) {
		mSrcFrame.add(data);
	}

	void createBuffer() {
		create(mSrcFrame, mDestFrame);
		// Absolute put leaves the position at 0, and each int keeps only its low 8 bits, so the
		// buffer can be read without a flip.
		mByteBuffer = ByteBuffer.allocate(mDestFrame.size());
		for (int i = 0; i < mDestFrame.size(); ++i) {
			int val = mDestFrame.get(i);
			mByteBuffer.put(i, (byte)val);
		}
	}


	/**
	 * Runs a CRC seeded with 0xffff over the unescaped values while escaping each into destFrame.
	 * It then appends the CRC low byte and high byte, each escaped, and the 0x7E terminator.
	 */
	private void create(ArrayList<Integer> srcFrame, ArrayList<Integer> destFrame) {
		int crc16 = 0xffff;
		
		for (int i = 0; i < srcFrame.size(); ++i) {
			int src = srcFrame.get(i);
			crc16 = hu.brarivan.utils.Math.crc16_sipr(crc16, src);
			escape(src, destFrame);
		}
		
		escape(crc16 & 0xff, destFrame);
		escape(crc16 >> 8, destFrame);
		destFrame.add(0x7e);
	}
	
	/**
	 * 
	 * @param value data to escape
	 * @param mTriggerFrame escaped data store
	 */
	private void escape(int value, ArrayList<Integer> mTriggerFrame) {
		// 0x7E ends a frame, so a value equal to it or to the escape value 0x7D becomes 0x7D
		// followed by the value XOR 0x20, e.g. 0x7E becomes 0x7D 0x5E.
		switch (value) {
		case 0x7E: mTriggerFrame.add(0x7D); mTriggerFrame.add(0x5E); break;
		case 0x7D: mTriggerFrame.add(0x7D); mTriggerFrame.add(0x5D); break;
		default: mTriggerFrame.add(value); break;
		}
	}

	/**
	 * Copies from the current position to the limit into a new buffer, advancing mByteBuffer's
	 * position, then flips the copy for reading.
	 */
	public ByteBuffer getByteBuffer() {
		ByteBuffer clone = ByteBuffer.allocate(mByteBuffer.capacity());
	    clone.clear();
	    
	    do {
	    	clone.put(mByteBuffer.get());
	    } while (mByteBuffer.hasRemaining());
	   
	    clone.flip();
	    return clone;
	}
}
