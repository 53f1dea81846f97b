/*
 * Produces fake engine data from an AsyncTask until it is cancelled. It first publishes a
 * CONNECTED event. Each pass then builds ramping packets for channels 1 and 45, plus a random
 * channel-33 packet on every fifth pass. onProgressUpdate hands each event to the handler on the
 * UI thread. The handler is held weakly, so events are dropped once it has been collected.
 */
package hu.brarivan.display.android;

import android.os.AsyncTask;

import hu.brarivan.display.AimPacket;
import hu.brarivan.display.CommunicationEvent;
import hu.brarivan.display.CommunicationEventHandler;

import java.lang.ref.WeakReference;
import java.util.Random;

public class DemoModeTask extends AsyncTask<Void, CommunicationEvent, Void> {
	private WeakReference<CommunicationEventHandler> m_eventHandler;
	private boolean m_rpmInc = true;
	private boolean m_tpsInc = true;
	private int m_rpmValue;
	private int m_tpsValue;
	private byte m_counter;
	
	public DemoModeTask(CommunicationEventHandler eventHandler){
		m_eventHandler = new WeakReference<CommunicationEventHandler>(eventHandler);
		m_counter = 0;
	}
	
	@Override
	protected void onProgressUpdate(CommunicationEvent... values) {
		if (m_eventHandler.get() != null && values.length > 0)
			m_eventHandler.get().onHandleEvent(values[0]);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Connected, demo mod, packets create process:
		publishProgress(new CommunicationEvent(CommunicationEvent.Type.CONNECTED, null));
		
		while (!isCancelled()) {
			createPackets();
		}
		
		return null;
	}
	
	private void createPackets() {
		AimPacket rpmPacket = createRPMPacket();
		publishProgress(new CommunicationEvent(CommunicationEvent.Type.AIM_PACKET, rpmPacket));
		
		AimPacket tpsPacket = createTPSPacket();
		publishProgress(new CommunicationEvent(CommunicationEvent.Type.AIM_PACKET, tpsPacket));
		
		// m_counter is a byte, so it wraps from 127 to -128; multiples of 5 still match (e.g.
		// -125), but the step from 125 to -125 takes six passes.
		if (m_counter % 5 == 0) {
			AimPacket batPacket = createBatteryPacket();
			publishProgress(new CommunicationEvent(CommunicationEvent.Type.AIM_PACKET, batPacket));
		}
		
		// TODO: how to make it perfect without it?
		// Use wait() in thread for more efficient
		try {
			// Keeps the loop from spinning without pause; about one pass per millisecond.
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}
		
		++m_counter;
	}
	
	private AimPacket createRPMPacket(){
		if (m_rpmInc) {
			// Ramps by 15 between 0 and 8000: 7980+15 = 7995 exceeds 7985, so it is set to 8000
			// and turns; on the way down 20-15 = 5 is below 15, so it is set to 0.
			m_rpmValue += 15;
			if (m_rpmValue > 7985){
				m_rpmValue = 8000;
				m_rpmInc = false;
			}
		} else {
			m_rpmValue -= 15;
			if (m_rpmValue < 15){
				m_rpmValue = 0;
				m_rpmInc = true;
			}
		}
		AimPacket packet = AimPacket.createPacket(1, m_rpmValue);
		
		return packet;
	}
	
	private AimPacket createTPSPacket(){
		if (m_tpsInc) {
			// Steps by 1 between 0 and 1000, turning at each end.
			++m_tpsValue;
			if (m_tpsValue > 999){
				m_tpsValue = 1000;
				m_tpsInc = false;
			}
		} else {
			--m_tpsValue;
			if (m_tpsValue < 1){
				m_tpsValue = 0;
				m_tpsInc = true;
			}
		}
		AimPacket packet = AimPacket.createPacket(45, m_tpsValue);
		return packet;
	}
	
	private AimPacket createBatteryPacket(){
		Random r = new Random();
		// nextInt(50) gives 0..49, so the value lies in 1175..1224.
		int batteryValue = 1200 + r.nextInt(50) - 25;
		
		AimPacket p = AimPacket.createPacket(33, batteryValue);
		
		return p;
	}
	
}
