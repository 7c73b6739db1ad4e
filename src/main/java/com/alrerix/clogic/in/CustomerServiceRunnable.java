/*
 * Carries the activity for one customer-service request so the dispatcher can post it with
 * runOnUiThread. run() starts the request with a CustomerServiceCallback, which reads activity
 * back from this object.
 */
package com.alrerix.clogic.in;

import android.app.Activity;

import com.alrerix.xiaomi.customerservice.CustomerServiceRequest;
import com.alrerix.xiaomi.request.RequestRunner;

class CustomerServiceRunnable implements Runnable {
    final Activity activity;

    CustomerServiceRunnable(SdkDispatcher dispatcher, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RequestRunner.request(new CustomerServiceRequest(activity),new CustomerServiceCallback(this), false);
    }
}
