package com.health.remode.permission;

/**
 * 权限回调
 */
public interface PermissionListener {
    /**
     * 同意权限
     * @param permissions 当前所有权限数组
     */
    void permissionGranted(String[] permissions);

    /**
     * 拒绝权限
     * @param permissions 当前所有权限数组
     */
    void permissionDenied(String[] permissions);
}
