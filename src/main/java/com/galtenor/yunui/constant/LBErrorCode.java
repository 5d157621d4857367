package com.galtenor.yunui.constant;

/**
 * 乐变sdk错误码
 */

public class LBErrorCode {

    /**
     * 未知错误 (保留)
     */
    public static final int UNKNOWN_ERROR = -1;

    /**
     * IO 错误
     */
    public static final int DISK_ERROR = 20001;

    /**
     * 网络连接超时
     */
    public static final int NET_TIMEOUT = 20002;

    /**
     * 网络连接断开
     */
    public static final int NET_DISCONNECT = 20003;

    /**
     * 网络错误 (保留)
     */
    public static final int NET_ERROR = 20004;

}
