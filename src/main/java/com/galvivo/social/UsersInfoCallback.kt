/*
 * Collects a profile per JSON object in the UsersInfo uid array and passes the list and ResultAPI
 * to the callback.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class UsersInfoCallback(private val callback: (ResultAPI, UsersInfo, List<SocialHive.ProfileHive>) -> Unit) :
    (UsersInfo) -> Unit {
    override fun invoke(it: UsersInfo) {
        val list = mutableListOf<SocialHive.ProfileHive>()
        // Not gated on success; no array means an empty list.
        it.response.uidListJsonArray?.let {
            val length = it.length()
            for (i in 0 until length) {
                // Null from optJSONObject means a non-object entry, which is dropped.
                val obj = it.optJSONObject(i)
                obj?.let {
                    list.add(HiveGraph.toProfileHive(it))
                }
            }
        }
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it, list)
    }
}
