package com.tech.struct;

/**
 * One learned or listed wireless device: type, position (zone number), code and its maximum
 * length, learning status and error number (0 = success).
 */
public class StructSettingWirelessAutoCode {

    private int type;
    private int position;
    private String code;
    private int codeMaxLen;
    private int status;
    private int errNo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeMaxLen(int codeMaxLen) {
        this.codeMaxLen = codeMaxLen;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }
}
