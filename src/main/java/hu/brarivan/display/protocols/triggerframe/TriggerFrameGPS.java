/*
 * Builds at construction a GPS event frame: each gpsData value in order, then the EVENT_GPS code
 * 0x30.
 */
package hu.brarivan.display.protocols.triggerframe;

import java.util.ArrayList;

public class TriggerFrameGPS extends TriggerFrameRequest {
	public TriggerFrameGPS(ArrayList<Integer> gpsData) {	
		
		super(TriggerFrame.Type.EVENT_GPS);
		
		for (int i = 0; i < gpsData.size(); ++i) {
			addRequestData(gpsData.get(i));
		}
		addRequestData(type.getCode());
		createBuffer();
	}
}
