package com.util;

/**
 * A screen asking for runtime permissions through PermissionHelper.
 */
public interface PermissionInterface {

    /**
     * Request code of the permission request, to know its result again.
     */
    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
