package com.alrerix.xiaomi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrerix.xiaomi.activation.ResourceUtil;

/**
 * A notice with an OK and a cancel button (layout sw_ok_cancel_dialog). OK closes the dialog and
 * runs the listener; cancel only closes it.
 */
public class OkCancelDialog extends Dialog {

    /**
     * What the OK button does.
     */
    public abstract static class ClickListener {
        public abstract void onClick(View view);
    }

    public OkCancelDialog(Activity activity, String text, final ClickListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "sw_ok_cancel_dialog"));
        ((TextView) findViewById(ResourceUtil.getViewId(activity, "sw_dialog_text"))).setText(text);
        findViewById(ResourceUtil.getViewId(activity, "sw_dialog_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        findViewById(ResourceUtil.getViewId(activity, "sw_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
