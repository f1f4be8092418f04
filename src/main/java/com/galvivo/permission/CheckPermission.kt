package com.galvivo.permission

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import com.galvivo.Configuration

/**
 * The dangerous permissions the game asks for, which the permission popup explains; storage is
 * among them only once the game enables asking for it.
 */
object CheckPermission {
    private var isStoragePermissionEnabled = false

    fun setEnableRequestStoragePermission() {
        isStoragePermissionEnabled = true
    }

    val shouldShowRationalePermissions: List<String>
        get() {
            val context = Configuration.context
            return context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions.orEmpty().filter { name ->
                    (isStoragePermissionEnabled || (!name.contains("STORAGE") && !name.contains("READ_MEDIA_"))) && runCatching {
                        context.packageManager.getPermissionInfo(name, 0).protection == PermissionInfo.PROTECTION_DANGEROUS
                    }.getOrDefault(false)
                }
        }
}
