/*
 * Callback for acknowledgePurchase; the failure text is the response code and the debug message
 * joined by an underscore.
 */
package com.renrarex.haiwai.google.pay.module;

public interface OnGoogleProductAcknowledgeListener {
    void OnProductAcknowledgeSuccess();

    void OnProductAcknowledgeFail(String responseCodeAndMsg);
}
