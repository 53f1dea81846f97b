/*
 * A notification for CommunicationEventHandler: type tells a connection state change from received
 * data, and packet holds the AimPacket for AIM_PACKET events.
 */
package hu.brarivan.display;

public class CommunicationEvent {
	/**
	 * Each constant carries a fixed numeric code, 0 to 4, read with getCode.
	 */
	public enum Type {
		CONNECTING (0),
		AIM_PACKET (1),
		CANNOT_CONNECT (2), 
		CONNECTED (3), 
		DISCONNECTED (4);
		
		private int code;
		
		private Type(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
	};
	
	public Type type;
	
	public AimPacket packet;
	
	public CommunicationEvent(Type type, AimPacket packet) {
		this.type = type;
		this.packet = packet;
	}
}
