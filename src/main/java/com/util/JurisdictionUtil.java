package com.util;

import android.text.TextUtils;

/**
 * Permission codes of the account, from the hex string of the GetJurisdiction reply: byte n of
 * the string (hex characters 2n and 2n+1) holds codes 8n to 8n+7, lowest bit first. For example
 * code 66 is bit 2 of byte 8. Used codes: 66 device settings, 74 privacy mode.
 */
public class JurisdictionUtil {

    /**
     * Without a saved permission string (not fetched yet) nothing is restricted.
     */
    public static boolean checkJurisdictionCode(int s32Code) {
        String strHex = SharedPreferencesUtil.getJurisdictionData();
        if (TextUtils.isEmpty(strHex)) {
            return true;
        }
        int s32Index = (s32Code / 8) * 2;
        if (s32Code < 0 || s32Index + 2 > strHex.length()) {
            return false;
        }
        try {
            int s32Byte = Integer.parseInt(strHex.substring(s32Index, s32Index + 2), 16);
            return ((s32Byte >> (s32Code % 8)) & 0x01) == 1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }
}
