/*
 * Status fields shared by the Result classes that extend it, with a toString listing all four.
 */
package com.valrirel.fangyan.act.model.account;

import com.valrirel.fangyan.act.model.ErrorInfo;

public class BaseResult {
    /**
     * code starts at -1, so a result whose code was never assigned reads -1.
     */
    public int code = -1;
    public boolean ok;
    public String reason;
    public ErrorInfo err;

    @Override
    public String toString() {
        return "BaseResult{" +
                "code=" + code +
                ", ok=" + ok +
                ", reason='" + reason + '\'' +
                ", err=" + err +
                '}';
    }
}
