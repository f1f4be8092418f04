/*
 * Marker contract for the Google FCM push module, supplying only its name.
 */
package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GoogleFcm : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Push_Google_Fcm
}
