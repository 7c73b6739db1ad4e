/*
 * Reruns a pending order's status query with finalAttempt true, so an unpaid reply deletes the
 * order instead of scheduling another retry.
 */
package com.alrerix.xiaomi.activation;

class OrderRetryRunnable implements Runnable {
    final OrderStatusCallback statusCallback;

    OrderRetryRunnable(OrderStatusCallback callback) {
        statusCallback = callback;
    }

    @Override
    public void run() {
        statusCallback.sessionManager.queryOrderStatus(statusCallback.orderId, true);
    }
}
