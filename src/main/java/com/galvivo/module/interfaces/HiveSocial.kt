package com.galvivo.module.interfaces

import com.galvivo.SocialHive
import com.galvivo.module.HiveModule

interface HiveSocial : HiveModule {
    override val hiveModuleName: String get() = HiveSocial::class.java.name

    fun showHiveDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener): Int
    fun showHiveDialog(
        hiveDialogType: SocialHive.HiveDialogType,
        vid: String,
        additionalInfo: String?,
        listener: SocialHive.ShowHiveDialogListener
    )
}
