package com.valrirel.fangyan.http.imp;

/**
 *Httpd基础操作接口
 */
public interface IParam {

}
