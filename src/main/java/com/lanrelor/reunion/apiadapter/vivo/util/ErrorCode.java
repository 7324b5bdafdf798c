/*
 * Maps a vivo payment result code to a Chinese message: 0 paid, -1 cancelled, -2 not paid, -100
 * still being confirmed, anything else unknown error.
 */
package com.lanrelor.reunion.apiadapter.vivo.util;

/**
 * @Description:vivo支付结果码说明
 */
public class ErrorCode {

    public static String getErrorCodeMsg(int code) {
        switch (code) {
            case 0:
                return "支付成功";
            case -1:
                return "取消支付";
            case -2:
                return "未完成付款";
            case -100:
                return "支付结果确认中";
            default:
                return "未知错误";
        }
    }
}
