/*
 * Builds the permission explanation data from the dangerous permissions that the app's manifest
 * requests. viewData reads the requested names from the package manager and keeps those whose
 * protection level is dangerous. It groups them by a category taken from their names and turns
 * each group into one unit, with title and description from string resources keyed by category. A
 * common unit and the screen title are added on top. Both public entry points rebuild the data on
 * every call.
 */
package com.galvivo.permission

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import com.galvivo.Configuration
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.core.configuration.HiveLanguage
import com.galvivo.ui.Resource

/**
 * The texts that explain the game's permissions: one entry per category of the dangerous
 * permissions the app asks for, and the common entry.
 */
object PermissionImpl {
    /**
     * The first matching test wins, so READ_CONTACTS becomes Contacts and READ_PHONE_STATE becomes
     * Phone because it contains PHONE; a name that matches none of these falls to Other.
     */
    private fun category(permission: String): Permission.PermissionCategory = when {
        permission.endsWith(".CAMERA") -> Permission.PermissionCategory.Camera
        permission.contains("CONTACTS") -> Permission.PermissionCategory.Contacts
        permission.contains("LOCATION") -> Permission.PermissionCategory.Location
        permission.endsWith(".RECORD_AUDIO") -> Permission.PermissionCategory.Microphone
        permission.contains("PHONE") -> Permission.PermissionCategory.Phone
        // The older storage permissions and the READ_MEDIA_* permissions land in one Storage
        // group, so they share a single unit.
        permission.contains("STORAGE") || permission.contains("READ_MEDIA") -> Permission.PermissionCategory.Storage
        permission.endsWith(".POST_NOTIFICATIONS") -> Permission.PermissionCategory.Push
        else -> Permission.PermissionCategory.Other
    }

    /**
     * A missing resource gives an empty title or description rather than null; for key camera the
     * names looked up are hive_permission_camera_title and hive_permission_camera_desc.
     */
    private fun unit(key: String, permission: String, category: Permission.PermissionCategory) = Permission.PermissionViewUnitData(
        Resource.getString("hive_permission_${key}_title").orEmpty(), Resource.getString("hive_permission_${key}_desc").orEmpty(), permission, category
    )

    /** The texts in the game's language (the app's resources follow it). */
    fun getPermissionViewData(language: HiveLanguage): Permission.PermissionViewData = viewData()

    private fun viewData(): Permission.PermissionViewData {
        val context = Configuration.context
        // A package that requests no permissions has a null array, which orEmpty turns into an
        // empty one, so the list of units is then empty.
        val requested = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        val permissions = ArrayList<Permission.PermissionViewUnitData>()
        // A name the package manager cannot resolve throws; runCatching turns that into false, so
        // the name is dropped instead of failing the whole build.
        requested.filter { name ->
            runCatching { context.packageManager.getPermissionInfo(name, 0).protection == PermissionInfo.PROTECTION_DANGEROUS }.getOrDefault(false)
        }.groupBy { category(it) }.forEach { (category, names) ->
            val key = when (category) {
                // These categories borrow the common texts, so a Contacts group still gets its own
                // unit but with the common title and description.
                Permission.PermissionCategory.Contacts, Permission.PermissionCategory.Photo, Permission.PermissionCategory.Push,
                Permission.PermissionCategory.Other, Permission.PermissionCategory.Common -> "common"
                Permission.PermissionCategory.Microphone -> "microphone"
                else -> category.name.lowercase()
            }
            // There is one unit per category, in order of first appearance: fine and coarse
            // location become one Location unit whose permission string is both names joined by a
            // comma.
            permissions.add(unit(key, names.joinToString(","), category))
        }
        // The common unit has no permission name and goes in a list separate from the per-category
        // units.
        val commons = arrayListOf(unit("common", "", Permission.PermissionCategory.Common))
        return Permission.PermissionViewData(Resource.getString("hive_permission_ui_title").orEmpty(), permissions, commons)
    }

    /**
     * Runs on the caller's thread and reports a default ResultAPI even when no dangerous
     * permission was found.
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        listener.onPermissionViewData(ResultAPI(), viewData())
    }
}
