/*
 * Contract for the social module, named HiveModuleName.Social by default. It has two
 * showHiveDialog overloads: one opens by subpath and returns an Int, the other opens by dialog
 * type and vid.
 */
package com.galvivo.module.interfaces

import com.galvivo.SocialHive
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveSocial : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Social
    fun showHiveDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener): Int
    fun showHiveDialog( hiveDialogType: SocialHive.HiveDialogType, vid: String, additionalInfo: String?, listener: SocialHive.ShowHiveDialogListener )
}
