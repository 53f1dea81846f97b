package hu.brarivan.display.protocols.triggerframe;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single Frame of the Triggerframe Protocol.
 *
 */
public class TriggerFrame {
	private static final String TAG = "TriggerFrame";
	
	/**
	 * Represents a TriggerFrame type parsed from the frame.
	 *
	 */
	public static enum Type {
		/**
		 * Each request code is its response code with bit 0x80 set, e.g. 0x20 and 0xa0, 0x72 and
		 * 0xf2.
		 */
		REALTIME_RESPONSE(0x20),
		REALTIME_REQEST(0xa0),		
		EVENT_GPS(0x30),
		EXIT_TRIGGERFRAME_RESPONSE(0x31),
		EXIT_TRIGGERFRAME_REQEST(0xb1),
		ECU_DETAILS_RESPONSE(0x72),
		ECU_DETAILS_REQEST(0xf2),
		SRAM_RESPONSE(0x74),
		SRAM_REQUEST(0xf4),
		EEPROM_READ_RESPONSE(0x75),
		EEPROM_READ_REQUEST(0xf5),
		EEPROM_WRITE_REQUEST(0xf9),
		EEPROM_WRITE_RESPONSE(0x79),
		PAGE_LEN_RESPONSE(0x78),
		PAGE_LEN_REQUEST(0xf8),
		TRIGGERFRAME_ERROR_RESPONSE(0x7f),
		UNKNOWN(-1);
		
		/**
		 * Codes must be unique; a duplicate would overwrite the earlier entry in this map.
		 */
		private static final Map<Integer, Type> intToTypeMap = new HashMap<Integer, Type>();
	    
	    static {
	        for (Type type : Type.values()) {
	            intToTypeMap.put(type.code, type);
	        }
	    }
	    
		Type(int code) {
			this.code = code;
		}

		/**
		 * Get enum type code. 
		 * @return type code
		 */
		public int getCode() {
			return this.code;
		}
		
	    public static Type fromInt(int i) {
	        Type type = intToTypeMap.get(i);
	        if (type == null)
	            return UNKNOWN;
	        return type;
	    }		
		
		private int code;
	}

	
	private ArrayList<Integer> data;
	private ByteBuffer rawFrame;
	private Type type;
	
	public TriggerFrame() {
		data = new ArrayList<Integer>();
		rawFrame = ByteBuffer.allocate(1024);
	}
	
	/**
	 * Copies the data and clones the raw buffer, then derives the type, so the source needs at
	 * least one data value.
	 */
	public TriggerFrame(TriggerFrame sourceFrame) {
		data = new ArrayList<Integer>(sourceFrame.getData());
		ByteBuffer srcFrameData = sourceFrame.getRawFrame();
		rawFrame = clone(srcFrameData);
		calcType();
	}
	
	/**
	 * Expects the original still in write mode; flip and the copy loop leave it positioned at its
	 * limit. An empty original throws, because the loop reads at least once.
	 */
	private ByteBuffer clone(ByteBuffer original) {
		original.flip();
	    ByteBuffer clone = ByteBuffer.allocate(original.limit());
	    clone.clear();
	    
	    do {
	    	clone.put(original.get());
	    } while (original.hasRemaining());
	   
	    clone.flip();
	    return clone;
	}	
	
	/**
	 * Calculates the type of this frame based on data. 
	 */
	public void calcType() {
		// The type code is the last data value; an empty list throws.
		int typeCode =  data.get(data.size() - 1);
		this.type = Type.fromInt(typeCode);
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Returns the data arrayList.
	 * @return the data
	 */
	public ArrayList<Integer> getData() {
		return data;
	}

	/**
	 * Returns the rawFrame byte buffer.
	 * @return the rawFrame
	 */
	public ByteBuffer getRawFrame() {
		return rawFrame;
	}
	
}
