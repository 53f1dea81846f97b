/*
 * Receives GeneralEvent objects and reads whichever slots the sender filled.
 */
package hu.brarivan.display;

import java.util.EventListener;

public interface GeneralEventListener extends EventListener
{
	public void onGeneralEvent(GeneralEvent e);
}
