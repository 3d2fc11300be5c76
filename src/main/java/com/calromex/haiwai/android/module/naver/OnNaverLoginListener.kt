package com.calromex.haiwai.android.module.naver

/**
 * Unlike the Kakao listeners, errorMsg here is non-null.
 */
interface OnNaverLoginListener {

    /**
     * 네이버 계정 로그인 성공 했을 때 실행 함수
     */
    fun onLoginSuccess(accesstoken: String?, refreshToken: String?)

    /**
     * 로그인 시 네트워크 문제 등에 오류 발생 한 경우 실행 함수
     */
    fun onLoginError(errorMsg: String)
}
