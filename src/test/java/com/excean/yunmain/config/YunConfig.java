package com.excean.yunmain.config;

/** The host app's config in its old package, read for keys the new one lacks. */
public class YunConfig {
    public static boolean SHOW_ERROR_MSG = true;
    public static int RESTART_DELAY_TIME = 120;
}
