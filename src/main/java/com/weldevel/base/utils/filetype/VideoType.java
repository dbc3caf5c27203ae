/*
 * Maps each supported video format to its lowercase file extension, which toString returns, and
 * checks whether a given extension is one of them.
 */
package com.weldevel.base.utils.filetype;

public enum VideoType {
    // video
    GP("3gp"),
    AVI("avi"),
    RM("rm"),
    RMVB("rmvb"),
    MP4("mp4"),
    FLV("flv"),
    F4V("f4v"),
    MPE("mpeg"),
    MPEG("mpg"),
    WMV("wmv"),
    QMV("qmv"),
    QMVB("qmvb"),
    TS("ts"),
    M4V("m4v"),
    MKV("mkv"),
    MOV("mov"),
    VOB("vob"),
    AMV("amv"),
    BIK("bik"),
    M2TS("m2ts"),
    PMP("pmp"),
    RAM("ram"),
    SMV("smv"),
    HLV("hlv"),
    TP("tp"),;
    private String value;

    VideoType(String type) {
        value = type;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Compares the lowercased argument with each extension as a whole string, so "MKV" matches but
     * ".mkv" does not; a null argument throws.
     */
    public static boolean isContainsType(String pType) {
        for (VideoType o : VideoType.values()) {
            if (o.value.equals(pType.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
