package com.calromex.haiwai.android.module.kakao

/**
 * Exactly one method runs per logout request, after the SDK answers.
 */
interface OnKakaoLogoutListener {

    /**
     * 카카오 계정 로그아웃에 성공 했을 때 실행 된 함수
     */
    fun onLogoutSuccess()

    /**
     * 카카오 계정 로그아웃 후 토큰이 삭제된 함수
     */
    fun onLogoutError(errorMsg: String?)

}
