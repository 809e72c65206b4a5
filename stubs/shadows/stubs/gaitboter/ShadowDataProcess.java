// Stands in for the Android-only native gait module behind DataProcess (libjniDataProcess), under Robolectric.
package stubs.gaitboter;

import com.alnenor.gaitboter.DataProcess;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Pointer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Skips DataProcess's static Loader.load() and answers each native the app calls plainly. No gait
 * is computed: there are no steps, every value is zero, and blocks are zero-filled at the sizes the
 * callers read. Void natives not written here do nothing (Robolectric's default for natives).
 */
@Implements(value = DataProcess.class, isInAndroidSdk = false)
public class ShadowDataProcess {
    /** get_next_* answer this when no step is left; the stand-in records none. */
    private static final int NO_MORE_STEPS = Integer.MIN_VALUE;
    /** Data packets handled since the module was last initialised or reset. */
    private static int packets;
    /**
     * The application the count belongs to. Each Robolectric test runs a new application, as each
     * run of the app is a new process, so a count never carries over from one test to the next.
     * (A @Resetter would not do: Robolectric calls those only for shadows of its own providers.)
     */
    private static Object packetsOwner;

    @Implementation
    protected static void __staticInitializer__() {
    }

    private static void ownPackets() {
        Object application = RuntimeEnvironment.getApplication();
        if (application != packetsOwner) {
            packetsOwner = application;
            packets = 0;
        }
    }

    /** A block of an int count followed by count zero floats, as the char* getters return. */
    private static BytePointer counted(int count) {
        byte[] block = new byte[4 + 4 * count];
        ByteBuffer.wrap(block).order(ByteOrder.nativeOrder()).putInt(count);
        return new BytePointer(block);
    }

    private static FloatPointer floats(int count) {
        return new FloatPointer(new float[count]);
    }

    @Implementation
    protected static synchronized void init_module() {
        ownPackets();
        packets = 0;
    }

    @Implementation
    protected static synchronized void reset_system(int type) {
        ownPackets();
        packets = 0;
    }

    @Implementation
    protected static synchronized void handle_all_data(Pointer bleDevice, BytePointer data, int byteCount) {
        ownPackets();
        packets++;
    }

    /** Packets end in a checksum byte: the low byte of the sum of the bytes before it. 0 means it matches. */
    @Implementation
    protected static int handle_data_checksum(BytePointer data, int byteCount) {
        if (data == null || byteCount < 2) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < byteCount - 1; i++) {
            sum += data.get(i);
        }
        return (byte) sum == data.get(byteCount - 1) ? 0 : -1;
    }

    /** A per-sensor handle: a native block holding the two ids. */
    @Implementation
    protected static Pointer get_gait_parameter(int subjectId, int experimentId) {
        return new IntPointer(subjectId, experimentId);
    }

    @Implementation
    protected static FloatPointer ellipsoid_fit_result() {
        return floats(24);
    }

    /** An empty C string. */
    @Implementation
    protected static BytePointer get_unity_result() {
        return new BytePointer(new byte[1]);
    }

    // Skeleton results: one zero angle per data packet handled; none yet means a missing sensor
    // (-1).

    @Implementation
    protected static synchronized int get_skeleton_report(int ranges, int type) {
        ownPackets();
        return packets > 0 ? 0 : -1;
    }

    @Implementation
    protected static synchronized BytePointer get_joint_angle() {
        ownPackets();
        return counted(packets);
    }

    /** No insole pressure points. */
    @Implementation
    protected static BytePointer get_sole_pressure() {
        return counted(0);
    }

    @Implementation
    protected static FloatPointer get_sole_heat() {
        return floats(660);
    }

    // Steps: none recorded.

    @Implementation
    protected static int get_steps_result(long time) {
        return 0;
    }

    @Implementation
    protected static float get_steps_evaluate(int step, boolean side) {
        return 0f;
    }

    @Implementation
    protected static FloatPointer get_steps_spatial(int index) {
        return floats(30);
    }

    @Implementation
    protected static FloatPointer get_steps_length() {
        return floats(2);
    }

    @Implementation
    protected static FloatPointer get_steps_phases() {
        return floats(34);
    }

    @Implementation
    protected static int reset_steps_kinematics(int step) {
        return 0;
    }

    @Implementation
    protected static int reset_steps_pressures(int step) {
        return 0;
    }

    @Implementation
    protected static int reset_steps_limbs(int step) {
        return 0;
    }

    @Implementation
    protected static int get_next_hip(int angle) {
        return NO_MORE_STEPS;
    }

    @Implementation
    protected static int get_next_knee(int angle) {
        return NO_MORE_STEPS;
    }

    @Implementation
    protected static int get_next_ankle(int angle) {
        return NO_MORE_STEPS;
    }

    @Implementation
    protected static int get_next_pressure(int angle) {
        return NO_MORE_STEPS;
    }

    @Implementation
    protected static int get_next_kinematic(int angle) {
        return NO_MORE_STEPS;
    }

    // Per-step curves (empty) and the curves over all steps (one value per step, so none).

    @Implementation protected static BytePointer get_next_prs(int prs) { return counted(0); }
    @Implementation protected static BytePointer get_next_toe(int prs) { return counted(0); }
    @Implementation protected static BytePointer get_next_mid(int prs) { return counted(0); }
    @Implementation protected static BytePointer get_next_heel(int prs) { return counted(0); }
    @Implementation protected static BytePointer get_rotate_x(int index) { return counted(0); }
    @Implementation protected static BytePointer get_rotate_y(int index) { return counted(0); }
    @Implementation protected static BytePointer get_rotate_z(int index) { return counted(0); }
    @Implementation protected static BytePointer get_space_x(int index) { return counted(0); }
    @Implementation protected static BytePointer get_space_y(int index) { return counted(0); }
    @Implementation protected static BytePointer get_space_z(int index) { return counted(0); }
    @Implementation protected static BytePointer get_hip_flexion(int index) { return counted(0); }
    @Implementation protected static BytePointer get_hip_abduction(int index) { return counted(0); }
    @Implementation protected static BytePointer get_hip_rotation(int index) { return counted(0); }
    @Implementation protected static BytePointer get_knee_flexion(int index) { return counted(0); }
    @Implementation protected static BytePointer get_knee_abduction(int index) { return counted(0); }
    @Implementation protected static BytePointer get_knee_rotation(int index) { return counted(0); }
    @Implementation protected static BytePointer get_ankle_inversion(int index) { return counted(0); }
    @Implementation protected static BytePointer get_ankle_dorsiflexion(int index) { return counted(0); }
    @Implementation protected static BytePointer get_diagnose_space(int index) { return counted(0); }

    @Implementation protected static FloatPointer get_unite_pressure_heel(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_pressure_mid(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_pressure_toe(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_rotate_x(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_rotate_y(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_rotate_z(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_space_x(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_space_y(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_space_z(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_ankle_x(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_ankle_y(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_hip_x(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_hip_y(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_hip_z(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_knee_x(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_knee_y(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_knee_z(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_pressure_heel_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_pressure_mid_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_pressure_toe_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_rotate_x_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_rotate_y_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_rotate_z_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_space_x_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_space_y_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_space_z_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_ankle_x_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_ankle_y_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_hip_x_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_hip_y_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_hip_z_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_knee_x_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_knee_y_std(int side) { return floats(0); }
    @Implementation protected static FloatPointer get_unite_knee_z_std(int side) { return floats(0); }

    /** 668 heat values, read whenever steps exist. */
    @Implementation
    protected static FloatPointer get_unite_heat(int side) {
        return floats(668);
    }

    // Static balance: a sensor channel without samples is null (its readers need at least one
    // value); fixed-size blocks are zero-filled.

    @Implementation
    protected static BytePointer get_balance_data(int type) {
        return null;
    }

    @Implementation
    protected static IntPointer get_balance_summary() {
        return new IntPointer(new int[19]);
    }

    @Implementation
    protected static FloatPointer get_balance_form() {
        return floats(33);
    }

    @Implementation
    protected static float get_balance_score() {
        return 0f;
    }

    @Implementation
    protected static int get_balance_result(int timestamp, int result, int score, float symmetry, float contrast, int accuracy) {
        return 0;
    }

    /** Mode 0 reads eight values, modes 1 and 2 six, the others one. */
    @Implementation
    protected static FloatPointer get_standard_posture(int sex, int age, int height, int weight, int postureType) {
        return floats(8);
    }
}
