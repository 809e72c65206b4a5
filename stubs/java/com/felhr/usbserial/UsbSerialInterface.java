// Stands in for felHR85 UsbSerial's UsbSerialInterface (the calls and constants the app uses, with the library's values).
package com.felhr.usbserial;

public interface UsbSerialInterface {
    int DATA_BITS_8 = 8;
    int PARITY_ODD = 1;
    int FLOW_CONTROL_OFF = 0;

    boolean open();

    void write(byte[] buffer);

    int read(UsbReadCallback callback);

    void close();

    void setBaudRate(int baudRate);

    void setDataBits(int dataBits);

    void setParity(int parity);

    void setFlowControl(int flowControl);

    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
