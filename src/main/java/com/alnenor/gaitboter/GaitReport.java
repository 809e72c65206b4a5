/*
 * Serializes per-step gait data read from DataProcess for this device's id into JSON-shaped
 * strings, with each field's value written as a quoted text of floats. Most getters first call a
 * reset function that returns the step count, then pull step offsets until Integer.MIN_VALUE,
 * writing each step's float arrays separated by "|" and the offsets separated by commas, and
 * finally append the combined "unite" arrays. getStepSpace instead reads one length-prefixed
 * record block. All getters clear and refill the same three builders, so calls on one instance
 * must not overlap.
 */
package com.alnenor.gaitboter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;

public abstract class GaitReport extends BleCallback {

    /**
     * Holds the result being built; toString() copies it before the next call clears it.
     */
    private final StringBuilder out = new StringBuilder();
    /**
     * Collects comma-terminated step offsets; getStepSpace reuses it for the height section.
     */
    private final StringBuilder offsets = new StringBuilder();
    /**
     * Collects the raw pressure arrays for the "origin" field, filled only by getStepPressures.
     */
    private final StringBuilder origins = new StringBuilder();

    public GaitReport(String address, byte[] mac, int channel, int experimentId, String dataName) {
        super(address, mac, channel, experimentId, dataName);
    }

    /**
     * Uses experiment id 0.
     */
    public GaitReport(String address, byte[] mac, int channel, String dataName) {
        this(address, mac, channel, 0, dataName);
    }

    // Length-prefixed float array; Integer.MIN_VALUE means "length << 3" values
    private static void appendFloats(BytePointer buffer, int count, StringBuilder out) {
        if (buffer != null) {
            int len = buffer.capacity(4).asBuffer().getInt();
            if (count == Integer.MIN_VALUE)
                count = len << 3;
            else if (len <= count)
                count = len;
            if (count > 0) {
                // Widens the view to the prefix plus count floats, then skips the prefix; the cast
                // to Buffer keeps position(int) linkable on Java 8 runtimes.
                ByteBuffer byteBuffer = buffer.capacity(4 * count + 4).asBuffer();
                ((Buffer) byteBuffer).position(4);
                for (; ; ) {
                    out.append(byteBuffer.getFloat());
                    out.append(",");
                    if (--count <= 0)
                        break;
                }
                out.setLength(out.length() - 1);
            }
        }
        out.append("|");
    }

    /**
     * Takes len floats with no length prefix; a null pointer or len of zero or less adds only "|".
     */
    private static void appendFloats(FloatPointer buffer, int len, StringBuilder out) {
        if (buffer != null) {
            if (len > 0) {
                FloatBuffer floatBuffer = buffer.capacity(len).asBuffer();
                for (; ; ) {
                    out.append(floatBuffer.get());
                    out.append(",");
                    if (--len <= 0)
                        break;
                }
                out.setLength(out.length() - 1);
            }
        }
        out.append("|");
    }

    /**
     * Needs both builders to end in a separator: it drops the final "|" of the last step's data
     * and the trailing comma of offsets, e.g. "0,12," becomes "0,12".
     */
    private void appendOffsetSection() {
        out.setLength(out.length() - 1);
        out.append("\",\"offset\":\"");
        offsets.setLength(offsets.length() - 1);
        out.append(offsets);
    }

    //踝关节角度
    public String getStepAnkles() {
        out.setLength(0);
        offsets.setLength(0);
        // Resets the limb step cursor; get_next_ankle advances it and the per-step getters read
        // the current step.
        int stepCount = DataProcess.reset_steps_limbs(id);
        out.append("{\"length\":").append(stepCount).append(",\"ankles\":\"");
        int offset;
        while ((offset = DataProcess.get_next_ankle(id)) != Integer.MIN_VALUE) {
            offsets.append(offset).append(",");
            // Integer.MAX_VALUE lets the length prefix alone decide how many floats are read.
            appendFloats(DataProcess.get_ankle_dorsiflexion(id), Integer.MAX_VALUE, out);
            appendFloats(DataProcess.get_ankle_inversion(id), Integer.MAX_VALUE, out);
        }
        // out already holds the header, so offsets decides: with no steps the result stays
        // {"length":N,"ankles":""}.
        if (out.length() > 0 && offsets.length() > 0) {
            appendOffsetSection();
            out.append("\",\"unite\":\"");
            appendFloats(DataProcess.get_unite_ankle_x(id), stepCount, out);
            appendFloats(DataProcess.get_unite_ankle_x_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_ankle_y(id), stepCount, out);
            appendFloats(DataProcess.get_unite_ankle_y_std(id), stepCount, out);
            // Removes the "|" left by the last unite array.
            out.setLength(out.length() - 1);
        }
        out.append("\"}");
        return out.toString();
    }

