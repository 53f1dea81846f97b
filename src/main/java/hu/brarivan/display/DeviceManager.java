/*
 * Tracks the selected device and protocol types, starting from SettingsManager, and remembers each
 * one's value before the last set so callers can tell whether a setting changed. getAssetsPath
 * joins the two types' directory names into a relative asset path.
 */
package hu.brarivan.display;

import hu.brarivan.display.android.SettingsManager;
import hu.brarivan.utils.VemsDeviceType;
import hu.brarivan.utils.VemsProtocolType;

public class DeviceManager
{
	private VemsDeviceType mDeviceType = VemsDeviceType.AIM;
	private VemsProtocolType mProtocolType = VemsProtocolType.AIM;

	private VemsDeviceType mPreviousDeviceType = VemsDeviceType.AIM;
	private VemsProtocolType mPreviousProtocolType = VemsProtocolType.AIM;

	public DeviceManager()
	{
		mDeviceType = SettingsManager.getDeviceType();
		mPreviousDeviceType = mDeviceType;
		mProtocolType = SettingsManager.getProtocolType();
		mPreviousProtocolType = mProtocolType;
	}

	public boolean isSettingsChanged()
	{
		return isDeviceChanged() || isProtocolChanged();
	}

	public boolean isDeviceChanged()
	{
		return mDeviceType != mPreviousDeviceType;
	}

	public boolean isProtocolChanged()
	{
		return mProtocolType != mPreviousProtocolType;
	}

	public void setDeviceType(VemsDeviceType deviceType)
	{
		// Only the latest set counts: setting the value already held makes isDeviceChanged false
		// again, even after an earlier real change.
		mPreviousDeviceType = mDeviceType;
		mDeviceType = deviceType;
	}

	public void setProtocolType(VemsProtocolType protocolType)
	{
		// Same rule as setDeviceType: only the latest set decides isProtocolChanged.
		mPreviousProtocolType = mProtocolType;
		mProtocolType = protocolType;
	}

	public VemsDeviceType getDeviceType()
	{
		return mDeviceType;
	}

	public VemsProtocolType getProtocolType()
	{
		return mProtocolType;
	}

	public String getAssetsPath()
	{
		// Device directory first, then protocol directory, each followed by a slash, e.g. d and p
		// give "d/p/".
		return mDeviceType.getDirName() + "/" + mProtocolType.getDirName() + "/";
	}
}
