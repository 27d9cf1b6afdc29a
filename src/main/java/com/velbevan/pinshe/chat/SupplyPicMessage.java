/*
 * Gson payload for the supply-picture message; field initialisers act as defaults, so parsing
 * {"text":"x"} keeps businessID text_link and version 4.
 */
package com.velbevan.pinshe.chat;

public class SupplyPicMessage {
    String businessID = "text_link"; // 消息类型
    String text = "SupplyPicMessage";   // 内容
    String link = "https://cloud.tencent.com/document/product/269/3794";    // https 链接


    int version = 4; // 当前 json 版本

    @Override
    public String toString() {
        return "SupplyPicMessage{" +
                "businessID='" + businessID + '\'' +
                ", text='" + text + '\'' +
                ", link='" + link + '\'' +
                ", version=" + version +
                '}';
    }
}
