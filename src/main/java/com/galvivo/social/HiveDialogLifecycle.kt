/*
 * Hosts a SocialDialog inside an activity's lifecycle, choosing its constructor from
 * additionalInfo and hiveDialogType. Every branch installs the same result handler. That handler
 * notifies the optional result-only listener, then the optional data listener, then finishes the
 * activity. onDestroy dismisses the dialog unless the inherited isCalledFinish flag is set.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

class HiveDialogLifecycle(
    private val additionalInfo: String?,
    private val hiveDialogType: SocialHive.HiveDialogType,
    private val url: String,
    private val listener: SocialHive.ShowHiveDialogListener?,
    private val dataListener: SocialHive.ShowHiveDialogDataListener?
) : OnActivityLifecycle() {

    lateinit var dialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // Without additionalInfo, CHATBOT gets an empty string and MYINQUIRY gets null as the
        // extra argument, while any other type uses the constructor that takes no type at all.
        if (additionalInfo == null) {
            if (hiveDialogType == SocialHive.HiveDialogType.CHATBOT)
                dialog = SocialDialog(activity, url, hiveDialogType, "", true, object : SocialHive.ShowHiveDialogDataListener {
                    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                        // Either listener may be null and is then skipped; both receive the same
                        // result, and finish comes last.
                        listener?.onShowHiveDialog(result)
                        dataListener?.onShowHiveDialogWithData(result, jsonData)
                        activity.finish()
                    }
                })
            else if (hiveDialogType == SocialHive.HiveDialogType.MYINQUIRY) {
                dialog = SocialDialog(activity, url, hiveDialogType, null, true, object : SocialHive.ShowHiveDialogDataListener {
                    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                        listener?.onShowHiveDialog(result)
                        dataListener?.onShowHiveDialogWithData(result, jsonData)
                        activity.finish()
                    }
                })
            } else {
                dialog = SocialDialog(activity, url, true, object : SocialHive.ShowHiveDialogDataListener {
                    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                        listener?.onShowHiveDialog(result)
                        dataListener?.onShowHiveDialogWithData(result, jsonData)
                        activity.finish()
                    }
                })
            }

        } else {
            // With additionalInfo present, it and the type are passed for every type, CHATBOT and
            // MYINQUIRY included.
            dialog = SocialDialog(activity, url, hiveDialogType, additionalInfo, true, object : SocialHive.ShowHiveDialogDataListener {
                override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                    listener?.onShowHiveDialog(result)
                    dataListener?.onShowHiveDialogWithData(result, jsonData)
                    activity.finish()
                }
            })
        }
        // Each of the four branches assigns dialog, so the lateinit field is always set when show
        // is reached.
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
