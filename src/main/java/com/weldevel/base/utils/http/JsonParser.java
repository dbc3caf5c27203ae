/*
 * Parses JSON text with the shared JacksonUtils into the given class, or into a list of it when
 * isList is set; the single-argument constructor parses one object.
 */
package com.weldevel.base.utils.http;

import com.weldevel.base.utils.JacksonUtils;

public class JsonParser implements IDataParser {
    private Class parserClass;
    private boolean isList;

    public JsonParser(Class parserClass, boolean isList) {
        this.parserClass = parserClass;
        this.isList = isList;
    }

    public JsonParser(Class parserClass) {
        this(parserClass, false);
    }

    @Override
    public Object parseData(String data) {
        return isList ? JacksonUtils.getInstance().parseJson2List(data, parserClass) : JacksonUtils.getInstance().parseJson2Obj(data, parserClass);
    }
}
