/*
 * Connection callback from initPay; initFail receives a billing response code or 404.
 */
package com.renrarex.haiwai.google.pay.module;

public interface OnInitGooglePayListener {
    void initSuccess();
    void initFail(int responseCode, String msg);
}
