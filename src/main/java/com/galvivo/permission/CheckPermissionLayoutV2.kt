/*
 * Builds a full-screen permission notice inside the given Activity and reports back through
 * OnFinishedListener when the user dismisses it. On construction it gathers the permission names
 * in CheckPermission.shouldShowRationalePermissions, reduces them to a deduplicated list of
 * permission-group names and, if any remain, marks a shared "Common" entry in commonList. The
 * group lookup asks PackageManager below Android Q and uses the fixed table in
 * getOldPermissionGroup from Q on. When a listener is supplied, the popup layout is inflated into
 * this view, made the activity's content, and resetUI adds one title-and-description row per
 * group. A configuration change reinflates the layout and rebuilds the rows from the lists already
 * computed.
 */
package com.galvivo.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvivo.Permission
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

import unnamed.ExceptionLogger

/**
 * 권한 팝업 V2
 */
@Deprecated("4.16.2, GCPSDK4-906")
class CheckPermissionLayoutV2 @JvmOverloads constructor(
    private val activity: Activity,
    private val finishedListener: OnFinishedListener? = null
) : RelativeLayout(activity) {
    /**
     * Row layouts that resetUI inflated and added to the content view; each rebuild empties and
     * clears them before new rows are added.
     */
    private var textViewArr = ArrayList<LinearLayout>()
    /**
     * Assigned only in resetUI, so reading it before resetUI has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var permissionLayoutContentView: LinearLayout
    private lateinit var permissionLayoutButtonOK: TextView
    /**
     * Deduplicated permission-group names such as Manifest.permission_group.LOCATION, filled
     * during init; readable from outside but set only inside this class.
     */
    var permissionList = ArrayList<String>()
        private set
    /**
     * Holds the single marker "Common" once at least one permission group was found, and stays
     * empty otherwise.
     */
    var commonList = ArrayList<String>()
        private set
    /**
     * Application context whose package name and resources are used for the getIdentifier lookups
     * in the overloads that take a Resources argument.
     */
    private val mContext: Context = activity.applicationContext
    /**
     * Stays null when no listener is given, which makes the calls on it in release and
     * onConfigurationChanged do nothing.
     */
    private var rootView: RelativeLayout? = null

    /**
     * The layout must be inflated before resetUI runs, because resetUI looks up its views by id
     * and reads permissionList, which the group check fills in between.
     */
    init {
        /**
         * 권한 팝업ui 구현
         * OnFinishedListener가 지정되지 않았을때.. 보여주지 않음.
         */
        if (finishedListener != null) {
            // With this view passed as root, View.inflate attaches the inflated children to it and
            // returns the root itself, so rootView ends up referring to this RelativeLayout and
            // the cast succeeds.
            rootView = View.inflate(
                activity,
                context.resources.getIdentifier(
                    "hive_permission_popup",
                    "layout",
                    context.packageName
                ),
                this
            ) as RelativeLayout
            // Replaces whatever the activity was showing with this popup.
            activity.setContentView(rootView)
        }

        // 권한 팝업을 노출할 목록.
        when {
            // On Android Q and above each permission is mapped through getOldPermissionGroup's
            // table instead of asking PackageManager for its group.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                // Android Q 이상일 경우
                checkPermissionGroupAndroidQ(activity)
            }
            else -> {
                checkPermissionGroup(activity)
            }
        }

        // Rows are built only when a listener exists, because only then were the popup's views
        // inflated for resetUI to find.
        if (finishedListener != null) {
            // Starts from a fresh list, so resetUI's cleanup loop has no earlier rows to empty on
            // the first build.
            textViewArr = ArrayList()
            resetUI()
        }
    }

    /**
     * Called through finish(), which the OK button and onBackKeyDown both trigger.
     */
    interface OnFinishedListener {
        fun onFinished()
    }

    /**
     * permissionList 중복제거
     */
    private fun checkPermissionGroup(context: Context) {
        // Clearing first means the list holds only groups found in this pass.
        permissionList.clear()

        // The inner try lets one unknown permission (PackageManager throws NameNotFoundException)
        // be logged and skipped while the loop goes on; the outer try covers a failure in reading
        // the source list itself.
        try {
            val shouldShowRationalePermissions = CheckPermission.shouldShowRationalePermissions
            for (p in shouldShowRationalePermissions) {
                try {
                    val group = activity.packageManager.getPermissionInfo(p, 0)?.group
                    if (group != null) {
                        // A permission with no group is skipped; otherwise the group's name is the
                        // group string looked up, and only the nine groups in the when below are
                        // kept.
                        val permName = activity.packageManager.getPermissionGroupInfo(group, 0)?.name

                        if (permName != null) {
                            when (permName) {
                                Manifest.permission_group.LOCATION,
                                Manifest.permission_group.CALENDAR,
                                Manifest.permission_group.CONTACTS,
                                Manifest.permission_group.STORAGE,
                                Manifest.permission_group.PHONE,
                                Manifest.permission_group.MICROPHONE,
                                Manifest.permission_group.SMS,
                                Manifest.permission_group.CAMERA,
                                Manifest.permission_group.SENSORS -> {
                                    // Two permissions of one group add the same name twice, for
                                    // example READ_CONTACTS and WRITE_CONTACTS both add CONTACTS;
                                    // the HashSet step below collapses them.
                                    permissionList.add(permName)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("[CheckPermissionLayoutV2] ${p} Exception : ${e}")
                }
            }
        } catch (e: Exception) {
            ExceptionLogger.logException("[CheckPermissionLayoutV2] ", e, LoggerImpl)
        }

        // 권한그룹 중복 제거
        val hashSet = HashSet(permissionList)
        // Refilling from the HashSet removes duplicates but loses request order, so rows appear in
        // hash order rather than the order the permissions were listed.
        permissionList.clear()
        permissionList.addAll(hashSet)

        // 공통항목 추가
        if (permissionList.size > 0) commonList.add("Common")
    }

    /**
     * Unlike the PackageManager path, this needs no lookup per permission, so one try covers the
     * whole loop.
     */
    private fun checkPermissionGroupAndroidQ(context: Context) {
        permissionList = ArrayList()
        try {
            val shouldShowRationalePermissions = CheckPermission.shouldShowRationalePermissions
            for (item in shouldShowRationalePermissions) {
                // Returns "" for any permission not in the table, and the isNotBlank check keeps
                // those out of the list.
                val permissionGroup = getOldPermissionGroup(item)
                // 추가정보가 있을때만 리스트에 추가
                if (permissionGroup.isNotBlank()) permissionList.add(permissionGroup)
            }
        } catch (e: Exception) {
            LoggerImpl.w("checkPermissionGroupAndroidQ exception: ${e.message}")
        }

        // 권한그룹 중복 제거
        val hashSet = HashSet(permissionList)
        permissionList.clear()
        permissionList.addAll(hashSet)

        // 공통항목 추가
        if (permissionList.size > 0) {
            // A fresh list is assigned here, so commonList ends up with exactly one "Common"
            // entry.
            commonList = ArrayList<String>()
            commonList.add("Common")
        }
    }

    // AndroidQ 이상에서 권한을 PERMISSION_GROUP 으로 수동 매핑.
    private fun getOldPermissionGroup(p: String): String =
        when (p) {
            Manifest.permission.READ_SMS -> Manifest.permission_group.SMS
            Manifest.permission.READ_CALENDAR -> Manifest.permission_group.CALENDAR
            Manifest.permission.ACCESS_FINE_LOCATION -> Manifest.permission_group.LOCATION
            "android.permission.ACCESS_UCE_OPTIONS_SERVICE" -> Manifest.permission_group.PHONE
            Manifest.permission.ANSWER_PHONE_CALLS -> Manifest.permission_group.PHONE
            Manifest.permission.RECEIVE_WAP_PUSH -> Manifest.permission_group.SMS
            Manifest.permission.BODY_SENSORS -> Manifest.permission_group.SENSORS
            Manifest.permission.READ_PHONE_NUMBERS -> Manifest.permission_group.PHONE
            Manifest.permission.RECEIVE_MMS -> Manifest.permission_group.SMS
            Manifest.permission.RECEIVE_SMS -> Manifest.permission_group.SMS
            Manifest.permission.READ_EXTERNAL_STORAGE -> Manifest.permission_group.STORAGE
            Manifest.permission.ACCESS_COARSE_LOCATION -> Manifest.permission_group.LOCATION
            Manifest.permission.READ_PHONE_STATE -> Manifest.permission_group.PHONE
            Manifest.permission.SEND_SMS -> Manifest.permission_group.SMS
            Manifest.permission.CALL_PHONE -> Manifest.permission_group.PHONE
            Manifest.permission.WRITE_CONTACTS -> Manifest.permission_group.CONTACTS
            "android.permission.ACCESS_UCE_PRESENCE_SERVICE" -> Manifest.permission_group.PHONE
            Manifest.permission.ACCEPT_HANDOVER -> Manifest.permission_group.PHONE
            Manifest.permission.CAMERA -> Manifest.permission_group.CAMERA
            Manifest.permission.WRITE_CALENDAR -> Manifest.permission_group.CALENDAR
            Manifest.permission.USE_FINGERPRINT -> Manifest.permission_group.SENSORS
            Manifest.permission.USE_SIP -> Manifest.permission_group.PHONE
            "android.permission.READ_CELL_BROADCASTS" -> Manifest.permission_group.SMS
            Manifest.permission.GET_ACCOUNTS -> Manifest.permission_group.CONTACTS
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> Manifest.permission_group.STORAGE
            Manifest.permission.USE_BIOMETRIC -> Manifest.permission_group.SENSORS
            Manifest.permission.RECORD_AUDIO -> Manifest.permission_group.MICROPHONE
            Manifest.permission.READ_CONTACTS -> Manifest.permission_group.CONTACTS
            else -> ""
        }

    /**
     * ui 설정하는 부분.
     */
    private fun resetUI() {
        // 내용담을 레이아웃
        permissionLayoutContentView = findViewById(
            context.resources.getIdentifier(
                "hive_permission_scroll_content_linear",
                "id",
                context.packageName
            )
        ) as LinearLayout

        // 다음 버튼
        permissionLayoutButtonOK = findViewById(
            context.resources.getIdentifier(
                "hive_permission_dialog_main_button",
                "id",
                context.packageName
            )
        ) as TextView

        // The OK button only calls finish(); removing the popup is left to the listener.
        permissionLayoutButtonOK.setTouchEffect {
            finish()
        }

        // 구성된 권한 뷰 삭제
        for (o in textViewArr) o.removeAllViews()
        textViewArr.clear()

        val permissionCount = permissionList.size

        for (i in 0 until permissionCount) {
            // A group needs both a title (index 0) and a description (index 1); if either resolves
            // to blank, for example CONTACTS or a missing string resource, that group gets no row.
            if (getContentsStr(permissionList[i], 0).isBlank()) continue
            if (getContentsStr(permissionList[i], 1).isBlank()) continue

            // Inflated with a null root, so the row is attached only by the addView call below.
            val newTextContent =
                View.inflate(
                    activity, context.resources.getIdentifier(
                        "hive_permission_content",
                        "layout",
                        context.packageName
                    ), null
                ) as LinearLayout
            val newText =
                newTextContent.findViewById(
                    context.resources.getIdentifier(
                        "hive_permission_string_text_view",
                        "id",
                        context.packageName
                    )
                ) as TextView
            val item = getContentsStr(permissionList[i], 0)
            val desc = getContentsStr(permissionList[i], 1)
            // The title is bolded in a sans-serif font tag, dark grey under the light theme and
            // white otherwise, followed by a line break and the description. The description is
            // concatenated as is, so any HTML in that string is rendered.
            newText.text = Html.fromHtml(
                "<font face='sans-serif' color='" +
                        "${if (Configuration.hiveTheme == HiveTheme.HiveLight) "#2d3137" else "#ffffff"}'> <b> " +
                        "$item" +
                        " </b></font> <br> "
                        + desc,
                Html.FROM_HTML_MODE_LEGACY
            )

            // i is an index into permissionList, not a count of rows shown, so this margin reset
            // applies to the last group's row only if that group was not skipped above.
            if (i == permissionCount - 1) {
                val params = newText.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
            }

            textViewArr.add(newTextContent)
            permissionLayoutContentView.addView(newTextContent)
        }

        // Counted before the blank-string skips, so the message becomes visible whenever any group
        // was found, even if no row was added.
        if (permissionCount > 0) {
            val title = findViewById(
                context.resources.getIdentifier(
                    "hive_permission_dialog_message",
                    "id",
                    context.packageName
                )
            ) as TextView
            title.visibility = View.VISIBLE
        }

        // 첫 레이아웃 후 리스너 해제
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                permissionLayoutButtonOK.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }.run {
            permissionLayoutButtonOK.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    /**
     * The string id is resolved against mContext's package, but the text is read from res, so a
     * Resources object for another configuration (such as a different locale) returns its own
     * version of the same string. An unknown name makes getIdentifier return 0, and getString then
     * throws Resources.NotFoundException.
     */
    fun getTitleStr(res: Resources): String {
        return res.getString(
            mContext.resources.getIdentifier(
                "hive_permission_ui_title",
                "string",
                mContext.packageName
            )
        )
    }

    /**
     * Builds a two-element list [title, description] for the group and returns the entry at index,
     * so index must be 0 or 1 and any other value throws IndexOutOfBoundsException. Both strings
     * are resolved on every call even though one is returned. Groups not matched below give "".
     */
    fun getContentsStr(res: Resources, groupName: String, index: Int): String {
        val item = ArrayList<String>()
        when (groupName) {
            Manifest.permission_group.PHONE -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_phone_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_phone_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            Manifest.permission_group.STORAGE -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_storage_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_storage_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            Manifest.permission_group.LOCATION -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_location_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_location_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            Manifest.permission_group.SENSORS -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_sensors_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_sensors_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            Manifest.permission_group.CALENDAR -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_calendar_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_calendar_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            Manifest.permission_group.CAMERA -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_camera_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_camera_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            Manifest.permission_group.SMS -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_sms_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_sms_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            Manifest.permission_group.MICROPHONE -> {
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_microphone_title",
                            "string",
                            mContext.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        mContext.resources.getIdentifier(
                            "hive_permission_microphone_desc",
                            "string",
                            mContext.packageName
                        )
                    )
                )
            }
            else -> {
                // 아무것도 없는 경우
                item.add("")
                item.add("")
            }
        }

        return item[index]
    }

    /**
     * Same [title, description] pattern as getContentsStr, but only for the "Common" marker. Ids
     * are resolved through the view's context, which is the activity passed to the constructor.
     */
    fun getCommonContentsStr(res: Resources, commonName: String, index: Int): String {
        val item = ArrayList<String>()
        when (commonName) {
            "Common" -> {
                item.add(
                    res.getString(
                        context.resources.getIdentifier(
                            "hive_permission_common_title",
                            "string",
                            context.packageName
                        )
                    )
                )
                item.add(
                    res.getString(
                        context.resources.getIdentifier(
                            "hive_permission_common_desc",
                            "string",
                            context.packageName
                        )
                    )
                )

            }
            else -> {
                // 아무것도 없는 경우
                item.add("")
                item.add("")
            }
        }

        return item[index]
    }

    /**
     * Only six group names plus "Common" have their own category; SENSORS, CALENDAR, SMS, any
     * other string and null all fall to Other.
     */
    fun getPermissionViewCategory(permissionName: String?): Permission.PermissionCategory {
        return when (permissionName) {
            Manifest.permission_group.CONTACTS -> Permission.PermissionCategory.Contacts
            Manifest.permission_group.PHONE -> Permission.PermissionCategory.Phone
            Manifest.permission_group.CAMERA -> Permission.PermissionCategory.Camera
            Manifest.permission_group.LOCATION -> Permission.PermissionCategory.Location
            Manifest.permission_group.STORAGE -> Permission.PermissionCategory.Storage
            Manifest.permission_group.MICROPHONE -> Permission.PermissionCategory.Microphone
            "Common" -> Permission.PermissionCategory.Common
            else -> Permission.PermissionCategory.Other
        }
    }

    /**
     * finish : 완료 리스너 호출
     */
    fun finish() {
        // Does nothing when the layout was built without a listener.
        finishedListener?.onFinished()
    }

    /**
     * onBackKeyDown : 백 키 눌렀을때 finish 호출
     */
    fun onBackKeyDown() {
        finish()
    }

    /**
     * Rebuilds the popup for the new configuration, so layout and resources that depend on it are
     * picked up again. The group lists are not recomputed; resetUI repopulates rows from the
     * existing permissionList.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration?) {
        super.onConfigurationChanged(newConfig)
        // rootView refers to this view, so this empties it before the fresh inflate adds the new
        // children.
        rootView?.removeAllViews()
        rootView = View.inflate(
            activity,
            context.resources.getIdentifier("hive_permission_popup", "layout", context.packageName),
            this
        ) as RelativeLayout
        activity.setContentView(rootView)
        // Rebinds the lateinit views and the OK button handler to the newly inflated children
        // before adding rows.
        resetUI()
    }

    /**
     * Removes the popup's children without calling the finished listener.
     */
    fun release() {
        rootView?.let {
            it.removeAllViews()
        }
    }

    // Resource 를 통해 문자열을 가져오는 함수들
    fun getTitleStr(): String = Resource.getString("hive_permission_ui_title") ?: ""
    /**
     * The overload resetUI uses, returning title at index 0 and description at 1. Each missing
     * string becomes "", which makes resetUI skip that group. An index other than 0 or 1 throws
     * IndexOutOfBoundsException.
     */
    fun getContentsStr(groupName: String, index: Int): String {
        val item = ArrayList<String>()
        when (groupName) {
            Manifest.permission_group.PHONE -> {
                item.add(Resource.getString("hive_permission_phone_title") ?: "")
                item.add(Resource.getString("hive_permission_phone_desc") ?: "")
            }
            Manifest.permission_group.STORAGE -> {
                item.add(Resource.getString("hive_permission_storage_title") ?: "")
                item.add(Resource.getString("hive_permission_storage_desc") ?: "")
            }
            Manifest.permission_group.LOCATION -> {
                item.add(Resource.getString("hive_permission_location_title") ?: "")
                item.add(Resource.getString("hive_permission_location_desc") ?: "")
            }
            Manifest.permission_group.SENSORS -> {
                item.add(Resource.getString("hive_permission_sensors_title") ?: "")
                item.add(Resource.getString("hive_permission_sensors_desc") ?: "")
            }
            Manifest.permission_group.CALENDAR -> {
                item.add(Resource.getString("hive_permission_calendar_title") ?: "")
                item.add(Resource.getString("hive_permission_calendar_desc") ?: "")
            }
            Manifest.permission_group.CAMERA -> {
                item.add(Resource.getString("hive_permission_camera_title") ?: "")
                item.add(Resource.getString("hive_permission_camera_desc") ?: "")
            }
            Manifest.permission_group.SMS -> {
                item.add(Resource.getString("hive_permission_sms_title") ?: "")
                item.add(Resource.getString("hive_permission_sms_desc") ?: "")
            }
            Manifest.permission_group.MICROPHONE -> {
                item.add(Resource.getString("hive_permission_microphone_title") ?: "")
                item.add(Resource.getString("hive_permission_microphone_desc") ?: "")
            }
            else -> {
                // 아무것도 없는 경우
                item.add("")
                item.add("")
            }
        }

        return item[index]
    }

    /**
     * Returns "" for any name other than "Common", and the same 0 or 1 index rule applies.
     */
    fun getCommonContentsStr(commonName: String, index: Int): String {
        val item = ArrayList<String>()
        when (commonName) {
            "Common" -> {
                item.add(Resource.getString("hive_permission_common_title") ?: "")
                item.add(Resource.getString("hive_permission_common_desc") ?: "")

            }
            else -> {
                // 아무것도 없는 경우
                item.add("")
                item.add("")
            }
        }

        return item[index]
    }

}
