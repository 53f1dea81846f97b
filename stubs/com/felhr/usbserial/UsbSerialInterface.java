// Stand-in for the UsbSerial library (com.felhr.usbserial), which no reachable registry serves:
// a small replacement on Android's own USB API with only the members that the app calls.
package com.felhr.usbserial;

public interface UsbSerialInterface {
    // Values as CDC's SET_LINE_CODING carries them.
    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 0;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    boolean open();
    void close();
    void write(byte[] buffer);
    void read(UsbReadCallback callback);
    void setBaudRate(int baudRate);
    void setDataBits(int dataBits);
    void setStopBits(int stopBits);
    void setParity(int parity);
    void setFlowControl(int flowControl);

    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
