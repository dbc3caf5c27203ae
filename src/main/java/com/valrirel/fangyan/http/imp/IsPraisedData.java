/*
 * Holds the single praised flag that IsPraisedParser builds from a server reply.
 */
package com.valrirel.fangyan.http.imp;

public class IsPraisedData implements IData {

    public boolean praised;

}
