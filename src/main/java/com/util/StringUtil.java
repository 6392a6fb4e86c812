/*
 * Static helpers for text conversion and input checks. They cover country-code to display-name
 * lookup, conversion between strings, bytes and uppercase hex in a given charset, and regex or
 * range checks on numbers, IPv4 text, MAC text, wireless codes and dotted date-times. No state is
 * kept. toByte feeds hexStringToBytes, which feeds HexStringToFormatCode; the other methods stand
 * alone.
 */
package com.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class StringUtil {

    /**
     * Maps each code in strList to the name at the same index in strName, found by a linear search
     * of strcode, so the two arrays are read as parallel. Null or empty entries are skipped and
     * add nothing, so the result can be shorter than strList; codes with no match add "unknown".
     */
    public static List<String> matchLocalStr(List<String> strList, String[] strcode, String[] strName, long s64DevType) {
        List<String> localList = new ArrayList<>();
        // This flag is shared across the whole outer loop, so only the first DE seen on a max
        // panel gets the 1 suffix. Example: [DE, FR, DE] on a max panel gives [name 1, FR's name,
        // name 2], and a third DE would also get 2.
        boolean isExist = false;
        for (int i = 0; i < strList.size(); i++) {
            String strCountryCode = strList.get(i);
            if (TextUtils.isEmpty(strCountryCode)) {
                continue;
            }
            int j;
            for (j = 0; j < strcode.length; j++) {
                if (strCountryCode.equals(strcode[j])) {
                    if (DeviceUtil.checkIsMaxPanel(s64DevType)){
                        if ("DE".equals(strCountryCode)){
                            if (isExist){
                                localList.add(strName[j]+" 2");
                            }else{
                                localList.add(strName[j]+" 1");
                                isExist = true;
                            }
                        }else{
                            localList.add(strName[j]);
                        }
                    }else{
                        localList.add(strName[j]);
                    }

                    // Stopping at the first match keeps j below strcode.length on a hit; if
                    // strcode holds duplicates, the earliest index wins.
                    break;
                }
            }
            // j equals the array length only when the inner loop ran to the end without a break.
            if (j == strcode.length) {
                localList.add("unknown");
            }
        }
        return localList;
    }


    /**
     * Encodes src with the named charset and writes each byte as hex digits with no separators,
     * upper-cased at the end. Returns null for null arguments or an unknown charset name.
     */
    public static String toCodeFormatHexStr(String src, String type) {
        if (src == null || type == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        byte[] dataBytes = null;
        try {
            dataBytes = src.getBytes(type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        for (int i = 0; i < dataBytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0-255 so toHexString does not
            // sign-extend it, e.g. (byte)0xE4 gives e4 rather than ffffffe4.
            int hex = dataBytes[i] & 0xff;
            stringBuilder.append(Integer.toHexString(hex));
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * convert hex String to bytes
     *
     * @param hexString, eg:ACEB
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Two characters make one byte, so for an odd length the final character is dropped.
        // Example: ACEB gives {0xAC, 0xEB}.
        byte[] res = new byte[hexString.length() / 2];
        char[] hex = hexString.toCharArray();
        int value;
        for (int i = 0; i < res.length; i++) {
            // The high nibble comes from the even-indexed character and the low nibble from the
            // next one; only 0-9 and uppercase A-F map to their digit values.
            value = toByte(hex[2 * i]) << 4;
            value |= toByte(hex[2 * i + 1]);
            res[i] = (byte) value;
        }
        return res;
    }

    private static byte toByte(char c) {
        // indexOf returns the character's position in the table, which equals its hex value, e.g.
        // 'C' gives 12.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Decodes src from hex pairs to bytes, then builds a String in charset type. Returns null for
     * null arguments, or after printing the stack trace when the charset is unsupported.
     */
    public static String HexStringToFormatCode(String src, String type) {
        if (src == null || type == null) {
            return null;
        }
        byte[] dataBytes = hexStringToBytes(src);
        String result = null;
        try {
            result = new String(dataBytes, type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder allString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking to 0-255 and left-padding single digits gives every byte exactly two
            // characters, e.g. 0x0A becomes 0A.
            String strHex = Integer.toHexString(bytes[i] & 0xff);

            if (strHex.length() == 1) {
                strHex = '0' + strHex;
            }

            allString.append(strHex.toUpperCase());
        }

        return allString.toString();
    }

    /**
     * ascii 转十六进制
     */
    public static String stringToAsciiHex(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Appends each char's UTF-16 code value in hex, so "AB" gives 4142.
            sb.append(Integer.toHexString(chars[i]).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 十六进制转ascii码
     *
     * @param str 需要转换成ascii码的字符串
     * @return 返回ascii字符串
     */
    public static String hexStringToAsciiString(String str) {
        StringBuilder outputStrSb = new StringBuilder();
        StringBuilder asciiStr = new StringBuilder();
        // Reads two hex digits at a time, and the loop bound of length-1 ignores an odd trailing
        // digit. Example: 4142 gives AB. A non-hex pair throws NumberFormatException to the
        // caller.
        for (int i = 0; i < str.length() - 1; i += 2) {
            int decimal = Integer.parseInt(str.substring(i, i + 2), 16);
            outputStrSb.append((char) decimal);
            asciiStr.append(decimal);
        }
        return outputStrSb.toString();
    }


    /**
     * True only when str is all ASCII digits and its value lies within [min, max] inclusive. The
     * empty string matches the pattern but fails parseInt, so it returns false, as does a digit
     * string beyond int range.
     */
    public static boolean isRegNumVal(String str, int min, int max) {
        String re = "[0-9]*";
        Pattern p = Pattern.compile(re);
        Matcher m = p.matcher(str);
        boolean isInteger = m.matches();
        boolean isInRange = false;
        if (isInteger) {
            int val = 0;
            try {
                val = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            if (val >= min && val <= max) {
                isInRange = true;
            }
        }
        return isInteger && isInRange;
    }

    public static boolean isIp(String strIp) {
        String reg = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";

        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(strIp);

        return m.matches();
    }

    public static boolean isMac(String strMac) {
        // Six dash-separated hex pairs, e.g. "0A-1b-2C-3d-4E-5f": the form the parameter editor
        // shows and splits on save.
        String reg = "^([0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}$";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(strMac);
        return m.matches();
    }


    /**
     * Turns a 19-character value with six dot-separated fields, shaped yyyy.MM.dd.HH.mm.ss, into
     * yyyy-MM-dd HH:mm:ss. Any other input, including null, comes back unchanged.
     */
    public static String formatDateTime(String mDateTime) {
        if (mDateTime != null && mDateTime.length() == 19) {
            String[] split = mDateTime.split("\\.");
            StringBuilder sb = new StringBuilder();
            if (split.length == 6) {
                mDateTime = sb.append(split[0] + "-")
                        .append(split[1] + "-")
                        .append(split[2] + " ")
                        .append(split[3] + ":")
                        .append(split[4] + ":")
                        .append(split[5]).toString();
            }
        }
        return mDateTime;
    }

    /**
     * 判断是否为数字。
     */
    public static boolean isNumeric(String str) {
        // Matches only ASCII digits, so the empty string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Null and empty codes are accepted. Any other code must be 9 characters read as three
     * 3-character decimal groups, each below 256, e.g. 012255007 passes and 012256007 fails at the
     * second group.
     */
    public static boolean isWirelessCodeCorrect(String code){
        boolean result = false;

        if (null != code) {
            if (code.length() == 0) {
                result = true;
            } else if (code.length() == 9) {
                for(int i = 0; i<9; i+=3){
                    int data = 0;

                    try {
                        data = Integer.parseInt(code.substring(i, i+3));
                    } catch (NumberFormatException e) {
                        return false;
                    }

                    // A group of 256 or more ends the check with false; result stays true only if
                    // every group passed.
                    if(data >= 256){
                        result = false;
                        break;
                    }else{
                        result = true;
                    }
                }
            }else {
                result = false;
            }
        }else {
            result = true;
        }

        return result;
    }

    /**
     * 判断是否为IPv4格式的地址
     */
    public static boolean isIpV4Addr(String strIp) {
        // Delegates to the HttpClient dotted-quad check, which, unlike isIp, accepts no *
        // wildcard.
        return InetAddressUtils.isIPv4Address(strIp);
    }

    /**
     * Inclusive range check on an already-numeric value; when min is greater than max the result
     * is always false.
     */
    public static boolean isRegNumLen(int data, int min, int max) {
        boolean ret = false;
        if (data >= min && data <= max) {
            ret = true;
        }
        return ret;
    }


}
