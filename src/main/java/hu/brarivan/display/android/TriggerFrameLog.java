/*
 * Writes a binary log of trigger frames and GPS samples to a timestamped ".triggerlog" file on
 * external storage through one shared FileChannel. init() or init(prefix) opens the file, start()
 * closes any open file and then reopens through init(), and stop() closes the file and clears the
 * channel. save(TriggerFrameResponse) opens a log on demand, while save(GPSPacket) drops samples
 * until a log is open. Both save methods pass their bytes to write(), which drains each buffer
 * into the channel.
 */
package hu.brarivan.display.android;

import android.os.Environment;
import android.util.Log;

import hu.brarivan.display.GPSPacket;
import hu.brarivan.display.protocols.triggerframe.TriggerFrameGPS;
import hu.brarivan.display.protocols.triggerframe.TriggerFrameResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TriggerFrameLog {
	private static final String TAG = "TriggerFrameLog";
    File root = Environment.getExternalStorageDirectory();
    /**
     * Timestamps have one-second resolution. Two opens within the same second get the same name,
     * and because the stream opens with append false, the second open truncates the first file.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
	/**
	 * Null means no log is open. save(GPSPacket) and save(TriggerFrameResponse) test this before
	 * calling write(), which uses the channel without checking it.
	 */
	FileChannel fileChannel = null;

	ByteBuffer mByteBuffer = ByteBuffer.allocate(64);
	
	public void init() {
        Date date = new Date();
        String timeDate = sdf.format(date);
		
		File logdir = new File(root.getAbsolutePath()+File.separator+"vemsfiles");
		// If mkdirs fails, the second exists() check skips opening, and fileChannel keeps whatever
		// value it had.
		if (!logdir.exists()) {
			logdir.mkdirs();
		}
		Log.i(TAG,"logdir: "+logdir.toString());
		if (logdir.exists()) {
			File outFile = new File(logdir, timeDate +".triggerlog");
			try {
				// On FileNotFoundException fileChannel is left unchanged, which is null when
				// reached through start().
				FileOutputStream outStream = new FileOutputStream(outFile, false);
				fileChannel = outStream.getChannel();
				Log.i(TAG,"outFile: "+outFile.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	public void init(String prefix) {
        Date date = new Date();
        String timeDate = sdf.format(date);
		
		// Unlike init(), this writes directly into the storage root, puts the prefix before the
		// timestamp and creates no directory.
		File outFile = new File(root, prefix + "-" + timeDate+".triggerlog");
		try {
			FileOutputStream outStream = new FileOutputStream(outFile,false);
			fileChannel = outStream.getChannel();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	public void stop() {
		if (fileChannel != null) {
			try {
				fileChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileChannel=null;
		}
	}
	public void start() {
		// Closing first keeps the old channel from being dropped while still open when init()
		// replaces the field.
		if (fileChannel != null) { stop();}
		init();
	}
	public void save(GPSPacket gpsPacket) {
		if (fileChannel == null) { return; }
  		ArrayList<Integer> list = new ArrayList<Integer>();
  		double value;
  		double deg;
  		short result;
  		short cents;
  		
  		// latitude
  		value = gpsPacket.latitude;
  		deg = (int)value;
  		value = deg + (value-deg)*60.0/100.0;
  		value *= 100;
  		result = (short)Math.floor(value);
  		cents = (short)((value - Math.floor(value))	*10000);
  		
  		list.add(result >> 8);
  		list.add(result       & 0xff);
  		list.add(cents  >> 8);
  		list.add(cents        & 0xff);
  		
  	  	// longitude
  		value = gpsPacket.longitude;
  		deg = (int)value;
  		value = deg + (value-deg)*60.0/100.0;
  		value *= 100;
  		result = (short)Math.floor(value);
  		cents = (short)((value - Math.floor(value))	*10000);
  		
  		// Same degree/minute encoding as latitude, with both high bytes masked to 0..255.
  		list.add((result >> 8) & 0xff);
  		list.add( result       & 0xff);
  		list.add((cents  >> 8) & 0xff);
  		list.add( cents        & 0xff);
  		
  	  	// altitude
  	  	value = gpsPacket.altitude;
  		deg = Math.floor(value);
  		value = (value-Math.floor(value))*10;
  		int ival;
  		int bval;
  		ival = (int)deg;
  		bval = (ival >> 8) & 0xff;
  		list.add(bval);
  		bval = ival & 0xff;
  		list.add(bval);
  		ival = (int)value;
  		bval = ival & 0xff;
  		list.add(bval);
  		
  	  	// speed
  	  	value = gpsPacket.speed;
  		// Only the low byte of the whole knots is kept, plus a tenths byte. For example, 10 m/s is
  		// 19.438 knots, which gives the bytes 19 and 4.
  		value *= 1.9438612860586;  // m/s -> knots
  		deg = Math.floor(value);
  		value = (value-Math.floor(value))*10;
  		ival = (int)deg;
  		bval = ival & 0xff;
  		list.add(bval);
  		ival = (int)value;
  		bval = ival & 0xff;
  		list.add(bval);
  		
  		// date and time
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(gpsPacket.time);
        
        short dt = 0;
        // The date packs year minus 2000 into bits 0-6, the month (Calendar.MONTH is zero-based,
        // hence +1) into bits 7-10 and the day into bits 11-15. The compound |= narrows the value
        // to short, and the & 0xff masks recover both bytes.
        dt |= (c.get(Calendar.YEAR)-2000);  // 7 bit  max.: 127
        dt |= (c.get(Calendar.MONTH)+1) << 7;      	    // 4 bit  max.: 15
        dt |= c.get(Calendar.DAY_OF_MONTH)<<(7+4)	    // 5 bit  max.: 31
        ;
  		list.add((dt >> 8) & 0xff);
  		list.add(dt       & 0xff);
  		
        // The time of day is hour*1000 + minute*10 + tens of seconds. For example, 13:45:37 gives
        // 13000 + 450 + 3 = 13453, and the largest value, 23595, fits in a short.
        short tm = (short)((c.get(Calendar.HOUR_OF_DAY)*1000) 
        			    +  (c.get(Calendar.MINUTE)*10) 
        			    +  (c.get(Calendar.SECOND)/10));
  		list.add((tm>>8) & 0xff);
  		list.add(tm & 0xff);
  		
  		// The 17 collected byte values (4 latitude, 4 longitude, 3 altitude, 2 speed, 2 date, 2
  		// time) are wrapped by TriggerFrameGPS, and its buffer is written as returned.
  		TriggerFrameGPS tfGPS = new TriggerFrameGPS(list);
		ByteBuffer byteBuffer = tfGPS.getByteBuffer();
		write(byteBuffer,false);
	}

	public void save(TriggerFrameResponse triggerFrameResponse) {
		if (fileChannel == null) {
			start();
		}
		// This second check covers init() failing to open the file.
		if (fileChannel == null) {
			return;
		}
		ByteBuffer byteBuffer = triggerFrameResponse.getTrigerFrame().getRawFrame();
		write(byteBuffer,false);		
	}
	
	/**
	 * The write is repeated while bytes remain, because one channel write may take only part of
	 * the buffer. An IOException ends the loop and leaves the rest unwritten. Pass flip true only
	 * for a buffer that was just filled and not yet flipped.
	 */
	public void write(ByteBuffer byteBuffer,boolean flip) {
		if (flip) { byteBuffer.flip(); }
		do {
			try {
				fileChannel.write(byteBuffer);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		} while (byteBuffer.hasRemaining());
	}
	
}
