/*
 * Wraps the Google Play Billing client for one Activity: it connects to the billing service, looks
 * up product details, launches purchases, and reports each result through the callback interfaces
 * as maps or fastjson objects. It also acknowledges or consumes purchases by token and queries
 * owned purchases and purchase history. The methods share the billing client, the connection flag,
 * and the pay listener that pay stores. A connection is normally started with initPay first. After
 * pay, Play calls onPurchasesUpdated, and the caller then passes the reported purchaseToken to
 * acknowledgePurchase or consumePuchase.
 */
package com.renrarex.haiwai.google.pay.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleBillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingManager";
    /**
     * Built once in the constructor and reused by every method; acknowledgePurchase and
     * queryPurchaseHistory call it without checking the connection flag.
     */
    private BillingClient mBillingClient;
    /**
     * Set by the setup and disconnect callbacks of all three connection methods;
     * querySkuDetailsAsync, pay and consumePuchase read it to decide whether to start a new
     * connection.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Used as the context for building the client and as the host Activity for launchBillingFlow.
     */
    private Activity mActivity;
    /**
     * Set only by initPay and notified only by startServiceConnection's callbacks; the other
     * connection methods never notify it.
     */
    private OnInitGooglePayListener onInitGooglePayListener;
    /**
     * Stored by pay and read later by onPurchasesUpdated, so purchase results go to the listener
     * from the most recent pay call.
     */
    private OnGoogleProductPayListener onGoogleProductPayListener;


    /**
     * The client is registered with this object as its PurchasesUpdatedListener, so every
     * purchase-flow result comes back through onPurchasesUpdated.
     */
    public GoogleBillingManager(Activity activity) {
        mActivity = activity;
        // The field always starts null in a new object, so the client is always built here.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }
    }

    /*
     购买结果回调
    */

    // Listener called by BillingClient when the purchase flow completes.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list is walked; any other code goes to the cancel or
        // failure branches below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.d(TAG, "用户购买成功");
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Purchases that are already acknowledged are passed over without any
                    // callback, so only new, unacknowledged ones reach OnProductPaySuccess.
                    if (!purchase.isAcknowledged()) {
                        // The same field layout is built in queryAndConsumePurchase, so both paths
                        // give the caller maps of the same shape.
                        JSONObject mapping = new JSONObject();
                        mapping.put("packageName",purchase.getPackageName());//应用的包名
                        mapping.put("developerPayload",purchase.getDeveloperPayload());//开发者有效负载
                        mapping.put("accountIdentifiers",purchase.getAccountIdentifiers());//订单的账户标识符
                        mapping.put("signature",purchase.getSignature());//购买签名
                        mapping.put("orderId",purchase.getOrderId());//订单名称
                        mapping.put("purchaseState",purchase.getPurchaseState());//购买状态
                        mapping.put("purchaseTime",purchase.getPurchaseTime());//的时间订单
                        mapping.put("originalJson",purchase.getOriginalJson());//订单数据
                        mapping.put("purchaseToken",purchase.getPurchaseToken());//购买令牌
                        mapping.put("quantity",purchase.getQuantity());//订单产品的数量
                        // "products" and "skus" both hold getSkus(); autoRenewing is written as a
                        // fixed false rather than read from the purchase.
                        mapping.put("products",purchase.getSkus());//购买的商品列表
                        mapping.put("skus",purchase.getSkus());//购买的商品列表
                        mapping.put("autoRenewing",false);
                        mapping.put("acknowledged",purchase.isAcknowledged());//是否确认购买
                        if (onGoogleProductPayListener != null) {
                            onGoogleProductPayListener.OnProductPaySuccess(mapping);
                        }
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    //交易处于待处理状态
                    Log.i(TAG, "Purchase pending,need to check");
                    // A pending purchase is reported through the failure callback with a fixed
                    // message, not as a success.
                    if (onGoogleProductPayListener != null) {
                        onGoogleProductPayListener.OnProductPayFail("Purchase pending,need to check");
                    }

                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "用户取消");
            if (onGoogleProductPayListener != null) {
                onGoogleProductPayListener.OnProductPayCancel();
            }

        } else {
            // The log joins the code and the message with no separator, while the callback below
            // joins them with an underscore.
            Log.d(TAG, "支付有误：" + billingResult.getResponseCode() + billingResult.getDebugMessage());
            if (onGoogleProductPayListener != null) {
                // The failure text is "<code>_<debug message>"; for example, code 6 with message
                // "Error" gives "6_Error".
                onGoogleProductPayListener.OnProductPayFail(billingResult.getResponseCode() + "_" + billingResult.getDebugMessage());
            }

        }

    }

    /**
     * 初始化google pay
     */
    public void initPay(OnInitGooglePayListener onInitGooglePayListener) {
        // Only the last listener passed in is kept, and the connect callbacks read it when setup
        // finishes or the service drops.
        this.onInitGooglePayListener = onInitGooglePayListener;
        // The constructor has already built the client, so this normally just reuses it before
        // connecting.
        if (mBillingClient == null) {
            //先初始化结账
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }
        //连接gp
        startServiceConnection();
    }

    /**
     * 连接账户
     */
    public void startServiceConnection() {
        // startConnection answers asynchronously; initSuccess or initFail is called from these
        // callbacks, not before this method returns.
        mBillingClient.startConnection(new BillingClientStateListener() {
            //成功监听
            @SuppressLint("LongLogTag")
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    Log.i(TAG, "Init success,The BillingClient is ready");
                    if (onInitGooglePayListener != null) {
                        onInitGooglePayListener.initSuccess();
                    }
                } else {
                    // Both branches set the flag, so it records that setup finished, not that it
                    // succeeded.
                    mIsServiceConnected = true;
                    Log.i(TAG, "Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                    if (onInitGooglePayListener != null) {
                        onInitGooglePayListener.initFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.i(TAG, "Init failed,onBillingServiceDisconnected");
                // Clearing the flag makes the next querySkuDetailsAsync, pay or consumePuchase
                // start a new connection.
                mIsServiceConnected = false;
                if (onInitGooglePayListener != null) {
                    // The code passed here is HttpURLConnection's 404 constant rather than a
                    // billing response code, so initFail can receive either kind.
                    onInitGooglePayListener.initFail(HttpURLConnection.HTTP_NOT_FOUND, "onBillingServiceDisconnected");
                }
            }
        });
    }

    /**
     * 连接账户
     */
    public void startQueryProductServiceConnection() {
        // Same connection handling as startServiceConnection, but nothing is reported to any
        // listener; only the flag and the log change.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    Log.i(TAG, "Init success,The BillingClient is ready");
                } else {
                    mIsServiceConnected = true;
                    Log.i(TAG, "Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.i(TAG, "Init failed,onBillingServiceDisconnected");
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * 连接账户
     */
    public void startPayServiceConnection() {
        // Same as startQueryProductServiceConnection: it updates the flag and logs, with no
        // listener callback.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    Log.i(TAG, "Init success,The BillingClient is ready");
                } else {
                    mIsServiceConnected = true;
                    Log.i(TAG, "Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.i(TAG, "Init failed,onBillingServiceDisconnected");
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * 商品查询
     */
    public void querySkuDetailsAsync(String productType, JSONArray productIdList, OnGoogleProductListListener onGoogleProductListListener) {
        // The constructor always builds the client, so this check only fires if the field has been
        // cleared.
        if (mBillingClient == null) {
            throw new IllegalArgumentException("querySkuDetailsAsync(); error . Please call init(); first!");
        }

        // The new connection starts asynchronously, and the product query below is issued right
        // after it rather than from its setup callback.
        if (!mIsServiceConnected) {
            //连接
            startQueryProductServiceConnection();
        }

        List<QueryProductDetailsParams.Product> queryProductList = new ArrayList<>();

        // Each element is cast to String, so productIdList must hold only strings; every product
        // gets the same productType.
        for (int i = 0; i < productIdList.size(); i++) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId((String) productIdList.get(i))
                            .setProductType(productType)
                            .build();
            queryProductList.add(product);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(queryProductList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        // Process the result.
                        //返回已成功加载并可出售的 SkuDetails 对象列表

                        ArrayList<Object> mapList = new ArrayList<>();
                        // This listener is called without null checks in any branch, so
                        // onGoogleProductListListener must not be null.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                            if (productDetailsList.size() > 0) {
                                for (ProductDetails productDetails : productDetailsList) {

                                    Log.i(TAG, "productDetailsList" + productDetails.getProductId());

                                    HashMap<String, Object> reportResult = new HashMap<>();
                                    // Only the exact type string "inapp" takes this branch; any
                                    // other type is handled as a subscription.
                                    if (productDetails.getProductType().equals("inapp")) {
                                        reportResult.put("productType", "inapp");
                                        reportResult.put("oneTimePurchaseOfferDetails", productDetails.getOneTimePurchaseOfferDetails());//一次性优惠详情
                                        reportResult.put("title", productDetails.getTitle());//标题
                                        reportResult.put("description", productDetails.getDescription());//描述
                                        reportResult.put("name", productDetails.getName());//名称
                                        reportResult.put("productId", productDetails.getProductId());//获取产品ID
                                    } else {
                                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                        if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() != 0) {
                                            reportResult.put("productType", "subs");// 续订合同
                                            // Subscription offers are stored under the same
                                            // "oneTimePurchaseOfferDetails" key as one-time
                                            // offers, so callers read one key for both types.
                                            reportResult.put("oneTimePurchaseOfferDetails",subscriptionOfferDetails);//订阅优惠详情
                                            reportResult.put("title", productDetails.getTitle());//标题
                                            reportResult.put("description", productDetails.getDescription());//描述
                                            reportResult.put("name", productDetails.getName());//名称
                                            reportResult.put("productId", productDetails.getProductId());//获取产品ID
                                        } else {
                                            // A subscription without offers can't be bought: skip it.
                                            continue;
                                        }
                                    }
                                    Log.i(TAG, "Sku=" + reportResult);
                                    mapList.add(reportResult);
                                }
                                // If every returned product is a subscription with no offers, the
                                // list passed here is empty, and OnQueryFail is not called.
                                onGoogleProductListListener.OnProductListCallback(mapList);
                            } else {
                                Log.i(TAG, "skuDetailsList is empty.");
                                // An OK result with no products is reported as a failure with a
                                // fixed message.
                                onGoogleProductListListener.OnQueryFail("skuDetailsList is empty.");
                            }
                        } else {
                            Log.i(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                            onGoogleProductListListener.OnQueryFail(billingResult.getResponseCode() + "_" + billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * 拉起pay
     */

    public void pay(String skuType,String productId, String userAccountId, String userProfileId, OnGoogleProductPayListener onGoogleProductPayListener) {
        Log.d(TAG, "支付开始");
        // The listener is stored before the connection check, so onPurchasesUpdated reports to it
        // even when this call returns early.
        this.onGoogleProductPayListener = onGoogleProductPayListener;
        // When not connected, this only starts a connection and returns: nothing is queried,
        // launched or reported, so the caller must call pay again.
        if (!mIsServiceConnected) {
            //连接
            startPayServiceConnection();
            return;
        }
        /*
         * 创建对象请求详细信息
         */
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Exactly one product is queried, and only the first entry of the response is used.
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)//需要购买的商品id
                        .setProductType(skuType) //INAPP一次性购买  SUBS订阅
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        // Process the result.
                        //返回已成功加载并可出售的 SkuDetails 对象列表
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //获取 SkuDetails 对象
                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                ProductDetails productDetails = productDetailsList.get(0);

                                /*建立拉取pay参数*/
                                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                // skuType must be non-null here; "inapp" needs no offer token,
                                // while any other type needs one.
                                if (skuType.equals("inapp")) {
                                    productDetailsParamsList.add(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                    );
                                } else {

                                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                                    if (offerDetailsList != null && offerDetailsList.size() != 0) {
                                        // 使用最后一个优惠的 offerToken
                                        String offerToken = null;
                                        // The loop keeps overwriting offerToken, so the last offer
                                        // in the list is used; with offers A, B, C, the token from
                                        // C is sent.
                                        for (ProductDetails.SubscriptionOfferDetails offerDetails : offerDetailsList){
                                            offerToken = offerDetails.getOfferToken();
                                        }

                                        productDetailsParamsList.add(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .setOfferToken(offerToken)
                                                        .build()
                                        );
                                    } else {
                                        // A subscription with no offers returns without launching
                                        // a flow or calling any listener.
                                        return;
                                    }
                                }

                                // The account and profile ids are attached to the purchase and can
                                // be read back from it later (getAccountIdentifiers in the result
                                // maps).
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setObfuscatedAccountId(userAccountId) //应用和userId绑定的混淆账号
                                        .setObfuscatedProfileId(userProfileId) //当前账号下对应的混淆用户信息
                                        .build();
                                // The result of launchBillingFlow is not checked; the outcome of
                                // the purchase arrives later through onPurchasesUpdated.
                                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                            } else {
                                Log.i(TAG, "skuDetailsList is empty.");
                                if (onGoogleProductPayListener != null) {
                                    onGoogleProductPayListener.OnProductPayFail("skuDetailsList is empty.");
                                }
                            }
                        } else {
                            Log.i(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                            if (onGoogleProductPayListener != null) {
                                onGoogleProductPayListener.OnProductPayFail(billingResult.getResponseCode() + "_" + billingResult.getDebugMessage());
                            }
                        }
                    }
                });
    }

    /**
     *
     * 对用户可以多次购买的商品(消耗品)进行消费
     */
    public void consumePuchase(String purchaseToken, OnGoogleProductConsumListener onGoogleProductConsumListener) {
        // As in querySkuDetailsAsync, a connection is started if needed, and the consume call is
        // issued right after it without waiting.
        if (!mIsServiceConnected) {
            //连接
            startQueryProductServiceConnection();
        }

        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.setPurchaseToken(purchaseToken);
        // The purchaseToken is the one reported in a success map's "purchaseToken" field.
        mBillingClient.consumeAsync(consumeParamsBuilder.build(), new ConsumeResponseListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                // Look at the responseCode in billingResult and handle the response.
                Log.i(TAG,"onConsumeResponse, code="+billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // 消耗品已经成功被消耗
                    Log.i(TAG,"onConsumeResponse,code=BillingResponseCode.OK");
                    if(onGoogleProductConsumListener != null)
                        onGoogleProductConsumListener.OnProductConsumSuccess();
                }else{
                    // 处理错误
                    Log.i(TAG,"onConsumeResponse=getDebugMessage=="+billingResult.getDebugMessage());
                    // A null listener is allowed; the failure text has the same "<code>_<message>"
                    // form as the other callbacks.
                    if(onGoogleProductConsumListener != null) onGoogleProductConsumListener.OnProductConsumFail(billingResult.getResponseCode()+"_"+billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 确认购买
     */

    //响应 BillingClient.launchBillingFlow 并收到 PURCHASED 状态的
    //Purchase.getPurchaseState()就需要先确定交易，并将 acknowledgePurchase() 响应代码设为 OK
    public void acknowledgePurchase(String purchaseToken,OnGoogleProductAcknowledgeListener onGoogleProductAcknowledgeListener) {

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        AcknowledgePurchaseResponseListener  acknowledgePurchaseResponseListener  =
                new AcknowledgePurchaseResponseListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            // Handle the success of the acknowledge operation.
                            Log.i(TAG, "Acknowledge purchase success");
                            if(onGoogleProductAcknowledgeListener != null)onGoogleProductAcknowledgeListener.OnProductAcknowledgeSuccess();
                        }else{
                            Log.i(TAG, "Acknowledge purchase failed,code="+billingResult.getResponseCode()+",\nerrorMsg="+billingResult.getDebugMessage());
                            if(onGoogleProductAcknowledgeListener != null)onGoogleProductAcknowledgeListener.OnProductAcknowledgeFail(billingResult.getResponseCode()+"_"+billingResult.getDebugMessage());
                        }
                    }
                };
        // No connection check is made here; the call goes straight to the current client.
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * 查询过往的购买和交易
     */

    //获取过往交易记录
    public void queryAndConsumePurchase(String productType,OnGoogleProductQueryListener onGoogleProductQueryListener){

        Log.i(TAG,"queryAndConsumePurchase");
        PurchasesResponseListener purchasesResponseListener=new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {

                JSONArray purchasesArray= new JSONArray();
                if(purchaseList != null && purchaseList.size() > 0){
                    /*
                     * google play商店回来已经成功支付的商品
                     */
                    for(Purchase purchase:purchaseList){
                        // An exception while reading one purchase is logged, that purchase is
                        // skipped, and the loop goes on to the rest.
                        try{
                            Log.d(TAG, "初始化确认：" + purchase.isAcknowledged() + "==" + purchase.getOrderId());
                            //商品是否已认证并且支付已支付到手机上
                            if (!purchase.isAcknowledged() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                //已购商品回来还没进行认证确认
                                Log.d(TAG, "test4：" + purchase.getOrderId());
                                JSONObject mapping = new JSONObject();
                                mapping.put("packageName",purchase.getPackageName());//应用的包名
                                mapping.put("developerPayload",purchase.getDeveloperPayload());//开发者有效负载
                                mapping.put("accountIdentifiers",purchase.getAccountIdentifiers());//订单的账户标识符
                                mapping.put("signature",purchase.getSignature());//购买签名
                                mapping.put("orderId",purchase.getOrderId());//订单名称
                                mapping.put("purchaseState",purchase.getPurchaseState());//购买状态
                                mapping.put("purchaseTime",purchase.getPurchaseTime());//的时间订单
                                mapping.put("originalJson",purchase.getOriginalJson());//订单数据
                                mapping.put("purchaseToken",purchase.getPurchaseToken());//购买令牌
                                mapping.put("quantity",purchase.getQuantity());//订单产品的数量
                                mapping.put("products",purchase.getSkus());//购买的商品列表
                                mapping.put("skus",purchase.getSkus());//购买的商品列表
                                mapping.put("autoRenewing",false);
                                mapping.put("acknowledged",purchase.isAcknowledged());//是否确认购买
                                purchasesArray.add(mapping);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.i(TAG,"queryAndConsumePurchase=Exception"+e.getMessage());
                        }
                    }
                }

                JSONObject result = new JSONObject();
                // With purchases A (acknowledged) and B (new), the result holds "purchasesList"
                // with only B; if none qualify, it holds the billing result instead.
                if (purchasesArray.size() >0) {
                    result.put("purchasesList",purchasesArray);
                } else {
                    JSONObject billingResultJson = new JSONObject();
                    billingResultJson.put("responseCode",billingResult.getResponseCode());
                    billingResultJson.put("debugMessage",billingResult.getDebugMessage());
                    result.put("billingResult",billingResultJson);
                }
                // "code" is always 200, even when the billing result was an error, so callers must
                // look at billingResult.responseCode.
                result.put("code",HttpURLConnection.HTTP_OK);
                Log.i(TAG,"queryAndConsumePurchase1"+result);
                if(onGoogleProductQueryListener != null){
                    onGoogleProductQueryListener.OnProductQueryArray(result);
                }
            }
        };
        // Results come only from the client's cache of owned purchases of the given type; the
        // listener receives them asynchronously.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), purchasesResponseListener);

    }

    /**
     * 查询历史交易: reports "code" 200 with "purchaseHistoryList", or with "billingResult" when
     * there are no records.
     */
    public void queryPurchaseHistory(String productType, OnGoogleProductQueryHistoryListener onGoogleProductQueryHistoryListener) {
        // Unlike queryAndConsumePurchase, every history record is reported, with no filter on
        // state or acknowledgement.
        mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build(), new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records) {
                JSONObject result = new JSONObject();
                if (records != null && records.size() > 0) {
                    JSONArray historyArray = new JSONArray();
                    for (PurchaseHistoryRecord record : records) {
                        JSONObject mapping = new JSONObject();
                        mapping.put("developerPayload", record.getDeveloperPayload());
                        mapping.put("signature", record.getSignature());
                        mapping.put("purchaseTime", record.getPurchaseTime());
                        mapping.put("originalJson", record.getOriginalJson());
                        mapping.put("purchaseToken", record.getPurchaseToken());
                        mapping.put("quantity", record.getQuantity());
                        // As in the purchase maps, "products" and "skus" both hold getSkus().
                        mapping.put("products", record.getSkus());
                        mapping.put("skus", record.getSkus());
                        historyArray.add(mapping);
                    }
                    result.put("purchaseHistoryList", historyArray);
                } else {
                    JSONObject billingResultJson = new JSONObject();
                    billingResultJson.put("responseCode", billingResult.getResponseCode());
                    billingResultJson.put("debugMessage", billingResult.getDebugMessage());
                    result.put("billingResult", billingResultJson);
                }
                // "code" is always 200, so an error is visible only under
                // billingResult.responseCode when no records came back.
                result.put("code", HttpURLConnection.HTTP_OK);
                if (onGoogleProductQueryHistoryListener != null) {
                    onGoogleProductQueryHistoryListener.OnProductQueryHistory(result);
                }
            }
        });
    }


}
