/*
 * Event carrying an optional payload in typed slots beside its source.
 */
package hu.brarivan.display;

import java.util.EventObject;

public final class GeneralEvent extends EventObject
{
	private static final long serialVersionUID = -2698072613543180878L;
	/**
	 * Each slot is set and read on its own, with no setter touching another. Numbers read back 0
	 * until set, and the string and object read back null.
	 */
	private long m_long = 0;
	private float m_float = 0;
	private double m_double = 0;
	private String m_str = null;
	private Object m_obj = null;
	
	public GeneralEvent(Object source)
	{
		super(source);
	}
	
	
	public void SetLong(long l) { m_long = l; }
	public void SetFloat(float f) { m_float = f; }
	public void SetDouble(double d) { m_double = d; }
	public void SetString(String str) { m_str = str; }
	public void SetObject(Object obj) { m_obj = obj; }
	
	public long GetLong() { return m_long; }
	public float GetFloat() { return m_float; }
	public double GetDouble() { return m_double; }
	public String GetString() { return m_str; }
	public Object GetObject() { return m_obj; }
}
