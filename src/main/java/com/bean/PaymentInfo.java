/*
 * Carries one payment record as four strings (project, time, content and fee); nothing is parsed,
 * so the fee stays exactly the text the caller passed.
 */
package com.bean;

public class PaymentInfo {
    public String project;      //项目
    public String time;         //时间日期
    public String content;      //内容
    public String price;        //费用
    public String getProject(){
        return project;
    }
    public String getTime(){
        return time;
    }
    public String getContent(){
        return content;
    }
    public String getPrice(){
        return price;
    }
    /**
     * Argument order is project, time, content, price, and each is stored unchanged with no null
     * or format check.
     */
    public PaymentInfo(String proPay,String timeStr,String contentStr,String priceStr){
        this.project = proPay;
        this.time = timeStr;
        this.content = contentStr;
        this.price = priceStr;
    }
}
