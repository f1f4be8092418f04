/*
 * Function object producing the provision NoticePopupSettleBill request from ServiceLocator on
 * each call; the cast throws if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.NoticePopupSettleBill

import unnamed.ServiceLocator

internal object ProvisionNoticePopupSettleBillRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(NoticePopupSettleBill::class.java, null, null) as ProtocolRequest
    }

}
