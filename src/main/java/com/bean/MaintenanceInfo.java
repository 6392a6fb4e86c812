/*
 * Carries one maintenance record as three strings (project, time and content), filled by the
 * constructor in that order and read back through getters.
 */
package com.bean;

public class MaintenanceInfo {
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
    public MaintenanceInfo(String proMain,String timeStr,String contentStr){
        this.project = proMain;
        this.time = timeStr;
        this.content = contentStr;
    }
}
