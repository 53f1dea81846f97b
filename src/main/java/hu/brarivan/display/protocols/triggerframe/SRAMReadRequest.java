/*
 * Read request for an address: set the address with setAddress or setPageId, then call
 * createBuffer, which queues the high byte, the low byte and the type code.
 */
package hu.brarivan.display.protocols.triggerframe;

public class SRAMReadRequest extends TriggerFrameRequest {
	int address;
	int size;
	
	public SRAMReadRequest(TriggerFrame.Type type) {
		super(type);
	}
	
	public void setPageId(int pageId) {
		// Page ids map into 0xff00–0xffff; e.g. page 0x0a gives 0xff0a.
		this.setAddress(0xff << 8 | (pageId & 0xff));
	}
	
	public void setAddress(int address) {
		this.address = address;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	@Override
	void createBuffer() {
		int tmp = this.address;
		addRequestData((tmp / 256) & 0xff);
		addRequestData(tmp & 0xff);
		addRequestData(this.type.getCode());
		super.createBuffer();
	}
}
