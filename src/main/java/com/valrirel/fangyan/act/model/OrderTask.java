/*
 * Carries one order task id, which Jackson reads and writes under the key order_task_id.
 */
package com.valrirel.fangyan.act.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 订单任务类
 * 
 */
public class OrderTask {

    public OrderTask(String order_task_id) {
        super();
        this.order_task_id = order_task_id;
    }

    /**
     * 订单任务id
     */
    @JsonProperty("order_task_id")
    public String order_task_id;

}
