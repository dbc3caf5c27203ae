// Stand-in for the Baidu search SDK (not on Maven Central): the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + error + "]";
    }
}
