/*
 * Stand-in for the Naver sign-in SDK: the answer to a profile call.
 */
package com.navercorp.nid.profile

interface NidProfileCallback<T> {
    fun onSuccess(response: T)

    fun onFailure(httpStatus: Int, message: String)

    fun onError(errorCode: Int, message: String)
}
