/*
 * Callback that receives queryAndConsumePurchase's result: a purchases list or a billing result.
 */
package com.renrarex.haiwai.google.pay.module;

import com.alibaba.fastjson.JSONObject;

public interface OnGoogleProductQueryListener {
    void OnProductQueryArray(JSONObject result);
}
