/*
 * Pairs a numeric error code with its message; both fields are public and can be changed.
 */
package com.alrerix.sdk.entity;

public class SWError {
    public int mErrCode;
    public String mErrMsg;

    public SWError(int code, String msg) {
        this.mErrCode = code;
        this.mErrMsg = msg;
    }
}