    //髋关节角度
    public String getStepHips() {
        out.setLength(0);
        offsets.setLength(0);
        int stepCount = DataProcess.reset_steps_limbs(id);
        out.append("{\"length\":").append(stepCount).append(",\"hips\":\"");
        int offset;
        while ((offset = DataProcess.get_next_hip(id)) != Integer.MIN_VALUE) {
            offsets.append(offset).append(",");
            appendFloats(DataProcess.get_hip_flexion(id), Integer.MAX_VALUE, out);
            appendFloats(DataProcess.get_hip_abduction(id), Integer.MAX_VALUE, out);
            appendFloats(DataProcess.get_hip_rotation(id), Integer.MAX_VALUE, out);
        }
        if (out.length() > 0 && offsets.length() > 0) {
            appendOffsetSection();
            out.append("\",\"unite\":\"");
            appendFloats(DataProcess.get_unite_hip_x(id), stepCount, out);
            appendFloats(DataProcess.get_unite_hip_x_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_hip_y(id), stepCount, out);
            appendFloats(DataProcess.get_unite_hip_y_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_hip_z(id), stepCount, out);
            appendFloats(DataProcess.get_unite_hip_z_std(id), stepCount, out);
            out.setLength(out.length() - 1);
        }
        out.append("\"}");
        return out.toString();
    }

    //膝关节角度
    public String getStepKnees() {
        out.setLength(0);
        offsets.setLength(0);
        int stepCount = DataProcess.reset_steps_limbs(id);
        out.append("{\"length\":").append(stepCount).append(",\"knees\":\"");
        int offset;
        while ((offset = DataProcess.get_next_knee(id)) != Integer.MIN_VALUE) {
            offsets.append(offset).append(",");
            appendFloats(DataProcess.get_knee_flexion(id), Integer.MAX_VALUE, out);
            appendFloats(DataProcess.get_knee_abduction(id), Integer.MAX_VALUE, out);
            appendFloats(DataProcess.get_knee_rotation(id), Integer.MAX_VALUE, out);
        }
        if (out.length() > 0 && offsets.length() > 0) {
            appendOffsetSection();
            out.append("\",\"unite\":\"");
            appendFloats(DataProcess.get_unite_knee_x(id), stepCount, out);
            appendFloats(DataProcess.get_unite_knee_x_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_knee_y(id), stepCount, out);
            appendFloats(DataProcess.get_unite_knee_y_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_knee_z(id), stepCount, out);
            appendFloats(DataProcess.get_unite_knee_z_std(id), stepCount, out);
            out.setLength(out.length() - 1);
        }
        out.append("\"}");
        return out.toString();
    }

    //步态足压
    public String getStepPressures() {
        out.setLength(0);
        offsets.setLength(0);
        origins.setLength(0);
        int stepCount = DataProcess.reset_steps_pressures(id);
        out.append("{\"length\":").append(stepCount).append(",\"pressures\":\"");
        int offset;
        while ((offset = DataProcess.get_next_pressure(id)) != Integer.MIN_VALUE) {
            offsets.append(offset).append(",");
            // Raw pressure data goes to origins, not out, with Integer.MIN_VALUE so eight floats
            // are read per counted element.
            appendFloats(DataProcess.get_next_prs(id), Integer.MIN_VALUE, origins);
            // Caps the step's arrays at stepCount - offset floats; offset 90 with stepCount 100
            // keeps at most 10.
            appendFloats(DataProcess.get_next_heel(id), stepCount - offset, out);
            appendFloats(DataProcess.get_next_mid(id), stepCount - offset, out);
            appendFloats(DataProcess.get_next_toe(id), stepCount - offset, out);
        }
        if (out.length() > 0 && offsets.length() > 0) {
            appendOffsetSection();
            out.append("\",\"unite\":\"");
            appendFloats(DataProcess.get_unite_pressure_heel(id), stepCount, out);
            appendFloats(DataProcess.get_unite_pressure_heel_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_pressure_mid(id), stepCount, out);
            appendFloats(DataProcess.get_unite_pressure_mid_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_pressure_toe(id), stepCount, out);
            appendFloats(DataProcess.get_unite_pressure_toe_std(id), stepCount, out);
            out.setLength(out.length() - 1);
            out.append("\",\"heat\":\"");
            // Reads a fixed 668 values, each scaled by 100 and truncated to an int, e.g. 0.1234
            // becomes 12.
            FloatPointer floats = DataProcess.get_unite_heat(id);
            for (int i = 0; i < 668; i++) {
                out.append((int) (floats.get(i) * 100)).append(",");
            }
            out.setLength(out.length() - 1);
            out.append("\",\"origin\":\"");
            // Drops the trailing "|" from the last origin block before it is appended.
            origins.setLength(origins.length() - 1);
            out.append(origins);
        }
        out.append("\"}");
        return out.toString();
    }

