/*
 * Stand-in for the Naver sign-in SDK: a profile and the response that carries it.
 */
package com.navercorp.nid.profile.data

data class NidProfile(val id: String?, val nickname: String?, val profileImage: String?)

data class NidProfileResponse(val profile: NidProfile?)
