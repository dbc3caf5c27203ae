package com.valrirel.fangyan.act.model;

/**
 * Reply envelope read by ApiImpl: ok, reason and code as in BaseResult, with a typed data.
 */
public class Result<T> {
    public boolean ok;
    public String reason;
    public int code;
    public T data;

    public boolean isOk() {
        return ok;
    }

    public String getReason() {
        return reason;
    }

    public T getData() {
        return data;
    }
}
