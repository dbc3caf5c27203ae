/*
 * Immutable tab descriptor that holds a title resource id, a page url and a jsPluginName string,
 * all final and set once in the constructor.
 */
package com.valrirel.fangyan.act.model;

/**
 * 卖钱界面顶部tab图标数据
 */
public class MoneyTab {

    public final int titleRes;
    public final String url;
    public final String jsPluginName;

    public MoneyTab(int title, String url, String jsPluginName) {
        titleRes = title;
        this.url = url;
        this.jsPluginName = jsPluginName;
    }

}
