/*
 * Appends text to one app-private file through a single static writer: init opens it, log writes
 * to it and cleanup closes it.
 */
package hu.brarivan.display;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Logger
{
	private static OutputStreamWriter m_logFileStream;
	
	
	/**
	 * If the open fails, the trace is printed and the writer keeps its previous value.
	 */
	public static void init(Context ctx, String filename)
	{
		Log.i("Logger", "init() - logFileName = " + filename);
		try
		{
			FileOutputStream fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			m_logFileStream = new OutputStreamWriter(fos);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public synchronized static void cleanup()
	{
		Log.i("Logger", "cleanup()");
		if (  m_logFileStream != null )
		{
			try
			{
				m_logFileStream.close();
				m_logFileStream = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing while no writer is open. No newline is added, and the writer buffers, so text
	 * can reach the file only when the writer is flushed or closed.
	 */
	public synchronized static void log(String msg)
	{
		if (  m_logFileStream != null )
		{
			try
			{
				m_logFileStream.write(msg);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
