/*
 * Reports a TikTok login outcome: an auth code or an error.
 */
package com.calromex.haiwai.android.module.tiktok

interface OnTiktokLoginListener {
    fun onLoginSuccess(authCode: String)

    fun onLoginError(errorMsg: String?)
}
