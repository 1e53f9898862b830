/*
 * Payment methods, each carrying the code string that every order request sends as its payment
 * method value.
 */
package com.solmetec.mkzhd.business.pay;

public enum  PayMethod {
       WxQrcode("101"),
    WxApp("116"),
    AliWeb("201"),
    AliApp("202"),
    Yuanbao("401"),
    QqPacketHD("303");

    private String value;

    PayMethod(String value) {
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
