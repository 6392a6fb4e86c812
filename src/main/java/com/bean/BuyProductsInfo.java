/*
 * Holds one purchased-product line as four strings (id, name, piece count and total price), set by
 * the constructor in that order and read through getters; the fields are public, so callers can
 * also overwrite them.
 */
package com.bean;

public class BuyProductsInfo {
    public String proId;           //产品id
    public String proName;         //产品名称
    public String proPiece;             //产品件数
    public String proPrice;      //产品总价格
    public String getProId(){
        return proId;
    }
    public String getProName(){
        return proName;
    }
    public String getProPiece(){
        return proPiece;
    }
    public String getProPrice(){
        return proPrice;
    }
    public BuyProductsInfo(String buyProId,String buyProName,String buyProPiece,String buyProPrice){
        this.proId = buyProId;
        this.proName = buyProName;
        this.proPiece = buyProPiece;
        this.proPrice =buyProPrice;
    }
}
