/*
 * Stand-in for the Kakao sign-in SDK. No Kakao account is signed in on this device: every login
 * answers as a user who did not sign in, unless a test's own call signed an account in on the
 * device. Tokens and the profile come only from that account.
 */
package com.kakao.sdk.user

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

data class OAuthToken(val accessToken: String, val idToken: String?, val refreshToken: String)

data class Profile(val nickname: String?, val profileImageUrl: String?, val thumbnailImageUrl: String?)

data class Account(val profile: Profile?)

data class User(val id: Long?, val kakaoAccount: Account?)

class ClientError(message: String) : Exception(message)

class UserApiClient private constructor() {

    private var session: Pair<OAuthToken, User>? = null

    /** For tests: the account signed in on this device (none by default), which a login yields. */
    var deviceAccount: Pair<OAuthToken, User>? = null
        set(value) {
            field = value
            session = null
        }

    fun isKakaoTalkLoginAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(KAKAO_TALK, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens KakaoTalk for its consent screen, then answers with the device's account. */
    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        if (!isKakaoTalkLoginAvailable(context)) {
            callback(null, ClientError("KakaoTalk is not installed."))
            return
        }
        context.startActivity(Intent(Intent.ACTION_MAIN).setPackage(KAKAO_TALK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        login(callback)
    }

    /** Opens the Kakao account login page in the browser, then answers with the device's account. */
    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ACCOUNT_LOGIN_PAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        login(callback)
    }

    private fun login(callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        session = deviceAccount
        val account = session
        if (account == null) callback(null, ClientError("The user did not sign in to Kakao."))
        else callback(account.first, null)
    }

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        val account = session
        if (account == null) callback(null, ClientError("No access token: log in first."))
        else callback(account.second, null)
    }

    fun logout(callback: (error: Throwable?) -> Unit) {
        if (session == null) {
            callback(ClientError("No access token: nothing to log out."))
        } else {
            session = null
            callback(null)
        }
    }

    companion object {
        private const val KAKAO_TALK = "com.kakao.talk"
        private const val ACCOUNT_LOGIN_PAGE = "https://accounts.kakao.com/login"

        val instance: UserApiClient by lazy { UserApiClient() }
    }
}
