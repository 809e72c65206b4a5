/*
 * Requests runtime permissions through RxPermissions and passes the result to a
 * PermissionListener. Once granted, the listener hears about it right away. On refusal, a dialog
 * offers the system settings screen, and permissionDenied is called only when the dialog reports
 * code 9.
 */
package com.health.remode.permission;

import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.health.remode.view.widget.MainTipsDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import lib.frame.base.BaseFrameDialog;

public class PermissionUtils {

    /**
     * 处理权限申请
     * @param activity
     * @param listener
     * @param permissions
     */
    public static void dealPermission(final AppCompatActivity activity, final PermissionListener listener, final String... permissions){
        // RxPermissions is built around the given activity, so this must run with a live
        // AppCompatActivity.
        RxPermissions rxPermissions = new RxPermissions(activity);
        // request emits a single Boolean that is true only when every listed permission is
        // granted, so a partial grant counts as refused.
        rxPermissions
                .request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // Passes the captured listener, permission array and activity to the
                        // overload below, which decides between the callback and the dialog.
                        dealPermission(listener, permissions, activity, granted);
                    }
                });

    }

    /**
     * 真正处理权限申请过程
     * @param listener 权限回调
     * @param permissions 权限集合
     * @param activity 上下文
     * @param granted 结果
     * @throws Exception
     */
    public static void dealPermission(PermissionListener listener, String[] permissions, AppCompatActivity activity, Boolean granted) throws Exception {
        // A single flag covers the whole set, so permissionGranted receives the full array, never
        // a subset.
        if (granted) {
            listener.permissionGranted(permissions);
        } else {
            MainTipsDialog mainTipsDialog = new MainTipsDialog(activity);
            // The dialog is shown before its text and callback are set, so setters must act on an
            // already visible dialog.
            mainTipsDialog.show();
            // Touching outside will not close the dialog, so the user must pick one of its
            // actions.
            mainTipsDialog.setCanceledOnTouchOutside(false);
            mainTipsDialog.setTips("手机相关权限被禁止，去设置?");
            mainTipsDialog.setRight("设置");
            mainTipsDialog.setCallback(new BaseFrameDialog.DlgCallback() {
                @Override
                public void callback(int what, Object[] datas) {
                    // Code 8 opens the general system settings screen and calls neither listener
                    // method.
                    if (what== 8){
                        //手机设置
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }else if (what==9){
                        // Only code 9 reports the refusal, and any other code leaves the listener
                        // uncalled.
                        listener.permissionDenied(permissions);
                    }
                }
            });
        }
    }


}
