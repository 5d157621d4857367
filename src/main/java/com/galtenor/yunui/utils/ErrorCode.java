/*
 * Integer result codes: -1 for unknown, 0 for success and 1 for cancel, with failure codes in the
 * 100s. The numbers are not contiguous, so compare against these constants rather than ranges.
 */
package com.galtenor.yunui.utils;

public class ErrorCode {

	/** 未知错误 */
	public static final int ERROR_UNKNOWN = -1;

	/** 操作成功 */
	public static final int ERROR_OK = 0;

	/** 操作被取消 */
	public static final int ERROR_CANCEL = 1;

	/** 网络连接失败 */
	public static final int ERROR_NETWORK = 101;

	/** 服务器异常 */
	public static final int ERROR_SERVER = 103;

	/** 无效的订单号 */
	public static final int ERROR_INVALID_ORDER = 108;

	/** 无效的参数 */
	public static final int ERROR_INVALID_ARGUMENTS = 109;

	/** 重复支付同一个订单 */
	public static final int ERROR_REPEAT_PAY = 110;

	/**
	 * Separate from ERROR_CANCEL (1), so callers that check for cancellation must test both codes.
	 */
	public static final int ERROR_PAY_CANCEL = 111;

	public static final int ERROR_PAY_UNKNOWN = 112;
	public static final int ERROR_LOGIN_ERROR = 115;
	/** 限制支付 */
	public static final int ERROR_PAY_LIMITED = 116;
	public static final int NULL_PAY_MSG = 117;
	public static final int NOT_LOGIN = 118;
	
	
}
