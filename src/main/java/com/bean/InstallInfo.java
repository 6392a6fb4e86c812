/*
 * Carries one installation record as three strings (project, time and content), filled by the
 * constructor in that order and read back through getters.
 */
package com.bean;

public class InstallInfo {
    public String project;      //项目
    public String time;         //时间日期
    public String content;      //内容
    public String getProject(){
        return project;
    }
    public String getTime(){
        return time;
    }
    public String getContent(){
        return content;
    }
    public InstallInfo(String proInstall,String timeStr,String contentStr){
        this.project = proInstall;
        this.time = timeStr;
        this.content = contentStr;
    }
}
