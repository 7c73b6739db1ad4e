/*
 * Handles the customer-service response by parsing the JSON body, reading its "info" field as a
 * second JSON string, and taking the QQGroupKey from it to launch a QQ deep link that carries that
 * key. An empty response, an empty info or an empty key each stops the flow with its own toast.
 * Any parse or launch exception is caught and reported with the install-QQ toast.
 */
package com.alrerix.clogic.in;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.xiaomi.activation.Logger;
import com.alrerix.xiaomi.activation.ToastUtil;

import org.json.JSONObject;

class CustomerServiceCallback implements ICallback<String> {
    final CustomerServiceRunnable runnable;

    CustomerServiceCallback(CustomerServiceRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositive(String response) {
        if (TextUtils.isEmpty(response)) {
            ToastUtil.showToast(runnable.activity, "暂无客服信息");
            return;
        }
        Logger.debug("客服接口返回信息 ==》 " + response);
        try {
            // The "info" value is itself JSON text, so it is parsed a second time; an info string
            // that is not valid JSON also ends in the catch block and its install-QQ toast.
            JSONObject jsonObject = new JSONObject(response);
            String info = jsonObject.optString("info");
            if (TextUtils.isEmpty(info)) {
                ToastUtil.showToast(runnable.activity, "暂无配置客服info信息");
                return;
            }
            JSONObject json = new JSONObject(info);
            String QQGroupKey = json.optString("QQGroupKey");
            if (TextUtils.isEmpty(QQGroupKey)) {
                ToastUtil.showToast(runnable.activity, "暂无配置QQ群key");
                return;
            }
            Intent intent = new Intent();
            // The key is appended unencoded after a prefix that is already URL-encoded.
            String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + QQGroupKey;
            intent.setData(Uri.parse(url));
            runnable.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(runnable.activity, "请先安装手机QQ");
        }
    }

    @Override
    public void onNegative(Bundle bundle) {
        if (bundle != null) {
            ToastUtil.showToast(runnable.activity, bundle.getString("errorMessage"));
        }
    }
}
