/*
 * Holds a copy of a realtime response's data without its last value, the type code TriggerFrame
 * reads; only this package can construct it.
 */
package hu.brarivan.display.protocols.triggerframe;

import java.util.ArrayList;

public class ReadRealtimeResponse extends TriggerFrameResponse {
	private ArrayList<Integer> mRealtimeData;
	
	ReadRealtimeResponse(TriggerFrame trFrame) {	
		super(trFrame);
		mRealtimeData = new ArrayList<Integer>(trFrame.getData());
		mRealtimeData.remove(mRealtimeData.size() - 1);
	}

	public ArrayList<Integer> getRealtimeData() {
		return mRealtimeData;
	}
}
