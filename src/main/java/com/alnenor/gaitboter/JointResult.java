/*
 * Wraps the DataProcess skeleton, joint-angle and sole readings in Java arrays. Length-prefixed
 * native float blocks are copied element by element into new float arrays. A null native result
 * yields null.
 */
package com.alnenor.gaitboter;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;

/**
 * 封装了{@link DataProcess}所提供的骨骼接口方法
 */
public final class JointResult {

    /**
     * Reads a 4-byte count followed by count floats. It returns null when the pointer is null or
     * the count is zero or negative.
     */
    private static float[] readFloatArray(final BytePointer data) {
        if (data == null) {
            return null;
        }
        int count = data.capacity(4).asBuffer().getInt();
        if (count <= 0) {
            return null;
        }
        float[] buf = new float[count];
        // Widens the view to cover the count plus count × 4 bytes, then skips the 4 count bytes
        // before reading the floats.
        ByteBuffer view = data.capacity(4 + 4 * count).asBuffer();
        ((Buffer) view).position(4);
        for (int i = 0; i < count; i++) {
            buf[i] = view.getFloat();
        }
        return buf;
    }

    /**
     * 获取关节角度
     *
     * @return float数组，无数据时为null
     */
    public static float[] getJointAngle() {
        return readFloatArray(DataProcess.get_joint_angle());
    }

    /**
     * 获取骨骼分析的结果
     *
     * @return 算法返回的结果
     */
    public static int getSkeletonResult(final ZkhcBle<?> bluetooth, final int flag, final int gender) {
        return DataProcess.get_skeleton_report(flag, gender);
    }

    /**
     * 获取脚下体温分布
     *
     * @return 大小为660的int数组，各值由原始数据四舍五入得到；无数据时为null
     */
    public static int[] getSoleHeat() {
        FloatPointer df = DataProcess.get_sole_heat();
        if (df == null) {
            return null;
        }
        // The size is fixed at 660 values, whatever the length of the native buffer.
        int[] sole_heat = new int[660];
        for (int i = 0; i < 660; i++) {
            // Math.round on a float rounds halves upward, so 36.5 becomes 37 and -0.5 becomes 0.
            sole_heat[i] = Math.round(df.get(i));
        }
        return sole_heat;
    }

    /**
     * 获取与脚下感受器的有效信号点相应的压力值
     *
     * @return float数组，无数据时为null
     */
    public static float[] getSolePressure() {
        return readFloatArray(DataProcess.get_sole_pressure());
    }
}
