/*
 * Adapts a two-argument whitelist domain callback to a no-argument one, calling onFinish once per
 * invocation without reading either argument.
 */
package com.galvivo.auth

import com.galvivo.protocol.activeuser.GetWhiteListDomainByActiveUser

internal class GetWhitelistDomainCallback(private val onFinish: () -> Unit) : (Int, GetWhiteListDomainByActiveUser) -> Unit {
    override fun invoke(i: Int, getWhiteListDomainByActiveUser: GetWhiteListDomainByActiveUser) {
        onFinish()
    }
}
