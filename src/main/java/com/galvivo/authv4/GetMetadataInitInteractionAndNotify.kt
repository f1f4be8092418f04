/*
 * Fetches the metadata init interaction through AuthV4Network.Provision, passing forceReload
 * through, and hands both parts of the returned pair to the callback.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.provision.MetadataInitInteraction

internal suspend fun getMetadataInitInteractionAndNotify(
    forceReload: Boolean,
    callback: (ResultAPI, MetadataInitInteraction) -> Unit
) {
    val networkResult = AuthV4Network.Provision.getMetadataInitInteraction(forceReload)
    callback(networkResult.first, networkResult.second)
}
