package com.valrirel.fangyan.act.view.pullableview;

/**
 * 
 * 实现此接口的View能够触发下拉和上拉操作
 *
 */
public interface Pullable {
    // 判断是否可以下拉，如果不需要下拉功能可以直接return false
    boolean canPullDown();

    // 判断是否可以上拉，如果不需要上拉功能可以直接return false
    boolean canPullUp();
}
