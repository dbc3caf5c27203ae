/*
 * One banner entry in which the type string selects how value and id are read, alongside title,
 * name, mark and img strings.
 */
package com.valrirel.fangyan.act.model;

public class IndexBanner{
    public String type;// video或live或url, type=="video"时表示结构同VideoData,type=="live"时表示结构同VChatData,type=="url"时表示webview跳转
    public int id;//type=="url"时，id为0
    public String value;//id或url
    public String title;
    public String name;
    public String mark;
    public String img;
}
