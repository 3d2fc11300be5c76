/*
 * Exposes Google Play billing to uni-app JavaScript. The billing methods forward to a shared
 * GoogleBillingManager and turn its listener callbacks into JSON objects with a numeric code for
 * the JS callback. The manager is created only in doInit, so doInit must run before the query,
 * pay, consume, acknowledge and purchase-query methods. doQuerySku remembers the in-app product
 * list, and doPayAll later uses that list to choose between "inapp" and "subs". The three test
 * methods drive init, a subscription query and a payment with fixed values and only log what comes
 * back.
 */
package com.renrarex.haiwai.google.pay.module;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;

public class TPHWGooglePayModule extends UniModule {

    /**
     * Log tag shared by every log call in this module.
     */
    String TAG = "MKHWAndroidUniappModule";
    /**
     * Lazily created in doInit and reused afterwards, so one manager serves all later billing
     * calls from this module instance.
     */
    private GoogleBillingManager googlePay = null;
    private String purchaseToken;
    private JSONArray subsArray;
    /**
     * Set by the last doQuerySku call that carried an "inapp" key; doPayAll reads it to decide the
     * purchase type.
     */
    private JSONArray inappArray;

    /**
     * 使用 @UniJSMethod (uiThread = true) 注解声明是异步函数
     *
     * @param options  参数
     * @param callback 给js端回调的function
     */
    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, final UniJSCallback callback) {
        // The array built below replaces any "subs" value the caller sent. If options also holds
        // "inapp", doQuerySku takes the in-app branch and this subscription list is not queried.
        Log.e(TAG, "testAsyncFunc--" + options);
        JSONArray jsonArray = new JSONArray();
        jsonArray.add("com.calromex.demo.month");
        Log.e(TAG, "testAsyncFunc-jsonArray-" + jsonArray);

        options.put("subs", jsonArray);

        //测试查询google playSku
        doQuerySku(options, new UniJSCallback() {
            @Override
            public void invoke(Object o) {
                Log.e(TAG, "testAsyncFunc-invoke-" + o.toString());
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                Log.e(TAG, "testAsyncFunc-invokeAndKeepAlive-" + o.toString());
            }
        });
    }

    /**
     * 使用 @UniJSMethod(uiThread = false) 注解声明是同步函数
     *
     * @return 同步函数, 直接返回内容
     */
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        // The code returned here is set as soon as doInit returns, before the asynchronous init
        // listener fires, so "success" does not mean billing was initialized.
        Log.e(TAG, "testSyncFunc--");
        JSONObject jsonObject = new JSONObject();

        //测试google初始化
        doInit(jsonObject, new UniJSCallback() {
            @Override
            public void invoke(Object o) {
                Log.e(TAG, "testSyncFunc-invoke-" + o.toString());
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                Log.e(TAG, "testSyncFunc-invokeAndKeepAlive-" + o.toString());
            }
        });
        jsonObject.put("code","success");
        return jsonObject;
    }

    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        // Uses fixed product and account values; the payment outcome is only logged and never
        // reaches JS. Since inappArray is unset unless an in-app query ran, this product is
        // normally paid as "subs".
        Log.e(TAG, "gotoNativePage--");
        JSONObject object = new JSONObject();
        object.put("productId", "com.calromex.demo.month");
        object.put("accountId", "111111");
        object.put("profileId", "222222");

        //测试google支付
        doPayAll(object, new UniJSCallback() {
            @Override
            public void invoke(Object o) {
                Log.e(TAG, "testAsyncFunc-invoke-" + o.toString());
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                Log.e(TAG, "testAsyncFunc-invokeAndKeepAlive-" + o.toString());
            }
        });
    }

    //初始化GooglePay
    @UniJSMethod(uiThread = true)
    public void doInit(final JSONObject object, final UniJSCallback callback) {
        // Expects the uni-app context to be an Activity, because the cast below fails otherwise. A
        // repeat call keeps the existing manager but still calls initPay again.
        Log.e(TAG, "initGooglePay--");

        Context context = mUniSDKInstance.getContext();
        if (googlePay == null) {
            googlePay = new GoogleBillingManager((Activity) context);//后续操作需要用到activity
        }
        googlePay.initPay(new OnInitGooglePayListener() {
            @Override
            public void initSuccess() {
                // Success reports code 200 with "msg", while failure forwards the manager's own
                // code with "errorMsg", so JS should branch on the code value.
                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("msg", "init success");
                    callback.invoke(object);
                }
            }

            @Override
            public void initFail(int code,String msg) {
                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",code);
                    object.put("errorMsg", msg);
                    callback.invoke(object);
                }
            }
        });
    }

    //查询GooglePay产品
    @UniJSMethod(uiThread = true)
    public void doQuerySku(JSONObject options, final UniJSCallback callback) {
        // Only one product type is queried per call. When "inapp" is present, any "subs" list in
        // the same options is ignored.
        if (options.containsKey("inapp")) {
            final JSONArray jsonArray = options.getJSONArray("inapp");
            // Stored before the query result arrives, so doPayAll can use it even if the query
            // fails.
            inappArray = jsonArray;
            //inapp的普通商品
            googlePay.querySkuDetailsAsync("inapp", jsonArray, new OnGoogleProductListListener() {
                @Override
                public void OnProductListCallback(ArrayList list) {
                    if (null != callback) {
                        JSONObject object = new JSONObject();
                        // Both branches answer the same way: 200 with the product list on success,
                        // or 500 with "errorMsg" on failure.
                        object.put("code",200);
                        object.put("list", list);
                        callback.invoke(object);
                    }
                }

                @Override
                public void OnQueryFail(String msg) {
                    if (null != callback) {
                        JSONObject object = new JSONObject();
                        object.put("code",500);
                        object.put("errorMsg", msg);
                        callback.invoke(object);
                    }
                }
            });
        } else {
            //subs 订阅商品
            final JSONArray jsonArray = options.getJSONArray("subs");
            // The subscription list is stored but never read back in this class.
            subsArray = jsonArray;
            googlePay.querySkuDetailsAsync("subs", jsonArray, new OnGoogleProductListListener() {
                @Override
                public void OnProductListCallback(ArrayList list) {
                    if (null != callback) {
                        JSONObject object = new JSONObject();
                        object.put("code",200);
                        object.put("list", list);
                        callback.invoke(object);
                    }
                }

                @Override
                public void OnQueryFail(String msg) {
                    if (null != callback) {
                        JSONObject object = new JSONObject();
                        object.put("code",500);
                        object.put("errorMsg", msg);
                        callback.invoke(object);
                    }
                }
            });
        }
    }

    /**
     * 调起谷歌支付
     */
    @UniJSMethod(uiThread = true)
    public void doPayAll(JSONObject options, final UniJSCallback callback) {
        String productId = options.getString("productId");
        String accountId = options.getString("accountId");
        String profileId = options.getString("profileId");
        Log.e(TAG, "doPayAll--");
        // Defaults to "subs". For example, after doQuerySku({"inapp":["a"]}), product "a" is paid
        // as "inapp" and product "b" as "subs". If no in-app query has run, every product is paid
        // as "subs".
        String skuType = "subs";//区分是订阅还是买断
        if (inappArray != null) {
            if (inappArray.contains(productId)) {
                skuType = "inapp";
            }
        }
        Log.e(TAG, "doPayAll--" + skuType);

        // Copied into a final local so the anonymous listener below can read the chosen type.
        final String finalSkuType = skuType;
        googlePay.pay(skuType, productId, accountId, profileId, new OnGoogleProductPayListener() {
            @Override
            public void OnProductPaySuccess(JSONObject purchase) {
                Log.e(TAG, "OnProductPaySuccess--" + purchase);
                // Keeps the token of the latest successful purchase in the field. doConsume and
                // doAcknowledgePurchase still take the token from their own arguments.
                purchaseToken = purchase.getString("purchaseToken");

                //按商品类型补充续订和确认状态
                if(finalSkuType.equals("inapp")){
                    purchase.put("autoRenewing",false);
                    purchase.put("acknowledged",false);
                }else {
                    purchase.put("autoRenewing",true);
                    purchase.put("acknowledged",true);
                }

                // The single purchase is wrapped in an array, so JS receives "data" as a list.
                JSONArray array = new JSONArray();
                array.add(purchase);

                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    object.put("data", array);
                    callback.invoke(object);
                }
            }

            @Override
            public void OnProductPayFail(String msg) {
                Log.e(TAG, "OnProductPayFail--" + msg);
                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",500);
                    object.put("errorMsg", msg);
                    callback.invoke(object);
                }
            }

            @Override
            public void OnProductPayCancel() {
                if (null != callback) {
                    JSONObject object = new JSONObject();
                    // Cancel uses code 100, separate from the 500 used for failures, so JS can
                    // tell a user abort from an error.
                    object.put("code",100);
                    object.put("errorMsg", "User cancel.");
                    callback.invoke(object);
                }
            }
        });
    }

    //消耗掉谷歌已经支付的订单
    @UniJSMethod(uiThread = true)
    public void doConsume(JSONObject object, final UniJSCallback callback) {
        // The token comes from the JS argument. On failure this method reports code 100 rather
        // than the 500 used by the pay and query failures.
        String purchaseToken = object.getString("purchaseToken");
        googlePay.consumePuchase(purchaseToken, new OnGoogleProductConsumListener() {
            @Override
            public void OnProductConsumSuccess() {
                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    callback.invoke(object);
                }
            }

            @Override
            public void OnProductConsumFail(String msg) {
                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",100);
                    object.put("errorMsg", msg);
                    callback.invoke(object);
                }
            }
        });
    }

    //确认谷歌已经支付的订单
    @UniJSMethod(uiThread = true)
    public void doAcknowledgePurchase(JSONObject object, final UniJSCallback callback) {
        String purchaseToken = object.getString("purchaseToken");
        // As with consume, success returns only code 200 and failure returns 100 with the
        // manager's message.
        googlePay.acknowledgePurchase(purchaseToken, new OnGoogleProductAcknowledgeListener() {
            @Override
            public void OnProductAcknowledgeSuccess() {

                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",200);
                    callback.invoke(object);
                }
            }

            @Override
            public void OnProductAcknowledgeFail(String msg) {
                if (null != callback) {
                    JSONObject object = new JSONObject();
                    object.put("code",100);
                    object.put("errorMsg", msg);
                    callback.invoke(object);
                }
            }
        });
    }

    /**
     * 自动消耗之前已购买的数据
     */
    @UniJSMethod(uiThread = true)
    public void doQueryPurchases(String type, final UniJSCallback doQueryCallback) {
        Log.i(TAG, "doQueryPurchases" + type);
        // The type string from JS is passed through unchecked, and the manager's result object is
        // handed to JS unchanged, with no code wrapper.
        googlePay.queryAndConsumePurchase(type, new OnGoogleProductQueryListener() {
            @Override
            public void OnProductQueryArray(JSONObject result) {
                Log.i(TAG, "doQueryPurchases1" + result);
                if (null != doQueryCallback) {
                    doQueryCallback.invoke(result);
                }
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void doQueryPurchaseHistory(final UniJSCallback doQueryCallback) {
        // Always queries subscription history, and forwards the manager's result object unchanged.
        googlePay.queryPurchaseHistory("subs", new OnGoogleProductQueryHistoryListener() {
            @Override
            public void OnProductQueryHistory(JSONObject historyObj) {
                if (null != doQueryCallback) {
                    doQueryCallback.invoke(historyObj);
                }
            }
        });
    }
}
