/*
 * Reads single bits of one shared status number, errors_data, and returns each as a 0 or 1 double.
 * TriggerErrorType instead returns a three-bit field. symbols maps each reader's name to a Symbol
 * entry. Every reader goes through errors(), so all of them see the value last stored in
 * errors_data.
 */
package hu.brarivan.display;

import java.util.HashMap;
import java.util.Map;

public class IniFileAim {

	public IniFileAim() {
		super();
	}
	
	static public Map<String, Symbol> symbols = initSymbolsMethod();
	
	/**
	 * Stored as a double but read through a long cast, so any fraction is dropped. Only bits 0 to
	 * 15 are examined by the readers.
	 */
	static public double errors_data = 0.0;
	static public double errors() {
		return errors_data;
	}
	
	
	
	static public double isALS () { 
		// Masking then shifting yields 0 or 1. For example, errors_data 0x8001 gives 1 here and 1
		// from isWarningLight, and 0 from every other single-bit reader.
		return (((long) errors() & 0x8000) >> 15);
	}
	
	static public double isLaunch() { 
		return (((long) errors() & 0x4000) >> 14);
	}
	
	static public double isShiftCut () { 
		return (((long) errors() & 0x2000) >> 13);
	}
	
	static public double isN2OActive () { 
		return (((long) errors() & 0x1000) >> 12);
	}
	
	static public double isTcFuncActive () { 
		return (((long) errors() & 0x0800) >> 11);
	}
	
	static public double isStage2 () { 
		return (((long) errors() & 0x0400) >> 10);
	}
	
	static public double isIAC () { 
		return (((long) errors() & 0x0200) >> 9);
	}
	
	static public double isEGO () { 
		return (((long) errors() &0x0100) >> 8);
	}
	
	static public double o2notready () {
		return (((long) errors() & 0x0080) >> 7);
	}
	
	static public double isTriggerError () { 
		// Tests bits 4 to 6 together and returns 1 when any of them is set. For example, 0x0020
		// gives 1 here and 2 from TriggerErrorType.
		return ((((long) errors() & 0x0070) >> 0)>0) ? 1 : 0;
	}
	
	static public double TriggerErrorType () {
		// Returns bits 4 to 6 as a number from 0 to 7.
		return (((long) errors() & 0x0070) >> 4);
	}
	
	static public double isConfsw () { 
		return (((long) errors() & 0x0008) >> 3);
	}
	
	static public double isSDcardLogging () { 
		return (((long) errors() & 0x0004) >> 2);
	}
	
	static public double isKnocking () { 
		return (((long) errors() & 0x0002) >> 1);
	}
	
	static public double isWarningLight () { 
		return (((long) errors() & 0x0001) >> 0);
	}
	
	
		
	/**
	 * Each key equals the name of its reader method above, and each entry gets -1 as its third
	 * argument.
	 */
	static private Map<String, Symbol> initSymbolsMethod() {
		Map<String, Symbol> tempdata = new HashMap<String, Symbol>();
		tempdata.put("isALS",        new Symbol("isALS", "isALS", -1));
		tempdata.put("isLaunch",        new Symbol("isLaunch", "isLaunch", -1));
		tempdata.put("isShiftCut",        new Symbol("isShiftCut", "isShiftCut", -1));
		tempdata.put("isN2OActive",        new Symbol("isN2OActive", "isN2OActive", -1));
		tempdata.put("isTcFuncActive",        new Symbol("isTcFuncActive", "isTcFuncActive", -1));
		tempdata.put("isStage2",        new Symbol("isStage2", "isStage2", -1));
		tempdata.put("isIAC",			new Symbol("isIAC", "isIAC", -1));
		tempdata.put("isEGO",			new Symbol("isEGO", "isEGO", -1));
		tempdata.put("o2notready",   new Symbol("o2notready", "o2notready", -1));
		tempdata.put("isTriggerError",   new Symbol("isTriggerError", "isTriggerError", -1));
		tempdata.put("TriggerErrorType",   new Symbol("TriggerErrorType", "TriggerErrorType", -1));
		tempdata.put("isConfsw",			  new Symbol("isConfsw", "isConfsw", -1));	
		tempdata.put("isSDcardLogging",            new Symbol("isSDcardLogging", "isSDcardLogging", -1));
		tempdata.put("isKnocking", 			 new Symbol("isKnocking", "isKnocking", -1));
		tempdata.put("isWarningLight",			 new Symbol("isWarningLight", "isWarningLight", -1));
		return tempdata;
	}

}
