package com.health.remode.base;

import android.app.Application;
import android.content.Intent;

import com.alnenor.gaitboter.BleCallback;
import com.alnenor.gaitboter.UsbReceiver;
import com.alnenor.gaitboter.ZkhcBle;
import com.health.remode.activity.login.LoginActivity;
import com.health.remode.modle.LoginModel;
import com.health.remode.modle.MyObjectBox;

import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import lib.frame.utils.SpHelper;

/**
 * The application. Holds the server settings and the session state shared between screens, and
 * the logged-in user, which is kept in ObjectBox so it survives a restart.
 */
public class App extends Application {
    /**
     * Server base URL without a trailing slash; LogicRequest paths are appended to it.
     * ConfigActivity switches it between the staging and production servers.
     */
    public static String HOST = "https://api-prod.example";
    /**
     * Hospital id sent with the login requests; set on ConfigActivity.
     */
    public static String HOSP_ID = "";
    /**
     * Display name written into the login result.
     */
    public static String USER_NAME = "";
    /**
     * Sensor MACs of the chosen group, with the insole MAC last (filled by AddDeviceActivity).
     */
    public static List<String> DEVICE_LIST = new ArrayList<>();
    /**
     * MAC of the hip sensor (filled by AddDeviceActivity).
     */
    public static String DEVICE_HIP_MAC = "";
    /**
     * The connected device set, handed from ConnetActivity to VideoAllActivity.
     */
    public static ZkhcBle<BleCallback> WORKDEVICE_ALL;

    private BoxStore boxStore;
    private LoginModel userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // The USB permission answer is addressed to this package's UsbReceiver.
        UsbReceiver.setAppPackage(getPackageName());
    }

    /**
     * Called once the privacy terms are accepted. The user store is the only service the app
     * starts itself, so this opens it; nothing touches it before consent.
     */
    public void initSdk() {
        userBox();
    }

    /**
     * The current user, read back from the store the first time; a fresh empty record (no token)
     * when nobody has logged in. Never null.
     */
    public LoginModel getUserInfo() {
        if (userInfo == null) {
            List<LoginModel> stored = userBox().getAll();
            userInfo = stored.isEmpty() ? new LoginModel() : stored.get(0);
        }
        return userInfo;
    }

    /**
     * Keeps the record and stores it as the only user in the box.
     */
    public void setUserInfo(LoginModel info) {
        userInfo = info;
        Box<LoginModel> box = userBox();
        box.removeAll();
        info.id = 0;
        box.put(info);
    }

    /**
     * Drops the stored user and token and returns to the login screen with a fresh task.
     */
    public void logout() {
        userBox().removeAll();
        userInfo = new LoginModel();
        SpHelper.getInstance(this).setString("token", "");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onTerminate() {
        // Only emulated processes (and test runs) get here; closing frees the store's directory.
        if (boxStore != null) {
            boxStore.close();
            boxStore = null;
        }
        super.onTerminate();
    }

    private Box<LoginModel> userBox() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(this).build();
        }
        return boxStore.boxFor(LoginModel.class);
    }
}
