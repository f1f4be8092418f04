/*
 * Parses each JSON object in a Users response's uid array into a profile and delivers the list
 * with the ResultAPI.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.Users
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class UsersCallback(private val callback: (ResultAPI, Users, List<SocialHive.ProfileHive>) -> Unit) :
    (Users) -> Unit {
    override fun invoke(it: Users) {
        val list = mutableListOf<SocialHive.ProfileHive>()
        // Runs even on failure; a missing array leaves the list empty.
        it.response.uidListJsonArray?.let {
            val length = it.length()
            for (i in 0 until length) {
                // Non-object entries are skipped.
                val obj = it.optJSONObject(i)
                obj?.let {
                    list.add(HiveGraph.toProfileHive(it))
                }
            }
        }
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it, list)
    }
}
