// Stand-in for the UsbSerial library (com.felhr.usbserial), which no reachable registry serves:
// a small replacement on Android's own USB API with only the members that the app calls.
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public abstract class UsbSerialDevice implements UsbSerialInterface {
    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /**
     * Every device is driven as a CDC ACM port; null when there is no connection or the device
     * has no interface with a bulk endpoint each way.
     */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null || CDCSerialDevice.findDataInterface(device) == null) {
            return null;
        }
        return new CDCSerialDevice(device, connection);
    }
}
