/*
 * Keeps a process-wide, thread-safe index of ProfileHive objects by uid, plus a second map from
 * vid to uid. addProfile fills both maps, and getProfileByVID reads through them in two steps: vid
 * to uid, then uid to profile. Entries are never removed, and a later profile with the same uid
 * replaces the earlier one.
 */
package com.galvivo.social

import com.galvivo.SocialHive.ProfileHive

import java.util.concurrent.ConcurrentHashMap

object HiveUserCache {
    private val uidToProfile by lazy { ConcurrentHashMap<String, ProfileHive>() }
    private val vidToUid by lazy { ConcurrentHashMap<String, String>() }

    fun addProfile(profile: ProfileHive?) {
        if (profile == null) {
            return
        }

        // A null or blank uid drops the profile silently; a uid of only spaces fails isNotBlank,
        // so nothing is stored.
        val uid = profile.uid?.takeIf { it.isNotBlank() }
        if (uid == null) {
            return
        }
        uidToProfile[uid] = profile

        // The vid link is optional: a profile without a usable vid still appears in getAllUsers
        // but cannot be found by getProfileByVID.
        profile.vid?.takeIf { it.isNotBlank() }?.let {
            vidToUid[it] = uid
        }
    }

    fun addProfiles(profileList: List<ProfileHive>) {
        profileList.forEach { addProfile(it) }
    }

    fun getAllUsers(): Array<ProfileHive>? {
        // Copies the current values into a new array, so an empty cache gives an empty array
        // rather than null.
        return uidToProfile.values.toTypedArray()
    }

    fun getProfileByVID(vid: String): ProfileHive? {
        // An unknown vid yields a null uid, run is skipped, and null is returned.
        val uid = vidToUid[vid]
        return uid?.run { uidToProfile[this] }
    }
}
