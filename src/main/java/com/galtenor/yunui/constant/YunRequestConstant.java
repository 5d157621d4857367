/*
 * Holds the key names for a request's type, app id, open id, order data, price, description and
 * product fields.
 */
package com.galtenor.yunui.constant;

public class YunRequestConstant {

    public static final String KEY_TYPE = "type";

    public static final String KEY_APP_ID = "appId";

    public static final String KEY_OPEN_ID = "openId";

    public static final String KEY_ORDER_DATA = "data";

    public static final String KEY_PRICE = "price";

    public static final String KEY_DESCRIPTION = "description";

    public static final String KEY_PRODUCT = "product";

}
