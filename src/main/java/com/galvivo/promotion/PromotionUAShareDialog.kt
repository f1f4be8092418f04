/*
 * Builds a share dialog for an invitation with one button per share target in a single row. SMS
 * and copy-link are always included; messenger targets are included only when their package is
 * found. Tapping a button shares and then dismisses the dialog. A messenger target gets the
 * message and link as plain text aimed at its package. SMS opens a compose screen with the same
 * text, and the copy target puts only the link on the clipboard.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import com.galvivo.core.startActivityCatching

/**
 * The invitation share sheet: one button per messenger that is installed (plus SMS and copying the
 * link), each sharing the invitation message with its link.
 */
class PromotionUAShareDialog(
    private val activity: Activity,
    private val inviteMessage: String,
    private val inviteLink: String,
    private val isIdentifier: Boolean
) : Dialog(activity) {

    /**
     * A null package name marks a target that needs no app, and the buttons appear in this
     * declaration order.
     */
    enum class SnsType(val packageName: String?) {
        KAKAO("com.kakao.talk"),
        LINE("jp.naver.line.android"),
        FACEBOOK("com.facebook.katana"),
        WHATSAPP("com.whatsapp"),
        MESSENGER("com.facebook.orca"),
        WECHAT("com.tencent.mm"),
        URL(null),
        SMS(null)
    }

    /**
     * An empty link sends only the message; otherwise the two are joined by a space and trimmed,
     * so an empty message with link x gives just x.
     */
    private val shareText get() = if (inviteLink.isEmpty()) inviteMessage else "$inviteMessage $inviteLink".trim()

    init {
        val row = LinearLayout(activity)
        // The installed check runs once, when the dialog is built, so an app installed later shows
        // only in a new dialog.
        SnsType.values().filter { it.packageName == null || isInstalled(it.packageName) }.forEach { type ->
            row.addView(PromotionUAShareButton(activity).apply {
                buttonSNSType = type
                setOnClickListener {
                    share(type)
                    dismiss()
                }
            })
        }
        setContentView(row)
    }

    /**
     * getPackageInfo throws when the package is not installed or not visible to this app, which
     * runCatching turns into false.
     */
    private fun isInstalled(packageName: String) =
        runCatching { activity.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    private fun share(type: SnsType) {
        when (type) {
            SnsType.URL -> (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("invite", inviteLink))
            // smsto: with no number opens a compose screen where the user picks recipients, with
            // shareText prefilled through sms_body.
            SnsType.SMS -> activity.startActivityCatching(
                Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", shareText)
            )
            else -> activity.startActivityCatching(
                Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(type.packageName)
                    .putExtra(Intent.EXTRA_TEXT, shareText)
            )
        }
    }
}
