/*
 * Declares JavaCPP bindings to a native module whose header is module/Module.h, each method a
 * native call with glue generated for the android platform. Per-device calls take an opaque
 * Pointer reinterpreted as BleDevice*, raw packets travel as a BytePointer plus a byte count, and
 * results come back as pointers into native memory with no length attached. Native code reports
 * data back to Java through a DataCallback subclass registered with set_data_callback.
 */
package com.alnenor.gaitboter;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.annotation.Cast;
import org.bytedeco.javacpp.annotation.Platform;
import org.bytedeco.javacpp.annotation.StdString;
import org.bytedeco.javacpp.annotation.Virtual;

/**
 * JavaCPP reads this annotation to generate the JNI glue, including module/Module.h, and limits
 * the class to the android platform.
 */
@Platform(include = "module/Module.h", value = {"android"})
public final class DataProcess {
    static {
        // Loads the generated JNI library when the class is first used, so it is in place before
        // any native method below can be called.
        Loader.load();
    }

    // Public methods here are callable from outside the package; those without a modifier only
    // from classes in com.alnenor.gaitboter.
    public static native void init_module();

    // The Pointer is not type-checked on the Java side: its address is cast to BleDevice* in the
    // glue, so it must point at a native object of that type.
    public static native void reset_gait_parameter(@Cast({"BleDevice*"}) Pointer ble_device, int subject_id, int experiment_id);

    // The native side receives a bare pointer, so byte_count carries the length; it should not
    // exceed the memory behind the BytePointer, for example 20 for a pointer built from a 20-byte
    // array.
    public static native void handle_all_data(@Cast({"BleDevice*"}) Pointer ble_device, @Cast({"const int8_t*"}) BytePointer data, int byte_count);

    public static native void sync_init(@Cast({"BleDevice*"}) Pointer ble_device);

    public static native void sync_time(@Cast({"BleDevice*"}) Pointer ble_device, int version);

    public static native void sync_start(@Cast({"BleDevice*"}) Pointer ble_device, int start);

    // The Java long is passed as a 64-bit jlong.
    static native void sync_device(@Cast({"BleDevice*"}) Pointer ble_device, long time);

    public static native long module_version();

    public static native void init_ellipsoid_fit();

    // No length is passed, so the native side decides how many bytes it reads from data.
    public static native void update_ellipsoid_fit(@Cast({"uint8_t*"}) BytePointer data);

    // The returned FloatPointer wraps native memory without a known size, so callers read it only
    // at indexes they already know to be valid.
    @Cast({"float*"})
    public static native FloatPointer ellipsoid_fit_result();

    static native void handle_info_data(@Cast({"BleDevice*"}) Pointer ble_device, @Cast({"const int8_t*"}) BytePointer data, int byte_count);

    static native void handle_imu_data(@Cast({"BleDevice*"}) Pointer ble_device, @Cast({"const int8_t*"}) BytePointer data, int byte_count);

    static native int handle_data_checksum(@Cast({"const int8_t*"}) BytePointer data, int byte_count);

    static native void handle_fake_data(@Cast({"BleDevice*"}) Pointer ble_device);

    // @StdString converts each Java String into a std::string for the native call.
    public static native int init_torch(@StdString String model_path, @StdString String config_path);

    // The DataCallback is handed over as its native address, so the Java object has to stay
    // reachable for as long as native code may call it.
    static native void set_data_callback(DataCallback dataCallback, int data_type, int frame_number);

    // Text results come back as char pointers; BytePointer.getString reads up to the terminating
    // zero byte.
    static native @Cast({"const char *"})
    BytePointer get_unity_result();

    static native @Cast({"char*"})
    BytePointer get_joint_angle();

    static native @Cast({"char*"})
    BytePointer get_next_prs(int prs);

    static native @Cast({"char*"})
    BytePointer get_next_toe(int prs);

    static native @Cast({"char*"})
    BytePointer get_next_mid(int prs);

    static native @Cast({"char*"})
    BytePointer get_next_heel(int prs);

    static native int get_next_hip(int angle);

    static native int get_next_knee(int angle);

    static native int get_next_ankle(int angle);

    static native int get_next_pressure(int angle);

