/*
 * Holds the string keys, result codes and fallback values used by the channel adapter classes.
 * Most fields are parameter, callback or event key names. LOGIN_CANCEL and LOGIN_FAIL are integer
 * result codes, and UserAdapter passes LOGIN_FAIL when login throws. DEFAULT_SERVER_ID and
 * DEFAULT_SERVER_NAME replace the server values in role reports whenever either value is blank.
 */
package com.lanrelor.reunion.apiadapter.vivo.util;

/**
 * @Description:静态参数信息
 */
public class ChannelConstant {

    // 登录成功回调 用户唯一ID
    public static final String LOGIN_USER_OPENID = "userOpenId";
    // 登录成功回调 用户名称
    public static final String LOGIN_USER_NAME = "userName";
    // 登录取消标志值
    public static final int LOGIN_CANCEL = 0;
    // 登录失败标志值
    public static final int LOGIN_FAIL = -1;
    //上报聚力日志登录标志,登录用户name
    public static final String LOGIN_CHANNEL_USER_NAME = "channelUserName";
    //上报聚力日志登录标志,登录用户id
    public static final String LOGIN_CHANNEL_USER_ID = "channelUserId";

    // 支付成功后服务器通知地址
    public static final String NOTIFY_URL = "notifyUrl";
    //应用渠道APPID
    public static final String APP_ID_PARAM = "appId";
    //渠道签名
    public static final String SIGNATURE_PARAM = "signature";
    //支付参数订单金额
    public static final String ORDER_AMOUNT = "orderAmount";
    //CP订单号
    public static final String CP_ORDER_NUMBER = "cpOrderNumber";
    //商品描述
    public static final String PRODUCT_DESC = "productDesc";
    //商品名称
    public static final String PRODUCT_NAME = "productName";
    //用户唯一标识
    public static final String OPENID = "openId";
    //扩展信息
    public static final String EXT_UID = "extuid";
    public static final String PACKAGE_DATA = "packageData";
    public static final String AUTH_OPEN_TOKEN = "opentoken";
    /**
     * Holds the same text as LOGIN_USER_NAME, so both constants resolve to the identical key
     * "userName".
     */
    public static final String AUTH_USER_NAME = "userName";

    //VIVO渠道侧对于信任设备的特殊标识，用户在参数中使用，用以vivo渠道校验
    public static final String INFULL_TYPE = "infullType";
    //渠道参数中的App-ID
    public static final String CHANNEL_PARAMS_APP_ID = "App-ID";
    /**
     * Declared as an int, unlike the string keys around it, so it carries a number rather than
     * text.
     */
    public static final int INFULL_TYPE_VALUE = 80212;

    //默认服务器ID。VIVO渠道是必须要填写上报服务器ID，所以准备了一个默认的。
    public static final String DEFAULT_SERVER_ID = "102";
    //默认服务器名称,UTF-8
    public static final String DEFAULT_SERVER_NAME = "VIVO服";

    /**
     * Names for channel SDK events: init failure, init success, missed-order resupply, new version
     * found and account switch.
     */
    public static final String EVENT_NAME_SDK_INIT_FAIL = "ChannelSdkInitFail";
    public static final String EVENT_NAME_SDK_INIT_SUCCESS = "ChannelSdkInitSuccess";
    public static final String EVENT_NAME_REPORT_MISS_ORDER = "ChannelSdkReSupplyOrder";
    public static final String EVENT_NAME_FIND_NEW_VERSION = "ChannelSdkFindNewVersion";
    public static final String EVENT_NAME_SWITCH_USER = "ChannelSdkSwitchAccountCallback";

    /**
     * These hold key names, not values; each string is the name of a field rather than data for
     * it.
     */
    public static final String EVENT_VALUE_FAIL_TYPE = "FailReasonType";
    public static final String EVENT_VALUE_FAIL_REASON = "FailReason";
    public static final String EVENT_VALUE_APP_NEW_VERSION = "AppNewVersion";

}
