package com.calromex.haiwai.android.module.kakao

/**
 * Exactly one method runs per attempt, when the SDK reports a token or an error.
 */
interface OnKakaoLoginListener {

    /**
     * 카카오 로그인 성공 시 실행 함수
     */
    fun onLoginSuccess(accesstoken: String?, idToken: String?, refreshToken: String?)

    /**
     * 카카오 로그인 실패 시 실행 함수
     */
    fun onLoginError(errorMsg: String?)

}
