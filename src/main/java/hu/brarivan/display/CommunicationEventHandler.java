/*
 * Callback receiving each CommunicationEvent, whether a connection state change or a received
 * AimPacket.
 */
package hu.brarivan.display;

public interface CommunicationEventHandler {
	void onHandleEvent(CommunicationEvent e);
}
