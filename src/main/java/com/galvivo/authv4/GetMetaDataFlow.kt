/*
 * Wraps the provision metadata-init-interaction call from AuthV4Network with an info log, so the
 * setup sequence shows when this request starts.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.provision.MetadataInitInteraction

/**
 * Setup using the Get Metadata Init Interaction network.
 */
suspend fun getMetaDataFlow(): Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
    LoggerImpl.i(AuthV4.TAG,"[Setup. /provision/metadata-init-interaction 통신]")
    return AuthV4Network.Provision.getMetadataInitInteraction()
}
