/*
 * Turns a response body string into a result object, as synexecute uses it.
 */
package com.weldevel.base.utils.http;

public interface IDataParser {
     public Object parseData(String data);


}
