/*
 * Builds JSON strings from the results that DataProcess computes for static balance analysis and
 * dynamic gait analysis, and exposes the integer result calls that run those analyses. Each report
 * method reads a native JavaCPP pointer by fixed index or offset and places the values under fixed
 * keys. Float arrays from get_balance_data are decoded by appendFloatArray into comma-joined text
 * held in a JSON string. getBalanceResult and getGaitResult first require both foot devices and
 * their pointers, and return -1 without calling DataProcess otherwise. getGaitResult passes every
 * device pointer to handle_fake_data before it requests the step result.
 */
package com.alnenor.gaitboter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.IntPointer;

/**
 * 封装了{@link DataProcess}所提供的算法接口方法以获取不同分析类型的步态报告JSON字符串
 */
public final class GaitResult {

    /**
     * Writes six sensor series read from get_balance_data at parts+3 to parts+8 as JSON string
     * values, and closes the object with "}. The caller must already have written the opening
     * {"heel":" text. The key order is heel +3, toe +6, left_heel +4, right_heel +5, left_toe +7,
     * right_toe +8.
     */
    private static void appendBalanceSensors(StringBuilder sb, int parts) {
        appendFloatArray(DataProcess.get_balance_data(parts + 3), sb); // heel
        sb.append("\",\"toe\":\"");
        appendFloatArray(DataProcess.get_balance_data(parts + 6), sb); // toe
        sb.append("\",\"left_heel\":\"");
        appendFloatArray(DataProcess.get_balance_data(parts + 4), sb); // left_heel
        sb.append("\",\"right_heel\":\"");
        appendFloatArray(DataProcess.get_balance_data(parts + 5), sb); // r_heel
        sb.append("\",\"left_toe\":\"");
        appendFloatArray(DataProcess.get_balance_data(parts + 7), sb); // l_toe
        sb.append("\",\"right_toe\":\"");
        appendFloatArray(DataProcess.get_balance_data(parts + 8), sb); // r_toe
        sb.append("\"}");
    }

    /**
     * The block holds a 4-byte int count followed by that many 4-byte floats. A null block adds
     * nothing, so the JSON value becomes an empty string.
     */
    private static void appendFloatArray(final BytePointer data, final StringBuilder sb) {
        if (data != null) { // data[0] = count;
            // The pointer's capacity is narrowed to the 4 count bytes so that asBuffer can read
            // the count before the length of the float data is known.
            int count = data.capacity(4).asBuffer().getInt();
            // The view is widened to cover the count and every float. For example, count 3 gives 4
            // + 12 = 16 bytes, and the position then skips the count.
            ByteBuffer buf = data.capacity(4 + 4 * count).asBuffer();
            ((Buffer) buf).position(4);
            // The do-while appends at least one value before it checks the count, and puts a comma
            // after each value.
            do sb.append(buf.getFloat()).append(',');
            while (--count > 0);
            // Drops the comma after the last value, so three floats a, b and c become "a,b,c".
            sb.setLength(sb.length() - 1);
        }
    }

    /**
     * 获取静态平衡分析中各项算法计算的结果
     *
     * @return 包含各项算法计算结果的JSONString
     */
    public static String getBalanceForm() {
        FloatPointer info = DataProcess.get_balance_form();
        // Keys are emitted in a fixed order that differs from the index order. For example, 体重分布
        // is index 1 and 稳定性指数 is index 0, and both come after the zone fields at 16 to 21. The
        // last index read is 32.
        return "{\"F1\":" + info.get(2) + ",\"F2\":" + info.get(3) + ",\"F3\":" + info.get(4) + ",\"F4\":" + info.get(5) +
                ",\"F5\":" + info.get(6) + ",\"F6\":" + info.get(7) + ",\"F7\":" + info.get(8) + ",\"F8\":" + info.get(9) +
                ",\"区域A%\":" + info.get(16) + ",\"区域B%\":" + info.get(17) + ",\"区域C%\":" + info.get(18) +
                ",\"区域D%\":" + info.get(19) + ",\"左侧\":" + info.get(20) + ",\"足跟\":" + info.get(21) +

                ",\"体重分布\":" + info.get(1) + ",\"稳定性指数\":" + info.get(0) + ",\"AB同步性\":" + info.get(10) +
                ",\"CD同步性\":" + info.get(11) + ",\"AC同步性\":" + info.get(12) + ",\"BD同步性\":" + info.get(13) +
                ",\"AD同步性\":" + info.get(14) + ",\"BC同步性\":" + info.get(15) + ",\"轨迹长度\":" + info.get(28) +
                ",\"外周面积\":" + info.get(29) + ",\"单位面积轨迹长\":" + info.get(30) + ",\"x轴中心偏移\":" + info.get(31) +
                ",\"y轴中心偏移\":" + info.get(32) + '}';
    }

