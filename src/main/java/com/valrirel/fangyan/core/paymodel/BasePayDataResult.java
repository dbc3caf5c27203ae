/*
 * Fields common to payment replies; WxPayChannel checks ok and maps reason to a result code.
 */
package com.valrirel.fangyan.core.paymodel;

public class BasePayDataResult {
    public boolean ok;
    public String reason;
}
