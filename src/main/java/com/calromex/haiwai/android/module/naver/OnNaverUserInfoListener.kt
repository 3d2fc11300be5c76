package com.calromex.haiwai.android.module.naver

/**
 * Called through the shared profileCallback; only the most recently registered listener receives
 * results.
 */
interface OnNaverUserInfoListener {

    /**
     * 본 요청이 성공적으로 이루어진 경우 실행 할 함수
     */
    fun onSuccess(userID: String?,nickname: String?, profileImageUrl: String?, thumbnailImageUrl: String?)

    /**
     * 토큰이 없 거나 만료 되어 API 호출에 실패 한 기능 실행
     */
    fun onError(errorMsg: String?)
}
