/*
 * Callback for each decoded AimPacket; AimPacketDispatcher implements it to route packets to
 * gauges.
 */
package hu.brarivan.display;

public interface AimPacketReceiver
{
	void onReceive(AimPacket packet);
}
