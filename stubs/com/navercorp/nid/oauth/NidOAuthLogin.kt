/*
 * Stand-in for the Naver sign-in SDK: the OAuth calls, their callback and error codes.
 */
package com.navercorp.nid.oauth

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse

enum class NidOAuthErrorCode(val code: String) {
    NONE("none"),
    NOT_INITIALIZED("not_initialized"),
    CLIENT_USER_CANCEL("user_cancel")
}

interface OAuthLoginCallback {
    fun onSuccess()

    fun onFailure(httpStatus: Int, message: String)

    fun onError(errorCode: Int, message: String)
}

class NidOAuthLogin {

    /** Gives the signed-in account's profile; without an access token the call fails with 401. */
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        if (NaverIdLoginSDK.getAccessToken() == null) {
            callback.onFailure(401, "No access token: log in first.")
        } else {
            callback.onSuccess(NidProfileResponse(NaverIdLoginSDK.profile))
        }
    }
}
