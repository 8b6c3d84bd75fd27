/*
 * Stand-in for the StartApp SDK's ad (com.startapp.android.publish.adsCommon.Ad).
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
    protected String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
