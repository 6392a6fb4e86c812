/*
 * Stores one product's function model, name and image URL as strings given to the constructor in
 * that order, exposed through getters and public fields.
 */
package com.bean;

public class ProductsInfo {
    public String function;          //功能型号
    public String name;              //产品名字
    public String url;                //产品图片的url
    public String getFunction(){
        return function;
    }
    public String getName(){
        return name;
    }

    public String getUrl() { return url; }

    public ProductsInfo(String functionStr,String nameStr,String urlStr){
        this.function=functionStr;
        this.name=nameStr;
        this.url=urlStr;
    }
}