    /**
     * 获取静态平衡分析中各传感器所采集的频率数据
     *
     * @return 包含传感器数据的JSONString
     */
    public static String getBalanceFreq() {
        StringBuilder freq = new StringBuilder();
        freq.append("{\"heel\":\"");
        // Offset 6 selects get_balance_data indices 9 to 14, while the pressure report uses
        // indices 3 to 8.
        appendBalanceSensors(freq, 6);
        return freq.toString();
    }

    /**
     * 获取静态平衡分析中各传感器所采集的压力数据
     *
     * @return 包含传感器数据的JSONString
     */
    public static String getBalancePressure() {
        StringBuilder pressure = new StringBuilder();
        pressure.append("{\"center\":\"");
        // Index 0 holds the center series, which only the pressure report includes.
        appendFloatArray(DataProcess.get_balance_data(0), pressure); // center
        pressure.append("\",\"heel\":\"");
        appendBalanceSensors(pressure, 0);
        return pressure.toString();
    }

    /**
     * 获取静态平衡分析的结果
     *
     * @param bluetooth 传感器设备集合
     * @return 任一脚的设备或其数据缺失时返回-1，否则返回算法结果
     */
    public static int getBalanceResult(final ZkhcBle<?> bluetooth, final int record_time,
                                       final int cell_value_L, final int cell_value_R,
                                       final float total_weight, final float correction,
                                       final int style) {
        GaitCallback left_foot = bluetooth.get(ZkhcBle.L_FOOT);
        GaitCallback right_foot = bluetooth.get(ZkhcBle.R_FOOT);
        // The native call below receives no device data. This check only makes the method return
        // -1 when either foot lacks a callback or a pointer.
        if (left_foot == null || left_foot.pointer == null || right_foot == null || right_foot.pointer == null) {
            return -1;
        }
        return DataProcess.get_balance_result(record_time, cell_value_L, cell_value_R, total_weight, correction, style);
    }

    /**
     * 获取静态平衡分析后返回的评分结果
     *
     * @return 包含数据的JSONString
     */
    public static String getBalanceScore() {
        return "{\"score\":" + DataProcess.get_balance_score() + "}";
    }

    /**
     * 获取静态平衡分析对应记录流程的标准数据集
     *
     * @param mode 数据的获取模式
     * @return 表示数据集的JSONString
     */
    public static String getBalanceStandards(final int mode, final int targetL, final int targetR, final int cellFactor) {
        StringBuilder record = new StringBuilder().append('[');
        // A cellFactor of 32 or less keeps the values unscaled. A larger one scales them by 125/64
        // = 1.953125.
        float factor = cellFactor <= 32 ? 1f : 125f / 64;
        // Builds exactly two inner arrays, from get_standard_posture with the second argument set
        // to 0 and then 1.
        for (int i = 0; i < 2; i++) {
            FloatPointer standards = DataProcess.get_standard_posture(mode, i, targetL, targetR, cellFactor);
            record.append('[');
            // Mode 0 reads 8 values. Modes 1, 2 and any negative mode read 6 values. Mode 3 and
            // above write a single scaled value.
            if (mode == 0) {
                for (int j = 0; j < 8; j++) {
                    record.append(standards.get(j)).append(',');
                }
                record.setLength(record.length() - 1);
            } else if (mode <= 2) {
                for (int j = 0; j < 6; j++) {
                    record.append(standards.get(j)).append(',');
                }
                record.setLength(record.length() - 1);
            } else {
                if (mode == 3) {
                    // The value is scaled by factor^1.5. With a factor of 1.953125 this multiplies
                    // it by about 2.73. Math.sqrt makes the result a double, so it is appended
                    // with double precision.
                    record.append(standards.get() * factor * Math.sqrt(factor));
                } else {
                    float value;
                    if (mode == 4) {
                        value = standards.get() * factor;
                    } else {
                        value = standards.get();
                        if (mode == 6) {
                            // Mode 6 divides by the factor. Mode 4 multiplies by it, and mode 5
                            // and modes above 6 pass the raw value through.
                            value /= factor;
                        }
                    }
                    record.append(value);
                }
            }
            record.append("],");
        }
        // Replaces the trailing comma left by the last "]," with the outer closing bracket, which
        // gives [[...],[...]].
        record.setCharAt(record.length() - 1, ']');
        return record.toString();
    }

