// Stand-in for the UsbSerial library (com.felhr.usbserial), which no reachable registry serves:
// a small replacement on Android's own USB API with only the members that the app calls.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CDCSerialDevice extends UsbSerialDevice {
    private static final int CDC_REQTYPE_HOST2DEVICE = 0x21;
    private static final int CDC_SET_LINE_CODING = 0x20;
    private static final int CDC_SET_CONTROL_LINE_STATE = 0x22;
    private static final int CDC_CONTROL_LINE_ON = 0x0003; // DTR and RTS
    private static final int TIMEOUT_MS = 100;

    private final UsbInterface dataInterface;
    private UsbInterface controlInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    // dwDTERate (little endian), bCharFormat, bParityType, bDataBits
    private final byte[] lineCoding = {0, 0x4B, 0, 0, 0, 0, 8};
    private volatile Thread readThread;

    public CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
        dataInterface = findDataInterface(device);
    }

    /** The CDC data interface, else the first interface with a bulk endpoint each way. */
    static UsbInterface findDataInterface(UsbDevice device) {
        UsbInterface found = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (bulkEndpoint(intf, UsbConstants.USB_DIR_IN) != null
                    && bulkEndpoint(intf, UsbConstants.USB_DIR_OUT) != null
                    && (found == null || intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA)) {
                found = intf;
            }
        }
        return found;
    }

    private static UsbEndpoint bulkEndpoint(UsbInterface intf, int direction) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }

    @Override
    public boolean open() {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlInterface = device.getInterface(i);
            }
        }
        if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
            return false;
        }
        if (!connection.claimInterface(dataInterface, true)) {
            return false;
        }
        inEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
        outEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
        sendLineCoding();
        controlRequest(CDC_SET_CONTROL_LINE_STATE, CDC_CONTROL_LINE_ON, null);
        return true;
    }

    @Override
    public void close() {
        readThread = null;
        controlRequest(CDC_SET_CONTROL_LINE_STATE, 0, null);
        connection.releaseInterface(dataInterface);
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
    }

    @Override
    public void write(byte[] buffer) {
        // Sends synchronously with a 100 ms timeout and ignores the transferred count, whereas
        // UsbSerial's write queues the data for its own write thread.
        connection.bulkTransfer(outEndpoint, buffer, buffer.length, TIMEOUT_MS);
    }

    /**
     * Starts a thread that queues one bulk IN request of the endpoint's packet size at a time and
     * hands each chunk it brings to the callback.
     */
    @Override
    public void read(final UsbReadCallback callback) {
        final UsbRequest request = new UsbRequest();
        request.initialize(connection, inEndpoint);
        Thread thread = new Thread("CDCSerialDevice read") {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize() > 0 ? inEndpoint.getMaxPacketSize() : 64);
                while (readThread == this) {
                    buffer.clear();
                    if (!request.queue(buffer) || connection.requestWait() != request) {
                        break;
                    }
                    if (buffer.position() > 0) {
                        callback.onReceivedData(Arrays.copyOf(buffer.array(), buffer.position()));
                    }
                }
                request.close();
            }
        };
        readThread = thread;
        thread.start();
    }

    @Override
    public void setBaudRate(int baudRate) {
        for (int i = 0; i < 4; i++) {
            lineCoding[i] = (byte) (baudRate >> (8 * i));
        }
        sendLineCoding();
    }

    @Override
    public void setDataBits(int dataBits) {
        lineCoding[6] = (byte) dataBits;
        sendLineCoding();
    }

    @Override
    public void setStopBits(int stopBits) {
        // Stores the argument directly as bCharFormat; UsbSerial's CDC device instead maps
        // STOP_BITS_1, STOP_BITS_15 and STOP_BITS_2 to the CDC values 0, 1 and 2.
        lineCoding[4] = (byte) stopBits;
        sendLineCoding();
    }

    @Override
    public void setParity(int parity) {
        lineCoding[5] = (byte) parity;
        sendLineCoding();
    }

    /** CDC ACM has no flow control of its own: only FLOW_CONTROL_OFF is served. */
    @Override
    public void setFlowControl(int flowControl) {
    }

    private void sendLineCoding() {
        controlRequest(CDC_SET_LINE_CODING, 0, lineCoding);
    }

    private void controlRequest(int request, int value, byte[] data) {
        int index = controlInterface != null ? controlInterface.getId() : 0;
        connection.controlTransfer(CDC_REQTYPE_HOST2DEVICE, request, value, index,
                data, data == null ? 0 : data.length, TIMEOUT_MS);
    }
}
