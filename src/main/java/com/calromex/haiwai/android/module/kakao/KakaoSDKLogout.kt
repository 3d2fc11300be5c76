/*
 * Sends one logout request to the Kakao SDK and reports the outcome through the caller's listener.
 */
package com.calromex.haiwai.android.module.kakao

import android.util.Log
import com.kakao.sdk.user.UserApiClient

object KakaoSDKLogout {

    /**
     * 카카오톡 로그아웃
     * */
    fun logoutWithKakaoTalk(onKakaoLogoutListener: OnKakaoLogoutListener) {
        // A non-null error goes to onLogoutError with its possibly null message; otherwise
        // onLogoutSuccess runs.
        UserApiClient.instance.logout { error ->
            if (error != null) {
                Log.e("MKHWAndroidUniappModule", "Logout fail. Tokens are deleted from SDK", error)
                onKakaoLogoutListener.onLogoutError(error.message)
            } else {
                Log.i("MKHWAndroidUniappModule", "Logout success. Tokens are deleted from SDK")
                onKakaoLogoutListener.onLogoutSuccess()
            }
        }
    }
}
