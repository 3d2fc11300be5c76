/*
 * Callback for consumePuchase, reporting success or a "<code>_<message>" failure string.
 */
package com.renrarex.haiwai.google.pay.module;

public interface OnGoogleProductConsumListener {
    void OnProductConsumSuccess();

    void OnProductConsumFail(String responseCodeAndMsg);
}
