/*
 * Connects the Naver login SDK to caller listeners: initNaverSDKKT hands the app credentials to
 * the SDK and is meant to run first. Login and profile requests each save the caller's listener in
 * an object-wide field, then give the SDK one shared callback object that reads that field when
 * the result arrives. Each call overwrites the saved listener, so overlapping requests of one kind
 * report to the latest listener. Tokens are read back from the SDK after success, not taken from
 * the callback.
 */
package com.calromex.haiwai.android.module.naver

import android.content.Context
import android.util.Log
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import org.json.JSONObject

object NaverSDKLogin {
    /**
     * Null until the first login or profile request; the callbacks use safe calls, so a result
     * with no saved listener is dropped.
     */
    var onNaverLoginListener1: OnNaverLoginListener? = null
    var onNaverUserInfoListener1: OnNaverUserInfoListener? = null

    /**
     * NAVER SDK 초기화
     * */
    fun initNaverSDKKT(
        context: Context,
        clientId: String,
        clientSecret: String,
        clientName: String
    ) {
        Log.e("MKHWAndroidUniappModule", "initNaverSDKKT")
        NaverIdLoginSDK.initialize(
            context,
            clientId,
            clientSecret,
            clientName
        )
    }

    /**
     * NAVER SDK 로그인
     * */
    fun loginWithNaverKT(context: Context, onNaverLoginListener: OnNaverLoginListener) {
        Log.e("MKHWAndroidUniappModule", "loginWithNaverKT")
        // Saved before authenticate so the shared callback can find it when the result arrives.
        onNaverLoginListener1 = onNaverLoginListener
        NaverIdLoginSDK.authenticate(context, oauthLoginCallback)
    }

    val oauthLoginCallback: OAuthLoginCallback = object : OAuthLoginCallback {
        override fun onSuccess() {
            // 인증 성공
            Log.e(
                "MKHWAndroidUniappModule",
                "loginWithNaverKT:onSuccess"
            )
            // Both tokens come from the SDK's own store after authentication succeeds, and either
            // may be null.
            val accessToken = NaverIdLoginSDK.getAccessToken()
            val refreshToken = NaverIdLoginSDK.getRefreshToken()
            onNaverLoginListener1?.onLoginSuccess(
                accessToken,
                refreshToken
            )
        }

        // Only message reaches the listener; httpStatus is dropped and the SDK's last error code
        // is only logged.
        override fun onFailure(httpStatus: Int, message: String) {
            val errorCode = NaverIdLoginSDK.getLastErrorCode().code
            Log.e(
                "MKHWAndroidUniappModule",
                "loginWithNaverKT:onFailure:$errorCode==$message"
            )
            onNaverLoginListener1?.onLoginError(message)
        }

        // Unlike onFailure, this path logs nothing and passes only the message on.
        override fun onError(errorCode: Int, message: String) {
            onNaverLoginListener1?.onLoginError(message)
        }
    }


    /**
     * 获取用户信息
     * */
    fun getNaverUserInfo(onNaverUserInfoListener: OnNaverUserInfoListener) {
        Log.e("MKHWAndroidUniappModule", "getNaverUserInfo")
        onNaverUserInfoListener1 = onNaverUserInfoListener
        // A new NidOAuthLogin is made for each request; the result arrives through the shared
        // profileCallback.
        val oAuthLogin = NidOAuthLogin()
        oAuthLogin.callProfileApi(profileCallback)
    }

    val profileCallback: NidProfileCallback<NidProfileResponse> = object :
        NidProfileCallback<NidProfileResponse> {
        override fun onSuccess(response: NidProfileResponse) {
            Log.e("MKHWAndroidUniappModule", "getNaverUserInfo:onSuccess" + response.profile!!.id)
            val result = JSONObject()
            result.put("userID", response.profile!!.id)
            result.put("nickname", response.profile!!.nickname)
            result.put("profileImageUrl", response.profile!!.profileImage)
            result.put("thumbnailImageUrl", response.profile!!.profileImage)
            // The single profileImage value fills both image arguments, so the thumbnail URL
            // always equals the profile image URL.
            onNaverUserInfoListener1?.onSuccess(
                response.profile!!.id,
                response.profile!!.nickname,
                response.profile!!.profileImage,
                response.profile!!.profileImage
            )

        }

        override fun onFailure(httpStatus: Int, message: String) {
            onNaverUserInfoListener1?.onError(message)
        }

        override fun onError(errorCode: Int, message: String) {
            onNaverUserInfoListener1?.onError(message)
        }
    }

}
