/*
 * A list of BarrBody items that also implements IData, so a parser can return it as a result.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.service.msg.body.BarrBody;

import java.util.ArrayList;

public class BarrList extends ArrayList<BarrBody> implements IData{

    public BarrList(int size) {
        super(size);
    }
}
