/*
 * Runs TikTok login through the TikTok SDK, keeping its state in one shared object. initTiktokKT
 * must run first with an Activity to build authApi. Then loginWithTiktokKT stores the listener and
 * opens the TikTok app to authorize. When initTiktokKT runs again on an intent carrying the auth
 * response, it reports that response to the stored listener.
 */
package com.calromex.haiwai.android.module.tiktok

import android.app.Activity
import android.content.Context
import android.util.Log
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest

object TiktokSDKLogin {


    fun initTiktokKT(context: Context, redirectUri: String) {


        Log.e("MKHWAndroidUniappModule", "initTiktokKT")

        // Throws ClassCastException unless the context is an Activity, whose intent is read below.
        val activity = context as Activity

        authApi = AuthApi(activity)

        // Delivers the result when the activity was started by the TikTok auth redirect
        val authResponse = authApi.getAuthResponseFromIntent(activity.intent, redirectUri)
        if (authResponse != null) {


            Log.e("MKHWAndroidUniappModule", "loginWithTiktokKT1:" + (authResponse.authCode != null))
            Log.e("MKHWAndroidUniappModule", "loginWithTiktokKT11:" + authResponse.authError)

            val authCode = authResponse.authCode
            // A null or empty code counts as failure, so the possibly null error text is reported
            // instead.
            if (authCode != null && authCode.isNotEmpty()) {

                onTiktokLoginListener1?.onLoginSuccess(authCode)

            }
            else{

                onTiktokLoginListener1?.onLoginError(authResponse.authError)

            }

        }


    }


    fun loginWithTiktokKT(context: Context, clientKey:String, redirectUri: String, codeVerifier:String,onTiktokLoginListener: OnTiktokLoginListener) {


        Log.e("MKHWAndroidUniappModule", "loginWithTiktokKT11" )

        // Saved before authorizing so that a later initTiktokKT call can report to it.
        onTiktokLoginListener1 = onTiktokLoginListener
        try {

            val request = AuthRequest(
                clientKey = clientKey,
                scope = "user.info.basic",
                redirectUri = redirectUri,
                codeVerifier = codeVerifier
            )

            // Exceptions from this block are logged and reported through onLoginError.
            authApi.authorize(request, AuthApi.AuthMethod.TikTokApp)


        } catch (e: Exception) {

            Log.e("MKHWAndroidUniappModule", "loginWithTiktokKT2:" + e.message)
            onTiktokLoginListener.onLoginError(e.message)

        }
    }


    /**
     * Reading this before initTiktokKT throws, and loginWithTiktokKT's catch reports that as an
     * error.
     */
    lateinit var authApi: AuthApi

    var  onTiktokLoginListener1: OnTiktokLoginListener? = null
}
