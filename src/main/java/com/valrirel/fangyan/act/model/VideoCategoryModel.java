/*
 * One category with an id and a name, plus a select flag that starts false.
 */
package com.valrirel.fangyan.act.model;

public class VideoCategoryModel {
    public String category_id;
    public String category_name;
    public boolean select = false;

    public VideoCategoryModel(String category_id, String category_name) {
        this.category_id = category_id;
        this.category_name = category_name;
    }

    /**
     * Leaves category_id and category_name null and select false.
     */
    public VideoCategoryModel() {
    }
}
