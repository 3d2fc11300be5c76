/*
 * Stand-in for the Naver sign-in SDK. No Naver account is signed in on this device: a login
 * answers as a user who did not sign in, unless a test's own call signed an account in on the
 * device. Tokens and the profile come only from that account.
 */
package com.navercorp.nid

import android.content.Context
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.data.NidProfile

object NaverIdLoginSDK {

    private var clientId: String? = null
    private var accessToken: String? = null
    private var refreshToken: String? = null
    private var lastErrorCode = NidOAuthErrorCode.NONE
    internal var profile: NidProfile? = null

    /** For tests: the account signed in on this device (none by default): access token, refresh token, profile. */
    var deviceAccount: Triple<String, String, NidProfile>? = null
        set(value) {
            field = value
            accessToken = null
            refreshToken = null
            profile = null
        }

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
    }

    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        val account = deviceAccount
        when {
            clientId == null -> {
                lastErrorCode = NidOAuthErrorCode.NOT_INITIALIZED
                callback.onError(-1, "NaverIdLoginSDK is not initialized.")
            }
            account == null -> {
                lastErrorCode = NidOAuthErrorCode.CLIENT_USER_CANCEL
                callback.onFailure(-1, "The user did not sign in to Naver.")
            }
            else -> {
                lastErrorCode = NidOAuthErrorCode.NONE
                accessToken = account.first
                refreshToken = account.second
                profile = account.third
                callback.onSuccess()
            }
        }
    }

    fun getAccessToken(): String? = accessToken

    fun getRefreshToken(): String? = refreshToken

    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode
}
