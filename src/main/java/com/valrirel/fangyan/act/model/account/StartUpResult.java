/*
 * Response wrapper holding a StartUp payload.
 */
package com.valrirel.fangyan.act.model.account;

public class StartUpResult extends BaseResult {
    public StartUp data;

    /**
     * Prints only data and leaves out the inherited code, ok, reason and err.
     */
    @Override
    public String toString() {
        return "StartUpResult{" +
                "data=" + data +
                '}';
    }
}
