/*
 * Records one sensor's raw gait stream into a binary .dat file for each session. Info bytes passed
 * to onInfoData before onStart are appended to a 128-byte header, and onStart writes that header
 * at the start of the file only when some info was added. onGaitData and sendCommand then append
 * to the same buffered stream until onSessionClosed closes it. A failed sample write closes the
 * session, so later samples are dropped until the next onStart opens a new file.
 */
package com.alnenor.gaitboter;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class DataFileRecorder extends GaitCallback {
    /**
     * Indexed by the device id to build the file name, so the id must fall within these 21
     * entries.
     */
    private static final String[] fileSuffixes = new String[]{ "_l_yard", "_r_yard",
            "_l_calf", "_r_calf", "_l_thigh", "_r_thigh", "_hip", "_l_pelvis", "_r_pelvis",
            "_head", "_l_hand", "_r_hand", "_l_forearm", "_r_forearm",
            "_l_upperarm", "_r_upperarm", "_l_shoulder", "_r_shoulder",
            "_thorax", "_trunk", "_waist"
    };

    /**
     * Lowest byte first; for example 258 becomes 0x02, 0x01, 0x00, 0x00.
     */
    private static byte[] intToLittleEndianBytes(int number) {
        return new byte[]{
                (byte) (number & 0xff),
                (byte) (number >> 8 & 0xff),
                (byte) (number >> 16 & 0xff),
                (byte) (number >> 24 & 0xff)
        };
    }

    private BufferedOutputStream outputStream;
    private String startTime;
    private final String dataDirectory;
    private final byte[] headerBuffer = new byte[128];
    /**
     * Offset where the next info bytes go; the bytes before it are left for the marker byte, type
     * byte, 8-byte timestamp and address that onStart writes. It only grows, so info gathered
     * earlier carries into later sessions.
     */
    private int headerLength = 22;

    DataFileRecorder(String address, byte[] mac, int id, int experimentId, String directory) {
        super(address, mac, id, experimentId);
        dataDirectory = directory;
    }

    @Override
    void onGaitData(byte[] data, byte stateCode, int time) {
        if (outputStream != null) {
            try {
                outputStream.write(stateCode);
                // stateCode is a signed byte, so zero and negative codes write no timestamp, and
                // the record is then the code byte followed directly by data.
                if(stateCode >= 1) outputStream.write(intToLittleEndianBytes(time));
                outputStream.write(data);
            } catch (IOException e) {
                // After a write failure, the file is closed and the rest of the session's samples
                // are skipped.
                onSessionClosed();
            }
        }
    }

    @Override
    void onStart(long ts) {
        // Set before the directory check so getName still returns the session time when no file is
        // recorded.
        startTime = String.valueOf(ts);
        if (dataDirectory == null) return;
        File file = new File(dataDirectory + "/footOriginalData/" + ts + fileSuffixes[id] + ".dat");
        // mkdirs returns false when the folder already exists, so the log line only marks a real
        // creation.
        if (!file.exists() && file.getParentFile().mkdirs()) {
            Log.i("mkdirs", "make dir /footOriginalData/");
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file), 4096);
            // the header is only written once info data has been added to it
            if (headerLength > 22) {
                ByteBuffer.wrap(headerBuffer).order(ByteOrder.BIG_ENDIAN).put((byte)0xFF)
                        .put((byte)2).putLong(ts)
                        .put(address.replace(":", "").getBytes());
                // The whole 128-byte buffer is written, including the zero bytes past
                // headerLength, so the header always has a fixed size.
                outputStream.write(headerBuffer);
            }
        } catch (IOException e) {
            Log.e("mkdirs", "failed to open file " + ts);
        }
    }

    @Override
    void onSessionClosed() {
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                Log.i("尝试关闭文件 " + this.address, "  失败");
            }
            // With the stream nulled, every write method does nothing until onStart opens a new
            // file.
            this.outputStream = null;
        }
    }

    @Override
    void sendCommand(byte[] command) {
        if (outputStream != null) {
            try {
                // Command bytes go into the data file between sample records, with no framing.
                outputStream.write(command);
            } catch (IOException e) {
                Log.e("Long", "failed to write hard info");
            }
        }
    }

    @Override
    void onInfoData(byte[] info) {
        // Info that would overflow the 128-byte header is dropped whole; with 120 bytes used, a
        // 9-byte info is rejected while an 8-byte one fits.
        if (info.length + headerLength > headerBuffer.length) return;
        System.arraycopy(info, 0, headerBuffer, headerLength, info.length);
        headerLength += info.length;
    }

    public String getName() {
        return startTime;
    }
}
