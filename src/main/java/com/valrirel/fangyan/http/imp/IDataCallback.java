package com.valrirel.fangyan.http.imp;

/**
 *Httpd基础操作接口
 */
public interface IDataCallback<T extends IData> {
    /**
     * Receives the parsed IData object of type T for a request.
     */
    void onData(T data);
}
