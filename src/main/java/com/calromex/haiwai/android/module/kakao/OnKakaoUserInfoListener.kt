package com.calromex.haiwai.android.module.kakao

/**
 * Fields come from the Kakao account profile; the user id arrives as a string.
 */
interface OnKakaoUserInfoListener {

    /**
     * 본 요청이 성공적으로 이루어진 경우 실행 할 함수
     */
    fun onSuccess(userID:String?,nickname: String?, profileImageUrl: String?, thumbnailImageUrl: String?)


    /**
     * 토큰이 없 거나 만료 되어 API 호출 에 실패 한 경우 실행 함수
     */
    fun onError(errorMsg: String?)
}
