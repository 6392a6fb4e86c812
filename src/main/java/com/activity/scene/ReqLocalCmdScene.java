package com.activity.scene;

/**
 * JSON request for one scene of a local host: Cmd, Id (device), User (account), Def (request
 * name) and B (scene number). Field names are the JSON keys.
 */
public class ReqLocalCmdScene {

    private int Cmd;
    private String Id;
    private String User;
    private String Def;
    private int B;

    public void setCmd(int cmd) {
        Cmd = cmd;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setUser(String user) {
        User = user;
    }

    public void setDef(String def) {
        Def = def;
    }

    public void setB(int b) {
        B = b;
    }
}
