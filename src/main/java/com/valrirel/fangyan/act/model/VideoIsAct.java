package com.valrirel.fangyan.act.model;

/**
 * Wraps a single VideoAct under an activity field.
 */
public class VideoIsAct {
    public VideoAct activity;
}
