package com.tech.define;

/**
 * Peripheral (sub-device) types of the hosts.
 */
public class SmartHomeDefined {

    // Detector types that act as alarm zones: the ones with alarm type, tone, upload and record
    // channel settings in the peripheral editors.
    private static final int[] SECURITY_DEV_TYPES = {1, 2, 3, 4, 9, 10, 13, 22, 30, 35, 36};

    public static boolean checkIsSecurityDev(int s32DevType) {
        for (int s32Type : SECURITY_DEV_TYPES) {
            if (s32Type == s32DevType) {
                return true;
            }
        }
        return false;
    }
}
