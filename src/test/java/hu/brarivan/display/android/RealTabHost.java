package hu.brarivan.display.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ShadowTabHost looks for the TabWidget only in an Activity's content, so in a
 * Dialog getTabWidget() is null, and its TabSpec shadow keeps the tab's content to itself. With
 * these two shadows TabHost and TabSpec run their own code, as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}
}
