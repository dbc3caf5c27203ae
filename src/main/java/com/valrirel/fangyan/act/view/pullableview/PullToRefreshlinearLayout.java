/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.valrirel.fangyan.act.view.pullableview;

public class PullToRefreshlinearLayout { 
}
