/*
 * Feeds sensor samples into the library's ellipsoid fit and turns the result into a calibration
 * command. Calls must go in order: start, then original for each frame, then stop; message() packs
 * whatever stop last stored, which is all zeros before the first stop.
 */
package com.health.remode.ict;

import com.alnenor.gaitboter.DataProcess;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;

public class Calibrate {
    private short[] calib = new short[3];
    private boolean startCalib;

    void start() {
        // Start calibration
        DataProcess.init_ellipsoid_fit();
        startCalib = true;
    }

    String stop() {
        // Show calibration result
        startCalib = false;
        FloatPointer jdata = DataProcess.ellipsoid_fit_result();
        // Only the first three floats are read, each rounded to the nearest short.
        jdata.position(0).limit(24);
        java.nio.ByteBuffer buffer = jdata.asByteBuffer();
        for (int i = 0; i < 3; ++i)
            calib[i] = (short) Math.round(buffer.getFloat());
        return calib[0] + " " + calib[1] + " " + calib[2];
    }

    byte[] message() {
        byte[] message = new byte[11];
        // 9 is the count of bytes after the two header bytes, so this 11-byte frame passes the
        // message[0] + 2 length check applied to received frames.
        message[0] = 9;
        message[1] = 0x30;
        message[2] = 0x41;
        message[3] = 6;

        java.nio.ByteBuffer d = java.nio.ByteBuffer.wrap(message);
        d.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        d.position(4);
        // Three little-endian shorts fill bytes 4–9; e.g. 100 becomes 0x64 0x00.
        d.putShort(calib[0]).putShort(calib[1]).putShort(calib[2]);
        // checksum over the first ten bytes
        for (int i = 0; i < 10; ++i)
            message[10] += message[i];
        // The checksum byte wraps modulo 256, since each addition is narrowed back to a byte.
        return message;
    }

    public void original(byte[] message) {
        // Frames that arrive outside start/stop are ignored.
        if (startCalib == false)
            return;
        // Uses bytes 15–20; a frame shorter than 21 bytes makes wrap throw
        // IndexOutOfBoundsException.
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(message, 15, 6);
        DataProcess.update_ellipsoid_fit(new BytePointer(buffer));
    }
}
