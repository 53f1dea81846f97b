/*
 * Builds at construction a frame whose only payload value is the type code.
 */
package hu.brarivan.display.protocols.triggerframe;

public class PagesLenRequest extends TriggerFrameRequest {
	public PagesLenRequest(TriggerFrame.Type type) {
		super(type);
		addRequestData(this.type.getCode());
		createBuffer();
	}
}
