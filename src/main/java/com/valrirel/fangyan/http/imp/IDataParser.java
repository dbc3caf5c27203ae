/*
 * Turns a JSON string into the matching IData reply type.
 */
package com.valrirel.fangyan.http.imp;

/**
 *Httpd基础操作接口
 */
public interface IDataParser<T extends IData> {
    T parse(String json);
}
