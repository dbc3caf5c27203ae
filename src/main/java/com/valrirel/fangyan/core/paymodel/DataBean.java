/*
 * Payload type with no fields, used as the data of FocusReportResult.
 */
package com.valrirel.fangyan.core.paymodel;

public class DataBean {
}
