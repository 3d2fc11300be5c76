/*
 * Callback that receives queryPurchaseHistory's result object, which always has code 200.
 */
package com.renrarex.haiwai.google.pay.module;

import com.alibaba.fastjson.JSONObject;

/**
 * 查询商品历史交易的监听
 */
public interface OnGoogleProductQueryHistoryListener {
    void OnProductQueryHistory(JSONObject historyObj);
}
