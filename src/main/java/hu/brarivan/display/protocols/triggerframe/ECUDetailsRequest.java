/*
 * Builds an ECU details request whose frame is only made once setSubtype picks the detail.
 */
package hu.brarivan.display.protocols.triggerframe;

import java.util.HashMap;
import java.util.Map;

public class ECUDetailsRequest extends TriggerFrameRequest {

	/**
	 * Any code not listed maps through fromInt to UNKNOWN.
	 */
	public static enum Subtype {
		COMP_TIME(0x02), 
		SERIAL_NR(0x03), 
		SIGNATURE(0x04), 
		MTCODEVER(0x05),
		UNKNOWN(-1);
		
		private int code;
		
		private static final Map<Integer, Subtype> intToTypeMap = new HashMap<>();
	    
	    static {
	        for (Subtype type : values()) {
	            intToTypeMap.put(type.code, type);
	        }
	    }
	    
		Subtype(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}	
		
	    public static Subtype fromInt(int code) {
	        Subtype type = intToTypeMap.get(code);
	        if (type == null)
	            return UNKNOWN;
	        return type;
	    }			
	}
	
	public ECUDetailsRequest(TriggerFrame.Type type) {
		super(type);
	}
	
	/**
	 * Queues the subtype code, then the type code, then builds; e.g. SERIAL_NR with
	 * ECU_DETAILS_REQEST queues 0x03, 0xf2.
	 */
	public void setSubtype(Subtype subtype) {
		addRequestData(subtype.getCode());
		addRequestData(this.type.getCode());
		createBuffer();
	}
}
