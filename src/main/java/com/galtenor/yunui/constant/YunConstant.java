/*
 * Holds the shared tag string that log calls write with.
 */
package com.galtenor.yunui.constant;

public class YunConstant {

    public static final String TAG = "lbclda";

}
