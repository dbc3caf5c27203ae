// Stand-in for the iFlytek speech SDK (not on Maven Central): a piece of recognised text (JSON).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
