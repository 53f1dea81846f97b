/*
 * Picks the request subclass for a type; any type not listed falls back to ReadRealtimeRequest,
 * whose payload is just that type's code.
 */
package hu.brarivan.display.protocols.triggerframe;

public class TriggerFrameRequestFactory {
	
	public TriggerFrameRequest create(TriggerFrame.Type type) {
		TriggerFrameRequest trFrameRequest;
		switch (type) {
		case REALTIME_REQEST:
			trFrameRequest = new ReadRealtimeRequest(type);
			break;
		// ECUDetailsRequest, SRAMReadRequest and EEPROM_ReadRequest come back without a built
		// buffer; the caller must finish them before writing.
		case ECU_DETAILS_REQEST:
			trFrameRequest = new ECUDetailsRequest(type);
			break;
		case PAGE_LEN_REQUEST:
			trFrameRequest = new PagesLenRequest(type);
			break;
		case SRAM_REQUEST:
			trFrameRequest = new SRAMReadRequest(type);
			break;
		case EEPROM_READ_REQUEST:
			trFrameRequest = new EEPROM_ReadRequest(type);
			break;
		default:
			trFrameRequest = new ReadRealtimeRequest(type);
		}
		return trFrameRequest;
	}
}
