/*
 * Wraps a received frame by its parsed type: only REALTIME_RESPONSE gets ReadRealtimeResponse, and
 * every other type, UNKNOWN included, gets a plain TriggerFrameResponse.
 */
package hu.brarivan.display.protocols.triggerframe;

public class TriggerFrameResponseFactory {
	
	public static TriggerFrameResponse create(TriggerFrame frame) {
		TriggerFrameResponse trFrameResponse;
		
		TriggerFrame.Type type = frame.getType();		
		
		switch (type) {
		case REALTIME_RESPONSE:
			trFrameResponse = new ReadRealtimeResponse(frame);
			break;
		default:
			trFrameResponse = new TriggerFrameResponse(frame);
		}
		return trFrameResponse;
	}
}
