/*
 * After logout, resets lifecycle state, deletes the stored properties file, and clears AuthImpl's
 * initialization flag and memory, ignoring the logout result.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

class ResetLogoutListener : Auth.AuthLogoutListener {
    override fun onAuthLogout(result: ResultAPI) {
        HiveLifecycle.onReset()
        Property.INSTANCE.deletePropertyFile()
        AuthImpl.isInitialize = false
        AuthImpl.memoryReset()
    }
}
