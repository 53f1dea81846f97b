package hu.brarivan.display.protocols.triggerframe;

/**
 * Represents a Triggerframe Protocol response message parsed from an incoming frame.
 *
 */
public class TriggerFrameResponse {
	protected TriggerFrame trFrame;

	public TriggerFrameResponse(TriggerFrame sourceFrame) {
		// Keeps a copy of the frame, but copying flips and drains the source raw buffer.
		this.trFrame = new TriggerFrame(sourceFrame);
	}
	
	public TriggerFrame getTrigerFrame() {
		return this.trFrame;
	}
	
	public TriggerFrame.Type getType() {
		return this.trFrame.getType();
	}
}
