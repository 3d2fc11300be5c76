/*
 * Turns Kakao SDK login and profile requests into calls on the caller's listener, so callers never
 * handle SDK token or user types. loginWithKakaoTalk uses app-based login when the SDK allows it
 * and account login otherwise, and both paths report through the same listener. getKakaoUserInfo
 * takes no token, so it works from whatever session the SDK itself keeps after a login.
 */
package com.calromex.haiwai.android.module.kakao

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.kakao.sdk.user.UserApiClient
import org.json.JSONObject

object KakaoSDKLogin {


    /**
     * The annotation only declares the exception for Java callers; nothing in the body throws it
     * directly.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun loginWithKakaoTalk(context: Context, onKakaoLoginListener: OnKakaoLoginListener) {
        Log.e("MKHWAndroidUniappModule", "loginWithKakaoTalk")
        // When KakaoTalk login is reported unavailable, the else branch falls back to Kakao
        // account login with the same listener contract.
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(context)) {
            // The error is checked first; if the SDK passes neither an error nor a token, no
            // listener method is called.
            UserApiClient.instance.loginWithKakaoTalk(context) { token, error ->
                if (error != null) {
                    // 카카오톡 로그인 실패 핸들링
                    onKakaoLoginListener.onLoginError(error.message)
                } else if (token != null) {
                    onKakaoLoginListener.onLoginSuccess(
                        token.accessToken,
                        token.idToken,
                        token.refreshToken
                    )
                }
            }
        } else {
            UserApiClient.instance.loginWithKakaoAccount(context) { token, error ->
                if (error != null) {
                    Log.e("MKHWAndroidUniappModule", "Login failed.", error)
                    // 카카오계정 로그인 실패 핸들링
                    onKakaoLoginListener.onLoginError(error.message)
                } else if (token != null) {
                    Log.i("MKHWAndroidUniappModule", "Login succeeded.")
                    onKakaoLoginListener.onLoginSuccess(
                        token.accessToken,
                        token.idToken,
                        token.refreshToken
                    )
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    fun getKakaoUserInfo(onKakaoUserInfoListener: OnKakaoUserInfoListener) {
        // A failure passes error.message, which may be null, to onError.
        UserApiClient.instance.me { user, error ->

            if (error != null) {
                Log.e("MKHWAndroidUniappModule", error.message.toString())

                onKakaoUserInfoListener.onError(error.message)
            } else if (user != null) {
                Log.e("MKHWAndroidUniappModule", "me success")
                val result = JSONObject()
                result.put("userID", user.id)
                // kakaoAccount or profile is null when the user did not consent to share it; the
                // profile fields are then null.
                result.put("nickname", user.kakaoAccount?.profile?.nickname)
                result.put("profileImageUrl", user.kakaoAccount?.profile?.profileImageUrl)
                result.put("thumbnailImageUrl", user.kakaoAccount?.profile?.thumbnailImageUrl)
                Log.e("MKHWAndroidUniappModule", user.kakaoAccount.toString())

                // The id is sent as text, while each profile field comes through the
                // consent-dependent chain and may be null.
                onKakaoUserInfoListener.onSuccess(
                    user.id.toString(),
                    user.kakaoAccount?.profile?.nickname,
                    user.kakaoAccount?.profile?.profileImageUrl,
                    user.kakaoAccount?.profile?.thumbnailImageUrl
                )
            }
        }
    }

}
