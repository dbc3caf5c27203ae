package com.valrirel.fangyan.core.message.service;

/**
 * 有运营活动
 */
public class OperateMessage {
}
