/*
 * Holds a task_id together with a new_price, both as strings.
 */
package com.valrirel.fangyan.act.model;

public class RecordTask {
    public String new_price;
    public String task_id;
}
