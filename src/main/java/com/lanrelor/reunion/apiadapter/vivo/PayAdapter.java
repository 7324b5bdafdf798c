/*
 * Carries an order from the reunion SDK into vivo payment and back. openPayPage checks the channel
 * user id and gives the reunion SDK a confirm payload. pay then validates the order's infullData
 * JSON into a VivoPayInfo and calls vivo payV2, and vivo's result callback maps the result code to
 * the listener. Listener and pay info are static, so each pay call replaces those of the previous
 * one, and the callback reports to the latest listener. On success the order is acknowledged to
 * vivo before the listener is told.
 */
package com.lanrelor.reunion.apiadapter.vivo;

import android.app.Activity;

import com.lanrelor.reunion.apiadapter.IPayAdapter;
import com.lanrelor.reunion.apiadapter.vivo.util.ChannelConstant;
import com.lanrelor.reunion.apiadapter.vivo.util.ErrorCode;
import com.lanrelor.reunion.core.bean.OrderInfo;
import com.lanrelor.reunion.core.helper.UserAuthHelper;
import com.lanrelor.reunion.core.listener.ChannelSelectPayListener;
import com.lanrelor.reunion.core.listener.ReunionPayListener;
import com.lanrelor.reunion.utils.CommonUtil;
import com.lanrelor.reunion.utils.ReunionLog;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAdapter implements IPayAdapter {
    /**
     * Set at the start of every pay call and read later by the asynchronous pay callback.
     */
    private static ReunionPayListener reunionPayListener;
    /**
     * Rebuilt by createChannelPayInfo on each pay call; it is null after any failed validation.
     */
    private static VivoPayInfo mChannelPayInfo;

    @Override
    public void openPayPage(final Activity activity, OrderInfo orderInfo, ChannelSelectPayListener channelSelectPayListener) {
        JSONObject data = new JSONObject();
        // vivo平台只可以跳转渠道sdk支付
        String channelUserId = UserAuthHelper.getChannelUserInfo().optString("channelUserId");
        if (CommonUtil.isBlank(channelUserId)) {
            ReunionLog.error("channelUserInfo.channelUserId isEmpty");
            channelSelectPayListener.onFailed("下单失败，未获取到渠道用户ID");
            return;
        }
        try {
            // For channel user u1 the payload is
            // {"infullType":INFULL_TYPE_VALUE,"packageData":{"openId":"u1"}}.
            data.put("infullType", ChannelConstant.INFULL_TYPE_VALUE); // 渠道sdk类型
            JSONObject packageData = new JSONObject();
            packageData.put("openId", channelUserId);
            data.put("packageData", packageData);
        } catch (JSONException e) {
            ReunionLog.printStackTrace(e);
        }
        ReunionLog.debug(String.format("[channelSdk->openPayPage, data-%s]", data.toString()));
        // The listener gets the payload even if a JSON put above threw.
        channelSelectPayListener.onConfirm(data);
    }

    @Override
    public void pay(final Activity activity, final OrderInfo orderInfo, ReunionPayListener listener) {
        reunionPayListener = listener;
        try {
            // Every invalid field comes back as an IllegalArgumentException and gives the player
            // one general message; the detail goes only to the log.
            createChannelPayInfo(orderInfo);
        } catch (IllegalArgumentException e) {
            ReunionLog.error(String.format("[channelSdk->pay param error, param-%s]", e.getMessage()));
            reunionPayListener.onError("下单失败，支付参数异常！");
            return;
        }
        try {
            // An exception thrown directly by payV2 becomes an error here; the payment result
            // itself comes later through mChannelSdkPayCallback.
            VivoUnionSDK.payV2(activity, mChannelPayInfo, mChannelSdkPayCallback);
        } catch (Exception e) {
            ReunionLog.error(String.format("[channelSdk->pay fail, msg-%s]", e.getMessage()));
            ReunionLog.printStackTrace(e);
            reunionPayListener.onError("支付异常，请稍后重试！");
        }
    }

    /**
     * 渠道sdk支付结果回调
     */
    private final VivoPayCallback mChannelSdkPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
            // 0 is success, -1 is cancel and -100 is still in progress; any other code is an
            // error, e.g. code 5 gives 支付失败，<ErrorCode text>(5)！. orderResultInfo must be non-null
            // on success.
            if (resultCode == 0) {
                ReunionLog.debug(String.format("[channelSdk->pay success, code-%s, orderResultInfo-%s]", resultCode, orderResultInfo.toString()));
                // Success is not reported here; reportChannelSdkOrderComplete calls onSuccess
                // after it acknowledges the order.
                reportChannelSdkOrderComplete(orderResultInfo.getCpOrderNumber(), orderResultInfo.getTransNo());
            } else if (resultCode == -1) {
                ReunionLog.debug("[channelSdk->pay cancel]");
                reunionPayListener.onCancel();
            } else if (resultCode == -100) {
                ReunionLog.error(String.format("[channelSdk->pay dealing, code-%s, errorMsg-%s]", resultCode, ErrorCode.getErrorCodeMsg(resultCode)));
                reunionPayListener.onDealing();
            } else {
                ReunionLog.error(String.format("[channelSdk->pay fail, code-%s, errorMsg-%s]", resultCode, ErrorCode.getErrorCodeMsg(resultCode)));
                reunionPayListener.onError(String.format("支付失败，%s(%s)！", ErrorCode.getErrorCodeMsg(resultCode), resultCode));
            }
        }
    };

    /**
     * 渠道sdk支付成功，调用订单完成接口，返回订单信息
     * @param centerOrderNo
     * @param transNo
     */
    private static void reportChannelSdkOrderComplete(String centerOrderNo, String transNo) {
        ReunionLog.debug(String.format("[channelSdk->pay success to reportOrderComplete. centerOrderNo-%s, transNo-%s]",
                centerOrderNo, transNo));

        // With an empty trans number it returns before onSuccess, so the listener gets no result
        // for this payment.
        if (CommonUtil.isEmpty(transNo)) {
            ReunionLog.error("[channelSdk->pay success, reportOrderComplete params error, transNo isEmpty]");
            return;
        }
        List<String> orderList = new ArrayList<>();
        orderList.add(transNo);
        try {
            // Acknowledges this single order with false; onSuccess is reached only if this call
            // does not throw, and if it throws the listener hears nothing.
            VivoUnionSDK.reportOrderComplete(orderList, false);
            reunionPayListener.onSuccess() ;
        } catch (Exception e) {
            ReunionLog.error(String.format("[channelSdk->pay success, reportOrderComplete exception, centerOrderNo-%s, transNo-%s, msg-%s]",
                    centerOrderNo, transNo, e.getMessage()));
            ReunionLog.printStackTrace(e);
        }
    }

    /**
     * 构建渠道sdk支付所需参数
     * @param order
     * @throws IllegalArgumentException
     */
    private static void createChannelPayInfo(OrderInfo order) throws IllegalArgumentException {
        // Cleared first so that a rejected order never leaves the previous order's pay info in
        // place.
        mChannelPayInfo = null;
        if (order == null || CommonUtil.isBlank(order.getInfullData())) {
            throw new IllegalArgumentException("orderInfo or infullData isNull");
        }
        ReunionLog.debug(String.format("[channelSdk->createChannelPayInfo, infullData-%s]", order.getInfullData()));

        JSONObject infullData = null;
        try {
            // A parse failure is rethrown as IllegalArgumentException, so pay needs only one catch
            // for every bad-input case.
            infullData = new JSONObject(order.getInfullData());
        } catch (JSONException e) {
            ReunionLog.printStackTrace(e);
            throw new IllegalArgumentException(String.format("orderInfo.infullData is not jsonObject, data-%s",
                    order.getInfullData()));
        }

        // Fields are checked in this order and the first blank one throws; missing keys read as
        // empty strings.
        String appId = infullData.optString("appId");
        if (CommonUtil.isBlank(appId)) {
            throw new IllegalArgumentException("infullData.appId isEmpty");
        }
        String signature = infullData.optString("signature");
        if (CommonUtil.isBlank(signature)) {
            throw new IllegalArgumentException("infullData.sign isEmpty");
        }
        String cpOrderNumber = infullData.optString("cpOrderNumber");
        if (CommonUtil.isBlank(cpOrderNumber)) {
            throw new IllegalArgumentException("infullData.cpOrderNumber isEmpty");
        }
        String notifyUrl = infullData.optString("notifyUrl");
        if (CommonUtil.isBlank(notifyUrl)) {
            throw new IllegalArgumentException("infullData.notifyUrl isEmpty");
        }
        // A missing or non-numeric orderAmount reads as 0 and is rejected; a value of 600 passes
        // and becomes the string "600" in the builder.
        int orderAmount = infullData.optInt("orderAmount", 0);
        if (orderAmount == 0){
            throw new IllegalArgumentException("infullData.orderAmount isEquals 0");
        }
        String productName = infullData.optString("productName");
        if (CommonUtil.isBlank(productName)) {
            throw new IllegalArgumentException("infullData.productName isEmpty");
        }
        String productDesc = infullData.optString("productDesc");
        if (CommonUtil.isBlank(productDesc)) {
            throw new IllegalArgumentException("infullData.productDesc isEmpty");
        }
        // The key read is lowercase extuid, while the error message calls it extUid.
        String extUid = infullData.optString("extuid");
        if (CommonUtil.isBlank(extUid)) {
            throw new IllegalArgumentException("infullData.extUid isEmpty");
        }

        // All eight checked values go into the builder, with the amount turned back into a string.
        mChannelPayInfo = new VivoPayInfo.Builder()
                .setAppId(appId) /*应用ID设置*/
                .setCpOrderNo(cpOrderNumber)
                .setProductName(productName) /*商品名称设置*/
                .setProductDesc(productDesc) /*商品描述设置*/
                .setNotifyUrl(notifyUrl) /*支付结果回调通知地址*/
                .setOrderAmount(String.valueOf(orderAmount))/* 商品价格设置*/
                .setVivoSignature(signature) /*签名设置*/
                .setExtUid(extUid) /*拉起支付的用户ID*/
                .build();
        ReunionLog.debug(String.format("[channelSdk->pay params-%s, extUid: %s]", mChannelPayInfo.toString(), extUid));
    }
}