    static native int get_next_kinematic(int angle);

    static native int get_steps_result(long time);

    // The Java boolean maps to a C bool.
    static native float get_steps_evaluate(int step, boolean side);

    @Cast({"float*"})
    static native FloatPointer get_steps_spatial(int index);

    static native int reset_steps_kinematics(int step);

    static native int reset_steps_pressures(int step);

    static native int reset_steps_limbs(int step);

    @Cast({"float*"})
    static native FloatPointer get_steps_length();

    @Cast({"float*"})
    static native FloatPointer get_steps_phases();

    static native @Cast(value = {"char*"})
    BytePointer get_sole_pressure();

    @Cast(value = {"float*"})
    static native FloatPointer get_sole_heat();

    // The Pointer is cast to Insole* in the glue, like the BleDevice* arguments above.
    @Cast(value = {"float*"})
    public static native FloatPointer get_pressure_surf(@Cast(value = {"Insole*"}) Pointer partition);

    static native @Cast(value = {"char*"})
    BytePointer get_balance_data(int type);

    @Cast(value = {"int*"})
    static native IntPointer get_balance_summary();

    @Cast(value = {"float*"})
    static native FloatPointer get_balance_form();

    static native @Cast(value = {"char*"})
    BytePointer get_rotate_x(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_rotate_y(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_rotate_z(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_space_x(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_space_y(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_space_z(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_hip_flexion(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_hip_abduction(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_hip_rotation(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_knee_flexion(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_knee_abduction(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_knee_rotation(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_ankle_inversion(int index);

    static native @Cast(value = {"char*"})
    BytePointer get_ankle_dorsiflexion(int index);

    static native float get_balance_score();

    static native @Cast(value = {"char*"})
    BytePointer get_diagnose_space(int index);

    static native int get_balance_result(int timestamp, int result, int score, float symmetry, float contrast, int accuracy);

    // Returned untyped as void*, so callers get a bare Pointer whose type and size only the native
    // module knows.
    @Cast({"void*"})
    static native Pointer get_gait_parameter(int subject_id, int experiment_id);

    @Cast({"float*"})
    static native FloatPointer get_standard_posture(int sex, int age, int height, int weight, int posture_type);

    static native int get_skeleton_report(int ranges, int type);

    // Each get_unite_ function takes a side and returns float* with no length; the _std variants
    // further down share the same shape.
    @Cast(value = {"float*"})
    static native FloatPointer get_unite_pressure_heel(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_pressure_mid(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_pressure_toe(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_rotate_x(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_rotate_y(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_rotate_z(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_space_x(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_space_y(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_space_z(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_ankle_x(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_ankle_y(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_heat(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_hip_x(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_hip_y(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_hip_z(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_knee_x(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_knee_y(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_knee_z(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_pressure_heel_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_pressure_mid_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_pressure_toe_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_rotate_x_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_rotate_y_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_rotate_z_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_space_x_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_space_y_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_space_z_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_ankle_x_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_ankle_y_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_hip_x_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_hip_y_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_hip_z_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_knee_x_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_knee_y_std(int side);

    @Cast(value = {"float*"})
    static native FloatPointer get_unite_knee_z_std(int side);

    // These return nothing, so the Java side gets no sign of success or failure.
    static native void remove_gait_parameter(int index);

    static native void set_mark(int mark);

    static native void reset_system(int type);

    // A native object whose C++ virtual callback is implemented in Java: JavaCPP generates a C++
    // subclass that forwards each call of callback to the Java override.
    static public class DataCallback extends Pointer {
        static {
            // This nested Pointer class has its own generated glue, so it loads it separately from
            // the outer class.
            Loader.load();
        }

        /**
         * Protected so only subclasses, which supply callback, are created; allocate runs here so
         * the object has a native peer before it is registered.
         */
        protected DataCallback() {
            allocate();
        }

        /**
         * The data arrives as a bare pointer, with length giving its size in bytes.
         */
        @Virtual
        public native void callback(@Cast({"int8_t*"}) BytePointer data, int length);

        /**
         * Creates the native C++ object and binds its address to this Pointer.
         */
        private native void allocate();
    }
}
