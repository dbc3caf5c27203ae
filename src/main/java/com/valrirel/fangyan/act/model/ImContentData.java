package com.valrirel.fangyan.act.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The JSON of an IM text message: its text and the extra tag the sender set.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImContentData {
    public String content;
    public String extra;

    public String getContent() {
        return content;
    }
}
