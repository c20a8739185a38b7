/*
 * Stand-in for com.amap.api.services.help.InputtipsQuery of AMap's search SDK
 * (com.amap.api:search), which asks AMap's servers, not to be had here (see
 * com.amap.api.services.core.LocalPois).
 */
package com.amap.api.services.help;

public class InputtipsQuery {
    private final String mKeyword;

    /**
     * For AMap the city only ranks its places first; the stand-in's file is one city's, so it is not
     * used.
     */
    public InputtipsQuery(String keyword, String city) {
        mKeyword = keyword;
    }

    public String getKeyword() {
        return mKeyword;
    }
}
