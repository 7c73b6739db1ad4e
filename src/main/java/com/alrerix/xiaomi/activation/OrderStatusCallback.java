/*
 * Handles the server's reply to one order-status query. A reply with status 2 schedules each
 * delayed purchase report, passes the amount and pay time to the CPS loader, deletes the stored
 * order and reports success through the session's pay callback unless the user has logged out. Any
 * other status either deletes the order, on the final attempt, or queues one more query five
 * minutes later through OrderRetryRunnable. All scheduling goes through the session's main-thread
 * handler. A failed request only shows a toast.
 */
package com.alrerix.xiaomi.activation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alrerix.clogic.in.helper.marketad.CommonAdApi;
import com.alrerix.clogic.in.helper.plugin.cps.CpsSdkLoader;
import com.alrerix.clogic.in.helper.room.DatabaseManager;
import com.alrerix.clogic.in.helper.room.PayEntity;
import com.alrerix.clogic.out.ICallback;
import com.alrerix.clogic.out.SWApplication;
import com.alrerix.xiaomi.order.OrderReportDelay;
import com.alrerix.xiaomi.order.OrderStatusReturnData;
import com.alrerix.xiaomi.request.RequestRunner;

import java.util.List;

class OrderStatusCallback implements ICallback<String> {
    final SessionManager sessionManager;
    final String orderId;
    /**
     * When true, an unpaid status drops the stored order instead of scheduling another check,
     * which keeps each chain to at most two queries.
     */
    final boolean finalAttempt;

    OrderStatusCallback(SessionManager sessionManager, String orderId, boolean finalAttempt) {
        this.sessionManager = sessionManager;
        this.orderId = orderId;
        this.finalAttempt = finalAttempt;
    }

    @Override
    public void onPositive(final String response) {
        OrderStatusReturnData orderStatus = RequestRunner.gson.fromJson(response, OrderStatusReturnData.class);
        // A null parse result ends handling with no callback and no retry.
        if (orderStatus == null)
            return;
        switch (orderStatus.getStatus()) {
            case 2:
                // Reports and the CPS call run only while the order is still in the local
                // database; otherwise the code goes straight to removal and the success callback.
                final PayEntity entity = DatabaseManager.getInstance().getPayDao().findByOrderId(orderId);
                if (entity != null) {
                    String amount = orderStatus.getPrice();
                    List<OrderReportDelay> delays = orderStatus.getReportList();
                    if (delays != null && delays.size() > 0) {
                        for (int i = 0; i < delays.size(); i++) {
                            final OrderReportDelay reportDelay = delays.get(i);
                            if (reportDelay != null) {
                                // Each report waits for its own delay, converted from seconds in
                                // long arithmetic; for example, delaySeconds 3 gives 3000 ms.
                                sessionManager.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String money = reportDelay.getMoney();
                                        String adSdkName = SwAdIdUtil.getAdSdkName(SWApplication.context);
                                        // Only for this ad SDK name is the amount cut at the first
                                        // dot, so "12.50" becomes "12"; other SDKs get the full
                                        // string.
                                        if ("SWTouTiaoActionSDK".equals(adSdkName)) {
                                            if (money.contains(".")) {
                                                money = money.substring(0, money.indexOf("."));
                                            }
                                        }
                                        // The ad API is read when the report fires, not when it is
                                        // scheduled; if it is null then, that report is dropped.
                                        CommonAdApi commonAdApi = SWApplication.commonAdApi;
                                        if (commonAdApi != null) {
                                            commonAdApi.reportPurchase(money);
                                        }
                                    }
                                }, reportDelay.getDelaySeconds() * 1000L);
                            }
                        }
                    } else {
                        Log.i("xqx-test", "report is empty");
                        Logger.debug("report is empty");
                    }
                    //从数据库中删除该订单
                    sessionManager.removeOrder(orderId);
                    sessionManager.payInfo.setChannel(orderStatus.getChannel());
                    String payTime = orderStatus.getPayTime();
                    // If the server sends no price, the price saved with the local order is used.
                    if (TextUtils.isEmpty(amount)) {
                        amount = entity.getPrice();
                    }
                    CpsSdkLoader.loadSdkApi().pay(sessionManager.payInfo.getContext(), sessionManager.payInfo, orderId, amount, payTime);
                }
                //从数据库中删除该订单
                sessionManager.removeOrder(orderId);
                // The order is deleted before this check, so a logged-out user still loses the
                // stored order but gets no success callback.
                if (sessionManager.loggedOut)
                    return;
                if (sessionManager.payCallback != null) {
                    sessionManager.payCallback.onSuccess(null);
                }
                break;
            default:
                if (finalAttempt) {
                    sessionManager.removeOrder(orderId);
                    if (sessionManager.loggedOut)
                        return;
                } else {
                    // 5 * 60 * 1000 = 300000 ms; the retry passes finalAttempt true, so that
                    // second reply never schedules another.
                    sessionManager.handler.postDelayed(new OrderRetryRunnable(this), 5 * 60 * 1000);
                }
        }

    }

    @Override
    public void onNegative(Bundle error) {
        // Without a context no toast can be shown, so the error is dropped.
        if (sessionManager.payInfo.getContext() == null) {
            return;
        }
        if (error != null) {
            ToastUtil.showToast(sessionManager.payInfo.getContext(), error.getString("errorMessage"));
        }
    }
}
