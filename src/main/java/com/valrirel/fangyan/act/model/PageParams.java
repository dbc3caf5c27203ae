/*
 * Tracks a page number and a fixed page size for paged requests. It remembers the starting page so
 * resetPageNum can return to it after incPageNum has advanced.
 */
package com.valrirel.fangyan.act.model;

public class PageParams {
    public static final int DEF_PAGE_NUM  = 1;
    public static final int DEF_PAGE_SIZE = 20;

    private int pageNum       = DEF_PAGE_NUM;
    private int pageSize      = DEF_PAGE_SIZE;
    private int firstPageNum;

    public PageParams(int pageNum, int pageSize) {
        // Both fields start at the given number; for example, new PageParams(0, 10) resets to 0
        // rather than to DEF_PAGE_NUM.
        this.pageNum = this.firstPageNum = pageNum;
        this.pageSize = pageSize;
    }

    public PageParams() {
        this(DEF_PAGE_NUM, DEF_PAGE_SIZE);
    }

    public void resetPageNum() {
        this.pageNum = firstPageNum;
    }

    public int getPageNum() {
        return this.pageNum;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void incPageNum() {
        pageNum++;
    }
}
