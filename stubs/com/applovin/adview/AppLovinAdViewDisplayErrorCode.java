/*
 * Stand-in for the AppLovin SDK's banner display errors (com.applovin.adview.AppLovinAdViewDisplayErrorCode).
 */
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
