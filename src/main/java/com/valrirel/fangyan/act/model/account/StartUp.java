/*
 * Plain holder of five string fields describing a start-up item, nested as data in StartUpResult.
 */
package com.valrirel.fangyan.act.model.account;

public class StartUp {
    public String url;
    public String type;
    public String img;
    public String title;
    public String data;

    /**
     * Unlike the other four fields, data is printed without quotes.
     */
    @Override
    public String toString() {
        return "StartUp{" +
                "url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", img='" + img + '\'' +
                ", title='" + title + '\'' +
                ", data=" + data +
                '}';
    }
}
