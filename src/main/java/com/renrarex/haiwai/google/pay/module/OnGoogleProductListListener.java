/*
 * Callback for querySkuDetailsAsync: a list of product maps, or a failure string.
 */
package com.renrarex.haiwai.google.pay.module;

import java.util.ArrayList;

public interface OnGoogleProductListListener {
    void OnProductListCallback(ArrayList productList);
    void OnQueryFail(String responseCodeAndMsg);
}
