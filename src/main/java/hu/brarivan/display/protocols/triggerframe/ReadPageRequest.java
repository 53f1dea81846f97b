/*
 * Builds at construction a frame with fixed payload 0xff, 0x0a, 0xf4, whatever type is passed.
 */
package hu.brarivan.display.protocols.triggerframe;

public class ReadPageRequest extends TriggerFrameRequest{

	public ReadPageRequest(TriggerFrame.Type type) {
		super(type);
		addRequestData(0xff);
		addRequestData(0x0a);
		addRequestData(0xf4);			
		createBuffer();
	}
}
