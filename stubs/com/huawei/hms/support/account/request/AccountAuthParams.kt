// Stand-in for Huawei's account kit (HMS, not served by any registry): what a sign-in asks for.
package com.huawei.hms.support.account.request

class AccountAuthParams internal constructor(val scopes: Set<String>) {
    companion object {
        @JvmField
        val DEFAULT_AUTH_REQUEST_PARAM = AccountAuthParams(emptySet())
    }
}

class AccountAuthParamsHelper(params: AccountAuthParams) {
    private val scopes = params.scopes.toMutableSet()
    fun setId() = apply { scopes += "openid" }
    fun setAccessToken() = apply { scopes += "access_token" }
    fun setProfile() = apply { scopes += "profile" }
    fun setCarrierId() = apply { scopes += "carrier_id" }
    fun setEmail() = apply { scopes += "email" }
    fun createParams() = AccountAuthParams(scopes)
}
