/*
 * Builds at construction a frame with fixed payload 0x00, 0x00, 0xf4, whatever type is passed.
 */
package hu.brarivan.display.protocols.triggerframe;

public class ReadSramRequest extends TriggerFrameRequest {
	private int mAddress = 0;
	
	public ReadSramRequest(TriggerFrame.Type type) {
		super(type);
		addRequestData(0x00);
		addRequestData(0x00);
		addRequestData(0xf4);		
		createBuffer();
	}
}
