/*
 * Builds an EEPROM write request from an offset and a data value, adding them and the request's
 * type code as request data before the base class builds the buffer.
 */
package hu.brarivan.display.protocols.triggerframe;

public class EEPROM_WriteRequest extends TriggerFrameRequest {

    private int mOffset;
    private int mData;

    public EEPROM_WriteRequest(int offset, int data) {
        super(TriggerFrame.Type.EEPROM_WRITE_REQUEST);

        this.mOffset = offset;
        this.mData = data;
    }

    @Override
    void createBuffer()
    {
        // The offset is sent raised by 12, so offset 0 goes out as 12 and offset 5 as 17.
        addRequestData(mOffset+12);
        addRequestData(mData);
        addRequestData(type.getCode());

        super.createBuffer();
    }
}
