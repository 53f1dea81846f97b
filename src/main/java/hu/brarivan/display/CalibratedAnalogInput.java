/*
 * Keeps a calibrated analog input gauge's description in step with the ECU settings. Gauges whose
 * symbol name has the form mcp3208_chN_pre are such inputs; createFromGaugeBase extracts N.
 * setDescriptor reads the sensor type and measurement system for that channel through IniFile's
 * adcN_type and adcN_ms getters and builds a descriptor such as "Oil Pressure Metric". When it
 * differs from the gauge's current one, it is set on gauge and layout element and a
 * GENERAL_EVENT_SAVE_DESCRIPTOR event is sent. Equality and hash use only the channel.
 */
package hu.brarivan.display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalibratedAnalogInput
{
	public static final String DEFAULT_DESCRIPTOR_NAME = "Predefined Default ADC255";
	public static final String VOLT_DESCRIPTOR_NAME = "Predefined Volt";

	/**
	 * Indexed by the adcN_type value: 0 is WBO2, 13 Volt, while 14 and 15 have no sensor name and
	 * get the default ADC descriptor.
	 */
	private List<String> mLabels = Arrays.asList("WBO2", "Fuel Pressure", "Oil Pressure", "Exhaust pressure", "Turbo Outlet Pressure", "Pan vacuum", "Transmission pressure", "Air temp", "Oil temp", "Trans temp", "Water temp", "Rear end temp", "IC Water temp", "Volt", "14", "15");
	/**
	 * Indexed by the adcN_ms value: 0 Metric, 1 Imperial.
	 */
	private List<String> mMeasurementSystem = Arrays.asList("Metric", "Imperial");

	private String mChannel = null;
	private GaugeBase mGauge = null;
	private GroupElement mElement = null;
	private GeneralEventListener mGeneralEventListener = null;

	public static boolean isCalibratedAnalogInputSymbolTitle(String symbolTitle)
	{
		// find() searches anywhere in the title, so text around the match is allowed; '.' accepts
		// any one character after Pre.
		Pattern pattern = Pattern.compile("ADC CH[0,1,2,5,6,7] Pre.");
		Matcher matcher = pattern.matcher(symbolTitle);
		return matcher.find();
	}

	public static boolean isCalibratedAnalogInputSymbolName(String symbolName)
	{
		// Used by the dispatcher to route gauges with these names into the calibrated input map.
		Pattern pattern = Pattern.compile("mcp3208_ch[0,1,2,5,6,7]_pre");
		Matcher matcher = pattern.matcher(symbolName);
		return matcher.find();
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof CalibratedAnalogInput))
		{
			return false;
		}
		CalibratedAnalogInput calibratedAnalogInput = (CalibratedAnalogInput)o;
		// Compares channel only, so instances for different gauges on the same channel are equal.
		return mChannel.equals(calibratedAnalogInput.mChannel);	
	}

	@Override
	public int hashCode()
	{
		return mChannel.hashCode();
	}

	public static CalibratedAnalogInput createFromGaugeBase(GaugeBase gaugeBase, GroupElement groupElement, GeneralEventListener generalEventListener)
	{
		CalibratedAnalogInput calibratedAnalogInput = null;
		String s = gaugeBase.getSymbolName();
		// Group 1 captures the channel, e.g. mcp3208_ch5_pre gives "5"; a name that does not match
		// yields null.
		Pattern pattern = Pattern.compile("mcp3208_ch([0,1,2,5,6,7])_pre");
		Matcher matcher = pattern.matcher(s);
		if (matcher.find())
		{
			String chan = matcher.group(1);
			calibratedAnalogInput = new CalibratedAnalogInput(gaugeBase, groupElement, chan, generalEventListener);
		}
		return calibratedAnalogInput;
	}

	public CalibratedAnalogInput(GaugeBase gaugeBase, GroupElement gaugeElement, String chan, GeneralEventListener generalEventListener)
	{
		mGauge = gaugeBase;
		mElement = gaugeElement;
		mChannel = chan;
		mGeneralEventListener = generalEventListener;
	}

	public String setDescriptor()
	{
		// Returned unchanged as empty when the first lookup fails.
		String descriptorName = "";
		try
		{
			// Each getLabel call invokes the IniFile getter again, up to three times here.
			if (getLabel().equalsIgnoreCase("14") || getLabel().equalsIgnoreCase("15"))
			{
				descriptorName = DEFAULT_DESCRIPTOR_NAME;
			}
			else if (getLabel().equalsIgnoreCase("Volt"))
			{
				descriptorName = VOLT_DESCRIPTOR_NAME;
			}
			else
			{
				descriptorName = getLabel() + " " + getMeasurementSystem();
			}
	
			// The comparison ignores case, so a change of case alone saves nothing.
			if (!mGauge.getGaugeDescr().equalsIgnoreCase(descriptorName))
			{
				mGauge.setGaugeDescr(descriptorName);
				mElement.gaugeDescr = descriptorName;
	
				GeneralEvent generalEvent = new GeneralEvent(this);
				generalEvent.SetString("GENERAL_EVENT_SAVE_DESCRIPTOR");
				generalEvent.SetObject(mElement);
				mGeneralEventListener.onGeneralEvent(generalEvent);
			}
		}
		catch (Exception e)
		{
			
		}
		// Any failure, e.g. a missing getter or an index beyond the lists, is swallowed; the name
		// built so far, possibly empty, is returned.
		return descriptorName;
	}

	private String getLabel() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException 
	{
		// Example: channel "2" calls IniFile.adc2_type().
		int index = callIniFileFunction(String.format(Locale.US, "adc%s_type", mChannel));
		return mLabels.get(index);
	}

	private String getMeasurementSystem() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		int index = callIniFileFunction(String.format(Locale.US, "adc%s_ms", mChannel));
		return mMeasurementSystem.get(index);
	}

	private int callIniFileFunction(String symbolName) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Method method = IniFile.class.getMethod(symbolName);
		// The getter's Double is truncated to an int index, e.g. 3.0 gives 3, which is Exhaust
		// pressure in mLabels.
		return (int) ((Double) (method.invoke(null))).doubleValue();
	}
}
