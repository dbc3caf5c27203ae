/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.valrirel.fangyan.act.dialog;

public class ConfirmDialog2 {

}
