/*
 * Builds a request of the given frame type, appends three fixed data bytes, then creates its
 * buffer.
 */
package hu.brarivan.display.protocols.triggerframe;

public class ReadEEPROMPageRequest extends TriggerFrameRequest {
	public ReadEEPROMPageRequest(TriggerFrame.Type type) {
		super(type);
		addRequestData(0xff);
		addRequestData(0x0a);
		addRequestData(0xf4);
		
		createBuffer();
	}
}
