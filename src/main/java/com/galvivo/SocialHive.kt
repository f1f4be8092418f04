package com.galvivo

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveSocial
import org.json.JSONObject

/**
 * The Hive social pages (home, profile, messages, inquiry ...) of the legacy social service.
 */
object SocialHive {

    @JvmStatic
    val TAG: String = "SocialHive"

    private val hiveSocial: HiveSocial?
        get() = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial

    enum class HiveDialogType(val value: String) {
        HOME("home"),
        GAME("game"),
        USER("user"),
        MESSAGE("message"),
        INQUIRY("inquiry"),
        CHATBOT("chatbot"),
        MYINQUIRY("myinquiry")
    }

    interface ShowHiveDialogListener {
        fun onShowHiveDialog(result: ResultAPI)
    }

    interface ShowHiveDialogDataListener {
        fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?)
    }

    @JvmStatic
    fun showHiveDialog(hiveDialogType: HiveDialogType, vid: String, additionalInfo: String?, listener: ShowHiveDialogListener) {
        hiveSocial?.showHiveDialog(hiveDialogType, vid, additionalInfo, listener)
            ?: listener.onShowHiveDialog(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Social library missing."))
    }

    @JvmStatic
    fun showHiveDialog(subpath: String, listener: ShowHiveDialogDataListener): Int =
        hiveSocial?.showHiveDialog(subpath, listener) ?: -13
}
