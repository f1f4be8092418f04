/*
 * Declares the Facebook module, named by this interface's class name, which opens a share dialog.
 */
package com.galvivo.module.interfaces

import android.app.Activity
import android.net.Uri
import com.galvivo.module.HiveModule

interface Facebook : HiveModule {
    override fun getHiveModuleName(): String = Facebook::class.java.name
    fun shareDialog(activity: Activity, contentUrl: Uri, hashtag: String)
}
