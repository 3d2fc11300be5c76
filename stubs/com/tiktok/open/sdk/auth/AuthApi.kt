/*
 * Stand-in for the TikTok sign-in SDK. authorize hands the request to the TikTok app in an
 * activity intent; the app's answer comes back as a redirect to redirectUri, which
 * getAuthResponseFromIntent reads.
 */
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Intent

data class AuthRequest(val clientKey: String, val scope: String, val redirectUri: String, val codeVerifier: String)

class AuthResponse(val authCode: String?, val authError: String?)

class AuthApi(private val activity: Activity) {

    enum class AuthMethod {
        TikTokApp
    }

    fun authorize(request: AuthRequest, authMethod: AuthMethod): Boolean {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW).setPackage(TIKTOK_PACKAGE)
                .putExtra("client_key", request.clientKey)
                .putExtra("scope", request.scope)
                .putExtra("redirect_uri", request.redirectUri)
                .putExtra("code_verifier", request.codeVerifier)
        )
        return true
    }

    /** Reads a redirect back to redirectUri; any other intent gives null. */
    fun getAuthResponseFromIntent(intent: Intent?, redirectUri: String): AuthResponse? {
        val uri = intent?.data ?: return null
        if (!uri.toString().startsWith(redirectUri)) return null
        return AuthResponse(uri.getQueryParameter("code"), uri.getQueryParameter("error"))
    }

    private companion object {
        const val TIKTOK_PACKAGE = "com.zhiliaoapp.musically"
    }
}
