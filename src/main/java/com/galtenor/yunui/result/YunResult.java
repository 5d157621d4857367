/*
 * Collects a result code and optional fields into one Android Bundle, which callers read back
 * through data(). The constructor always stores the code. Named setters write fixed keys such as
 * message, order and status, plus the custom type, app id, nickname and open id keys. The put
 * methods accept any key. A write to a key already present replaces its earlier value, so putInt
 * with RESULT_CODE overwrites the constructor's code.
 */
package com.galtenor.yunui.result;

import android.os.Bundle;

public class YunResult {

    public static final String RESULT_CODE = "code";

    public static final String RESULT_MESSAGE = "message";

    public static final String PAY_ORDER = "order";

    public static final String PAY_STATUS = "status";

    //自定义的key
    public static final String RESULT_TYPE = "lysdk_type";
    public static final String APP_ID = "lysdk_appId";
    public static final String NICK_NAME = "key_ly_nick_name";
    public static final String OPEN_ID = "key_ly_id";

    /**
     * Created with the object and never replaced, so every setter and put call writes into this
     * same Bundle.
     */
    private Bundle mBundle = new Bundle();

    public YunResult(int resultCode) {
        mBundle.putInt(RESULT_CODE, resultCode);
    }

    public void setResultMessage(String resultMessage) {
        mBundle.putString(RESULT_MESSAGE, resultMessage);
    }

    public void setPayOrder(String payOrder) {
        mBundle.putString(PAY_ORDER, payOrder);
    }

    public void setPayStatus(int payStatus) {
        mBundle.putInt(PAY_STATUS, payStatus);
    }

    public void setResultType(int resultType) {
        mBundle.putInt(RESULT_TYPE, resultType);
    }

    public void setAppId(String appId) {
        mBundle.putString(APP_ID, appId);
    }

    public void setNickName(String nickName) {
        mBundle.putString(NICK_NAME, nickName);
    }

    public void setOpenId(String openId) {
        mBundle.putString(OPEN_ID, openId);
    }

    public void putString(String key, String value) {
        // Stored through putCharSequence; because the value is a String, Bundle.getString and
        // getCharSequence can both read it back.
        mBundle.putCharSequence(key, value);
    }

    public void putInt(String key, int value) {
        mBundle.putInt(key, value);
    }

    public void putLong(String key, long value) {
        mBundle.putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
    }

    public void putDouble(String key, double value) {
        mBundle.putDouble(key, value);
    }

    public void putFloat(String key, float value) {
        mBundle.putFloat(key, value);
    }

    public void putByte(String key, byte value) {
        mBundle.putByte(key, value);
    }

    public void putChar(String key, char value) {
        mBundle.putChar(key, value);
    }

    public void putShort(String key, short value) {
        mBundle.putShort(key, value);
    }

    public Bundle data() {
        // Returns the live Bundle rather than a copy, so writes made after this call are visible
        // to whoever holds it.
        return mBundle;
    }

}
