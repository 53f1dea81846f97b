/*
 * AsyncTask that produces a fake live feed. The background loop reports a CONNECTED event first,
 * then repeatedly builds an RPM and a TPS packet, plus a battery packet on every fifth round, and
 * publishes each as an AIM_PACKET event until cancelled. onProgressUpdate runs on the UI thread
 * and passes events to a weakly held handler, dropping them once it is gone.
 */
package hu.brarivan.display;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Random;

public class DemoModeTask extends AsyncTask<Void, CommunicationEvent, Void> {

	private boolean m_rpmInc;
	private boolean m_tpsInc;
	private int m_rpmValue;
	private int m_tpsValue;
	private byte m_counter;
	private WeakReference<CommunicationEventHandler> m_eventHandler;
	
	public DemoModeTask(CommunicationEventHandler e) {
		m_rpmInc = true;
		m_tpsInc = true;
		m_eventHandler = new WeakReference<CommunicationEventHandler>(e);
        m_counter = 0;
	}

	@Override 
	protected void onProgressUpdate(CommunicationEvent... values) { 
		if (m_eventHandler.get() != null && values.length > 0)
			m_eventHandler.get().onHandleEvent(values[0]);
	}	
	
	@Override
	protected Void doInBackground(Void... params) {
		publishProgress(new CommunicationEvent(CommunicationEvent.Type.CONNECTED, null));
		while (!isCancelled())
		{
			createPackets();
		}
		return null;
	}
    
    private void createPackets()
    {
		AimPacket packet = createRPMPacket();
		publishProgress(new CommunicationEvent(CommunicationEvent.Type.AIM_PACKET, packet));
		packet = createTPSPacket();
		publishProgress(new CommunicationEvent(CommunicationEvent.Type.AIM_PACKET, packet));
		// m_counter is a byte, so after 127 it wraps to -128. Java's % keeps the sign, so -125
		// still matches, but the gap across the wrap is six rounds.
		if (m_counter % 5 == 0)
		{
			packet = createBatteryPacket();
			publishProgress(new CommunicationEvent(CommunicationEvent.Type.AIM_PACKET, packet));
		}
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
        m_counter++;
    }
    
   	private AimPacket createRPMPacket()
	{
		if (m_rpmInc)
		{
			m_rpmValue += 15;
			// Sweeps 0 to 8000 in steps of 15: 7980 + 15 = 7995 exceeds 7985 and is set to 8000,
			// and going down, 20 - 15 = 5 is below 15 and is set to 0.
			if (m_rpmValue > 7985)
			{
				m_rpmValue = 8000;
				m_rpmInc = false;
			}
		}
		else
		{
			m_rpmValue -= 15;
			if (m_rpmValue < 15)
			{
				m_rpmValue = 0;
				m_rpmInc = true;
			}
		}
		return AimPacket.createPacket(1, m_rpmValue);
	}
	
	private AimPacket createTPSPacket()
	{
		if (m_tpsInc)
		{
			m_tpsValue += 1;
			if (m_tpsValue > 999)
			{
				m_tpsValue = 1000;
				m_tpsInc = false;
			}
		}
		else
		{
			m_tpsValue -= 1;
			if (m_tpsValue < 1)
			{
				m_tpsValue = 0;
				m_tpsInc = true;
			}
		}
		return AimPacket.createPacket(45, m_tpsValue);
	}

	private AimPacket createBatteryPacket()
	{
		int p = new Random().nextInt(50);
		// Gives values from 1175 to 1224 around 1200.
		int batteryValue = 1200 + (p-25);
		return AimPacket.createPacket(33, batteryValue);
	}
}