    /**
     * 获取静态平衡分析对应记录流程的各项综合评估的指标结果
     *
     * @return 包含数据的JSONString
     */
    public static String getBalanceSummary() {
        IntPointer info = DataProcess.get_balance_summary();
        // Indices 5 to 8 are grouped into one JSON array, and the pairs 10-11 and 12-13 into
        // two-element arrays. Every other index maps to a single number.
        return "{\"稳定性\":" + info.get(0) + ",\"F1\":" + info.get(1) +
                ",\"F2-F4\":" + info.get(2) + ",\"F5-F6\":" + info.get(3) + ",\"F7-F8\":" + info.get(4) +
                ",\"区域体重\":[" + info.get(5) + ',' + info.get(6) + ',' + info.get(7) + ',' + info.get(8) + "]" +
                ",\"体重分布\":" + info.get(9) +
                ",\"左右同步\":[" + info.get(10) + ',' + info.get(11) + "]" +
                ",\"前后同步\":[" + info.get(12) + ',' + info.get(13) + "]" +
                ",\"轨迹长度\":" + info.get(14) + ",\"外周面积\":" + info.get(15) + ",\"单位面积轨迹长\":" + info.get(16) +
                ",\"x轴中心偏移\":" + info.get(17) + ",\"y轴中心偏移\":" + info.get(18) + '}';
    }

    /**
     * 获取动态步态评估的评分
     *
     * @param for_walking 指定是针对行走还是跑步流程进行评估分析
     * @return 包含评分的JSONString
     */
    public static String getGaitEvaluate(final int filtering_seconds, final boolean for_walking) {
        return "{\"score\":" + DataProcess.get_steps_evaluate(filtering_seconds, for_walking) + '}';
    }

