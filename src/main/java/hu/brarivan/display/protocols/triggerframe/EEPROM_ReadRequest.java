/*
 * EEPROM read request: createBuffer queues 12, then the type code, before building the frame.
 */
package hu.brarivan.display.protocols.triggerframe;

public class EEPROM_ReadRequest extends TriggerFrameRequest {
	public EEPROM_ReadRequest(TriggerFrame.Type type) {
		super(type);
	}
	
	@Override
	void createBuffer() {
		addRequestData(12);
		addRequestData(this.type.getCode());
		super.createBuffer();
	}
}
