package com.valrirel.fangyan.http.imp;

/**
 *Httpd基础操作接口
 */
public interface IDataCallback<T extends IData> {
    /**
     * Receives the parsed IData object of type T for a request.
     */
    default void onData(T data) {
    }

    /**
     * What Api calls with the parsed reply; hands it on to onData unless overridden.
     */
    @SuppressWarnings("unchecked")
    default void onReceiveData(IData data) {
        onData((T) data);
    }
}