    /**
     * 获取动态步态分析的各项参数报告
     *
     * @return 包括数据报告的JSONString，将所有结果以字段归类
     */
    public static String getGaitForm() {
        StringBuilder value = new StringBuilder().append('{');

        FloatPointer phases = DataProcess.get_steps_phases();
        // A null phases pointer produces "{}", and no later section is read.
        if (phases != null) { // 时间相位步态周期图参数
            // Phase fractions are multiplied by 100 to give percentages.
            value.append("\"相位图\":{\"站立相中期\":").append(100f * phases.get(1)).append('}');
            // Each value is written as m±sqrt(s − m·m), where s is a paired slot. For example, m =
            // 0.6 and s = 0.37 give sqrt(0.01) = 0.1, shown as 60.0±10.0 after the percentage
            // scaling. If s < m·m, Math.sqrt returns NaN and "NaN" is appended.
            value.append(",\"时相\":{\"站立相（%）\":{\"左脚\":\"")
                    .append(100f * phases.get(7)).append('±').append(100 * Math.sqrt(phases.get(20) - phases.get(7) * phases.get(7)))
                    .append("\",\"右脚\":\"")
                    .append(100f * phases.get(2)).append('±').append(100 * Math.sqrt(phases.get(15) - phases.get(2) * phases.get(2)))
                    .append("\"},\"承重反应期（%）\":{\"左脚\":\"")
                    .append(100f * phases.get(4)).append('±').append(100 * Math.sqrt(phases.get(17) - phases.get(4) * phases.get(4)))
                    .append("\",\"右脚\":\"")
                    .append(100f * phases.get(0)).append('±').append(100 * Math.sqrt(phases.get(13) - phases.get(0) * phases.get(0)))
                    .append("\"},\"单支撑相（%）\":{\"左脚\":\"")
                    .append(100f * phases.get(30)).append('±').append(100 * Math.sqrt(phases.get(32) - phases.get(30) * phases.get(30)))
                    .append("\",\"右脚\":\"")
                    .append(100f * phases.get(26)).append('±').append(100 * Math.sqrt(phases.get(28) - phases.get(26) * phases.get(26)))
                    .append("\"},\"摆动前期（%）\":{\"左脚\":\"")
                    .append(100f * phases.get(31)).append('±').append(100 * Math.sqrt(phases.get(33) - phases.get(31) * phases.get(31)))
                    .append("\",\"右脚\":\"")
                    .append(100f * phases.get(27)).append('±').append(100 * Math.sqrt(phases.get(29) - phases.get(27) * phases.get(27)))
                    .append("\"},\"摆动相（%）\":{\"左脚\":\"")
                    .append(100f * phases.get(6)).append('±').append(100 * Math.sqrt(phases.get(19) - phases.get(6) * phases.get(6)))
                    .append("\",\"右脚\":\"")
                    .append(100f * phases.get(3)).append('±').append(100 * Math.sqrt(phases.get(16) - phases.get(3) * phases.get(3)))
                    .append("\"}},\"时间参数\":{\"步长时间（秒）\":{\"左脚\":\"").append(phases.get(8)).append('±').append(Math.sqrt(phases.get(21) - phases.get(8) * phases.get(8)))
                    .append("\",\"右脚\":\"").append(phases.get(9)).append('±').append(Math.sqrt(phases.get(22) - phases.get(9) * phases.get(9)))
                    .append("\"},\"步幅时间（秒）\":\"").append(phases.get(10)).append('±').append(Math.sqrt(phases.get(23) - phases.get(10) * phases.get(10)))
                    .append("\",\"步频（步/每分钟）\":\"").append(phases.get(11)).append('±').append(Math.sqrt(phases.get(24) - phases.get(11) * phases.get(11)))
                    .append("\",\"步速（米/秒）\":\"").append(phases.get(12)).append('±').append(Math.sqrt(phases.get(25) - phases.get(12) * phases.get(12)))
                    .append("\"}");
        } else {
            return value.append('}').toString();
        }

        // Time parameters are already closed here. A null length pointer only needs the outer
        // object closed.
        FloatPointer length = DataProcess.get_steps_length(); // 空间参数
        if (length != null) {
            // Opens the 空间参数 object and leaves it open, so that the spatial fields below can join
            // it.
            value.append(",\"空间参数\":{\"步幅（米）\":\"").append(length.get(0)).append('±').append(Math.sqrt(length.get(1) - length.get(0) * length.get(0))).append('\"');
        } else {
            return value.append('}').toString();
        }

        // Index 0 and index 1 give the two feet, which are written as 左脚 and 右脚.
        FloatPointer spatialL = DataProcess.get_steps_spatial(0);
        FloatPointer spatialR = DataProcess.get_steps_spatial(1);
        if (spatialL == null || spatialR == null) {
            // 闭合"空间参数"对象及最外层对象
            return value.append("}}").toString();
        }
        // Each angle or speed uses an even index for its value and the next odd index for its
        // paired slot in the ± formula, read from the same per-foot pointer.
        value.append(",\"足偏角（°）\":{\"左脚\":\"").append(spatialL.get(0)).append('±').append(Math.sqrt(spatialL.get(1) - spatialL.get(0) * spatialL.get(0)))
                .append("\",\"右脚\":\"").append(spatialR.get(0)).append('±').append(Math.sqrt(spatialR.get(1) - spatialR.get(0) * spatialR.get(0)))
                .append("\"},\"离地角度（°）\":{\"左脚\":\"").append(spatialL.get(2)).append('±').append(Math.sqrt(spatialL.get(3) - spatialL.get(2) * spatialL.get(2)))
                .append("\",\"右脚\":\"").append(spatialR.get(2)).append('±').append(Math.sqrt(spatialR.get(3) - spatialR.get(2) * spatialR.get(2)))
                .append("\"},\"着地角度（°）\":{\"左脚\":\"").append(spatialL.get(4)).append('±').append(Math.sqrt(spatialL.get(5) - spatialL.get(4) * spatialL.get(4)))
                .append("\",\"右脚\":\"").append(spatialR.get(4)).append('±').append(Math.sqrt(spatialR.get(5) - spatialR.get(4) * spatialR.get(4)))

                .append("\"},\"内外翻（°）\":{\"左脚\":\"").append(spatialL.get(14)).append('±').append(Math.sqrt(spatialL.get(15) - spatialL.get(14) * spatialL.get(14)))
                .append("\",\"右脚\":\"").append(spatialR.get(14)).append('±').append(Math.sqrt(spatialR.get(15) - spatialR.get(14) * spatialR.get(14)))
                .append("\"},\"背屈（°）\":{\"左脚\":\"").append(spatialL.get(18)).append('±').append(Math.sqrt(spatialL.get(19) - spatialL.get(18) * spatialL.get(18)))
                .append("\",\"右脚\":\"").append(spatialR.get(18)).append('±').append(Math.sqrt(spatialR.get(19) - spatialR.get(18) * spatialR.get(18)))
                .append("\"},\"跖屈（°）\":{\"左脚\":\"").append(spatialL.get(20)).append('±').append(Math.sqrt(spatialL.get(21) - spatialL.get(20) * spatialL.get(20)))
                .append("\",\"右脚\":\"").append(spatialR.get(20)).append('±').append(Math.sqrt(spatialR.get(21) - spatialR.get(20) * spatialR.get(20)))

                .append("\"},\"最大摆动速度（米/秒）\":{\"左脚\":\"").append(spatialL.get(26)).append('±').append(Math.sqrt(spatialL.get(27) - spatialL.get(26) * spatialL.get(26)))
                .append("\",\"右脚\":\"").append(spatialR.get(26)).append('±').append(Math.sqrt(spatialR.get(27) - spatialR.get(26) * spatialR.get(26)))
                .append("\"},\"着地冲击力（g）\":{\"左脚\":\"").append(spatialL.get(28)).append('±').append(Math.sqrt(spatialL.get(29) - spatialL.get(28) * spatialL.get(28)))
                .append("\",\"右脚\":\"").append(spatialR.get(28)).append('±').append(Math.sqrt(spatialR.get(29) - spatialR.get(28) * spatialR.get(28)))
                .append("\"}}");

        // The final "\"}}" above closes the last string, its object and 空间参数. This closes the
        // outermost object.
        return value.append('}').toString();
    }

    /**
     * 对各设备数据调用handle_fake_data处理后获取步态分析结果
     *
     * @param bluetooth 数据源
     * @return 任一脚的设备或其数据缺失时返回-1，否则返回算法结果
     */
    public static int getGaitResult(final ZkhcBle<? extends GaitSyncDevice> bluetooth) {
        GaitCallback left_foot = bluetooth.get(ZkhcBle.L_FOOT);
        GaitCallback right_foot = bluetooth.get(ZkhcBle.R_FOOT);
        if (left_foot == null || left_foot.pointer == null || right_foot == null || right_foot.pointer == null) {
            return -1;
        }
        Iterator<? extends GaitSyncDevice> iterator = bluetooth.iterator();
        // Every device in the collection is passed to handle_fake_data, not only the two feet.
        // Callbacks that are null are skipped.
        while (iterator.hasNext()) {
            GaitCallback callback = iterator.next();
            if (callback != null) {
                DataProcess.handle_fake_data(callback.pointer);
            }
        }
        // Reached only after every device has been passed through handle_fake_data.
        return DataProcess.get_steps_result(0);
    }
}
