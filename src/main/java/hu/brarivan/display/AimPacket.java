/*
 * Holds one decoded frame (channel, 16-bit data, checksum) plus an id taken from a static counter
 * on each reset; createPacket builds a frame whose checksum is summed the same way the decoder
 * sums incoming bytes.
 */
package hu.brarivan.display;

import java.util.Locale;

public class AimPacket {
	public int channel;
	public int data;
	public int sum;
	
	public final static int AIM_CONST = 0xa3;
	
	private static int nextId = 0;
	
	public int id;
	
	public AimPacket() {
		reset();
	}
	
	public AimPacket(AimPacket ap) {
		channel = ap.channel;
		data = ap.data;
		sum = ap.sum;
	}
	
	public void reset() {
		channel = 0;
		data = 0;
		sum = 0;
		
		// Every reset takes the next id, so a packet reused across frames gets a new id per frame.
		id = nextId ++;
	}
	
	@Override
	public String toString() {
		String s = String.format(Locale.US, "id: %d, c: %d, d: %d, s: %d ", id, channel, data, sum);
		return s;
	}
	
	public static AimPacket createPacket(int channel, int data) {
		AimPacket ap = new AimPacket();
		
		ap.channel = channel;
		ap.data = data;
		
		int low = data & 0xff;
		// Example: data 0x1234 gives hi 0x12 and low 0x34; bits above 16 are dropped.
		int hi = (data & 0xffff) >> 8;
		
		ap.sum = chk(new int[] {channel, hi, low, AimPacket.AIM_CONST});
		
		return ap;
	} 
	
	/**
	 * Adds values wrapping at 256, e.g. {0x80, 0x90} gives 0x10.
	 */
	static int chk(int[] buf) {
		int ret_sum = 0;
		
		for (int i = 0; i < buf.length; i ++) {
			ret_sum += buf[i];
			
			if (ret_sum > 0xff) {
				ret_sum -= 0x100;
			}
		}
		
		return ret_sum;
	}
}
