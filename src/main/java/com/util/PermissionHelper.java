package com.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a screen names and reports the outcome back to it. The screen passes
 * its onRequestPermissionsResult on to requestPermissionsResult.
 */
public class PermissionHelper {

    private Activity m_activity;
    private PermissionInterface m_permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        m_activity = activity;
        m_permissionInterface = permissionInterface;
    }

    /**
     * Asks only for the permissions not granted yet; when all are granted, reports success at
     * once.
     */
    public void requestPermissions() {
        List<String> listDenied = new ArrayList<>();
        for (String strPermission : m_permissionInterface.getPermissions()) {
            if (ContextCompat.checkSelfPermission(m_activity, strPermission) != PackageManager.PERMISSION_GRANTED) {
                listDenied.add(strPermission);
            }
        }
        if (listDenied.isEmpty()) {
            m_permissionInterface.requestPermissionsSuccess();
        } else {
            ActivityCompat.requestPermissions(m_activity, listDenied.toArray(new String[listDenied.size()]),
                    m_permissionInterface.getPermissionsRequestCode());
        }
    }

    /**
     * True when the result belongs to this helper's request; success only when every permission
     * was granted.
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != m_permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        boolean bIsAllGranted = grantResults.length > 0;
        for (int s32Result : grantResults) {
            if (s32Result != PackageManager.PERMISSION_GRANTED) {
                bIsAllGranted = false;
                break;
            }
        }
        if (bIsAllGranted) {
            m_permissionInterface.requestPermissionsSuccess();
        } else {
            m_permissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
