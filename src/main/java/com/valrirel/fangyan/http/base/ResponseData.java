package com.valrirel.fangyan.http.base;

/**
 * Marks the data classes that a reply is read into (a message, a message list).
 */
public interface ResponseData {
}
