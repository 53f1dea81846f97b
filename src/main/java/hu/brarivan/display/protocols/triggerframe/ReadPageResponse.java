/*
 * Keeps a copy of a response frame's data minus its last three values, the last being the type
 * code TriggerFrame reads; the data needs at least three values.
 */
package hu.brarivan.display.protocols.triggerframe;

import java.util.ArrayList;

public class ReadPageResponse extends TriggerFrameResponse {
	private ArrayList<Integer> mPageData;
	
	public ReadPageResponse(TriggerFrame trFrame) {
		super(trFrame);
		mPageData = new ArrayList<Integer>(trFrame.getData());
		mPageData.remove(mPageData.size() - 1);
		mPageData.remove(mPageData.size() - 1);
		mPageData.remove(mPageData.size() - 1);
	}
	
	public ArrayList<Integer> getPageData() {
		return mPageData;
	}
}
