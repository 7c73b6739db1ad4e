/*
 * Makes two substrings of a TextView's current text tappable, each with its own listener, and
 * draws them bold in one fixed color. A single lazily created instance holds the last built text
 * and spannable, and each call replaces both. setClickableParts reads the view's text, wraps the
 * first occurrence of each substring in a ClickableSpanImpl, turns on LinkMovementMethod and then
 * sets the spanned text back on the view.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableTextHelper {

    private SpannableStringBuilder spannable;

    private ClickableTextHelper() { }

    private static ClickableTextHelper instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static ClickableTextHelper getInstance() {
        if (instance == null) {
            synchronized (ClickableTextHelper.class) {
                if (instance == null) {
                    instance = new ClickableTextHelper();
                }
            }
        }
        return instance;
    }

    private String text = "";

    public void setClickableParts(final TextView textView,
                                  final String clickableString, final OnPartClickListener onPartClickListener,
                                  final String clickableString2, final OnPartClickListener onPartClickListener2) {
        text = textView.getText().toString();
        spannable = new SpannableStringBuilder(text);
        // Each span covers only the first occurrence, so both strings must appear in the text.
        // Example: text "Agree to Terms" with "Terms" gives indexOf 9 and a span from 9 to 14.
        spannable.setSpan(new ClickableSpanImpl(onPartClickListener, textView.getContext()),
                          text.indexOf(clickableString),
                          text.indexOf(clickableString) + clickableString.length(),
                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpanImpl(onPartClickListener2, textView.getContext()),
                          text.indexOf(clickableString2),
                          text.indexOf(clickableString2) + clickableString2.length(),
                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without this movement method, taps on the text are not passed to the ClickableSpans, so
        // the listeners would never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable);
    }

    private class ClickableSpanImpl extends ClickableSpan implements View.OnClickListener {

        private OnPartClickListener listener;

        public ClickableSpanImpl(OnPartClickListener onClickListener, Context context) {
            listener = onClickListener;
        }

        @Override
        public void onClick(View v) {
            listener.onPartClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the paint's link color and underline; the color is then
            // replaced and bold is added, while the underline stays.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#393C44"));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public interface OnPartClickListener {
        public void onPartClick(View v);
    }
}
