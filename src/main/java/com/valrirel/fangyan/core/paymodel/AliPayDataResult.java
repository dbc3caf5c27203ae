/*
 * Parsed Alipay order response: the shared ok and reason fields plus the AliPayData payload.
 */
package com.valrirel.fangyan.core.paymodel;

public class AliPayDataResult extends BasePayDataResult {
   public AliPayData data;
}
