package com.galtenor.yunmain.config;

/** The host app's config as the library reads it by reflection; tests set its fields. */
public class YunConfig {
    public static int RESTART_TYPE = 1;
    public static int MOBILE_DATA_TIP_TYPE = 1;
}