    //步态旋转
    public String getStepRotates() {
        out.setLength(0);
        offsets.setLength(0);
        int stepCount = DataProcess.reset_steps_kinematics(id);
        out.append("{\"length\":").append(stepCount).append(",\"rotates\":\"");
        int offset;
        while ((offset = DataProcess.get_next_kinematic(id)) != Integer.MIN_VALUE) {
            offsets.append(offset).append(",");
            appendFloats(DataProcess.get_rotate_x(id), stepCount - offset, out);
            appendFloats(DataProcess.get_rotate_y(id), stepCount - offset, out);
            appendFloats(DataProcess.get_rotate_z(id), stepCount - offset, out);
        }
        if (out.length() > 0 && offsets.length() > 0) {
            appendOffsetSection();
            out.append("\",\"unite\":\"");
            appendFloats(DataProcess.get_unite_rotate_x(id), stepCount, out);
            appendFloats(DataProcess.get_unite_rotate_x_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_rotate_y(id), stepCount, out);
            appendFloats(DataProcess.get_unite_rotate_y_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_rotate_z(id), stepCount, out);
            appendFloats(DataProcess.get_unite_rotate_z_std(id), stepCount, out);
            out.setLength(out.length() - 1);
        }
        out.append("\"}");
        return out.toString();
    }

    //跨距、高度
    public String getStepSpace() {
        out.setLength(0);
        BytePointer buffer = DataProcess.get_diagnose_space(id);
        if (buffer != null) {
            int len = buffer.capacity(4).asBuffer().getInt();
            if (len > 0) {
                ByteBuffer byteBuffer = buffer.capacity(len * 6 * 4 + 4).asBuffer();
                ((Buffer) byteBuffer).position(4);
                out.append("{\"stride\":\"");
                offsets.setLength(0);
                offsets.append("\",\"height\":\"");
                int index = 0;
                // Stride is each record's first float, height its sixth: for index 0, stride is
                // read at byte 4, then position 24 is 4 + 5 * 4, the sixth float; reading it
                // leaves position 28, the next record's first float.
                do {
                    out.append(byteBuffer.getFloat()).append(",");
                    ((Buffer) byteBuffer).position(6 * 4 * ++index);
                    offsets.append(byteBuffer.getFloat()).append(",");
                } while (index < len);
                // Both builders hold a trailing comma here; both are trimmed before offsets, with
                // its "height" key, is appended.
                if (out.length() > 0 && offsets.length() > 0) {
                    out.setLength(out.length() - 1);
                    offsets.setLength(offsets.length() - 1);
                    out.append(offsets).append("\"}");
                }
            }
        }
        return out.toString();
    }

    //步态间距
    public String getStepSpaces() {
        out.setLength(0);
        offsets.setLength(0);
        int stepCount = DataProcess.reset_steps_kinematics(id);
        out.append("{\"length\":").append(stepCount).append(",\"spaces\":\"");
        int offset;
        while ((offset = DataProcess.get_next_kinematic(id)) != Integer.MIN_VALUE) {
            offsets.append(offset).append(",");
            appendFloats(DataProcess.get_space_x(id), stepCount - offset, out);
            appendFloats(DataProcess.get_space_y(id), stepCount - offset, out);
            appendFloats(DataProcess.get_space_z(id), stepCount - offset, out);
        }
        if (out.length() > 0 && offsets.length() > 0) {
            appendOffsetSection();
            out.append("\",\"unite\":\"");
            appendFloats(DataProcess.get_unite_space_x(id), stepCount, out);
            appendFloats(DataProcess.get_unite_space_x_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_space_y(id), stepCount, out);
            appendFloats(DataProcess.get_unite_space_y_std(id), stepCount, out);
            appendFloats(DataProcess.get_unite_space_z(id), stepCount, out);
            appendFloats(DataProcess.get_unite_space_z_std(id), stepCount, out);
            out.setLength(out.length() - 1);
        }
        out.append("\"}");
        return out.toString();
    }

}
