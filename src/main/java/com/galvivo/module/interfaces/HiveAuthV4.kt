/*
 * Contract for the AuthV4 module, named HiveModuleName.AuthV4 unless an implementation overrides
 * it. Each asynchronous call reports through a listener type nested in AuthV4, and every listener
 * parameter is nullable, so an implementation has to cope with a call that passes no listener.
 * checkBlacklist and checkMaintenance share one listener type, as do checkProvider and the two
 * listener setters.
 */
package com.galvivo.module.interfaces

import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4CheckProviderListener
import com.galvivo.AuthV4.AuthV4ShowProfileListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveAuthV4 : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4
    fun checkBlacklist(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?)
    fun checkMaintenance(isShow: Boolean, listener: AuthV4.AuthV4MaintenanceListener?)
    fun checkProvider(providerType: AuthV4.ProviderType?, listener: AuthV4.AuthV4CheckProviderListener?)
    fun showInquiry(listener: AuthV4.AuthV4ShowInquiryListener?)
    fun showMyInquiry(listener: AuthV4.AuthV4ShowMyInquiryListener?)
    fun showProfile(playerId: Long, listener: AuthV4.AuthV4ShowProfileListener?)
    fun setup(setupListener: AuthV4.AuthV4SetupListener?)
    /**
     * This setter and setProviderChangedListener take the same listener type that checkProvider
     * reports to.
     */
    fun setCheckProviderListener(checkProviderListener: AuthV4.AuthV4CheckProviderListener?)
    fun setProviderChangedListener(listener: AuthV4.AuthV4CheckProviderListener?)
    fun showAdultConfirm(listener: AuthV4.AuthV4AdultConfirmListener?)
    fun resolveConflict(listener: AuthV4.AuthV4ResolveConflictListener?)
    /**
     * Picks one player of a conflict by id and answers through a sign-in listener, not through
     * resolveConflict's own listener type.
     */
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4.AuthV4SignInListener?)
    fun showChatbotInquiry(additionalInfo: String, listener: AuthV4.AuthV4ShowChatbotInquiryListener?)
    /**
     * The permission list itself may be null.
     */
    fun setFacebookPermission(permission: List<String>?)
    /**
     * Unlike most calls here, this takes a non-null value and no listener.
     */
    fun setRecentConflictPlayerInfo(playerInfo: AuthV4.PlayerInfo)
}
