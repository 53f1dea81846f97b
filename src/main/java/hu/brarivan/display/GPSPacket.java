/*
 * Holder for one position fix: satellites, coordinates, altitude, speed, bearing and time.
 */
package hu.brarivan.display;

public class GPSPacket
{
	public int satellites = 0;
	public double longitude;
	public double latitude;
	public double altitude;
	public float speed;
	public double bearing;
	public long time;
}
