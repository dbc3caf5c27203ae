/*
 * Plain holder of a single certify URL string.
 */
package com.valrirel.fangyan.act.model;

/**
 * 申请认证url数据
 */
public class AttestationURL {
	public String certify_url;
}
