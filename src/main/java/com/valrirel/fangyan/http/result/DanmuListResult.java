package com.valrirel.fangyan.http.result;

/**
 * What DanmuListParser hands back: the danmu list of a reply.
 */
public interface DanmuListResult {
}
