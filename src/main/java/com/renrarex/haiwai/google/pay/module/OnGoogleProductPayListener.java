/*
 * Callback for purchase outcomes: a purchase map on success, user cancellation, or a failure text.
 */
package com.renrarex.haiwai.google.pay.module;

import com.alibaba.fastjson.JSONObject;

public interface OnGoogleProductPayListener {
    void OnProductPaySuccess(JSONObject mapping);
    void OnProductPayCancel();
    void OnProductPayFail(String responseCodeAndMsg);

}
