/*
 * Builds the account-conflict prompt that appears when a sign-in provider is already tied to
 * another player, and reports the user's answer to an AuthV4Helper listener. The constructor
 * inflates the layout and sets up the buttons and title, choosing between a guest variant with a
 * single button and a variant offering a switch or cancel. Every button and the back key go
 * through dismiss, which reports to the listener at most once. The caller gets the root layout
 * from getView and shows it.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.service.databinding.HiveAuthv4HelperConflictViewBinding
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

internal class AuthV4HelperConflictView(
    activity: Activity,
    providerType: AuthV4.ProviderType,
    isGuest: Boolean = false,
    private val listener: AuthV4.Helper.AuthV4HelperListener
) {
    /**
     * Inflated without a parent, so the caller is responsible for attaching the root returned by
     * getView.
     */
    private val binding = HiveAuthv4HelperConflictViewBinding.inflate(
        activity.layoutInflater
    )

    /**
     * Guards dismiss so that repeated taps, or a tap followed by the back key, cannot report to
     * the listener twice.
     */
    private var isDismiss = false

    init {
        // With legacy Google support enabled, GOOGLE is labelled as GOOGLE_PLAY_GAMES, so the
        // title uses the googleplay name string instead of the google one.
        val _type = if (providerType == AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
            AuthV4.ProviderType.GOOGLE_PLAY_GAMES
        } else {
            providerType
        }

        binding.hiveHelperConflictDialogMainButton.apply {
            // A guest can only acknowledge the conflict, so OK dismisses without a change and the
            // second button is hidden.
            if (isGuest) {
                text = Resource.getString(activity, "hive_authv4helper_dialog_ok")
                setTouchEffect { dismiss(false) }
                binding.hiveHelperConflictDialogSubButton.visibility = View.GONE

                // If the format string is missing, the title becomes empty rather than null.
                binding.hiveHelperConflictDialogTitle.text = String.format(
                    Resource.getString(activity, "hive_authv4helper_dialog_conflictmsg_guest") ?: "",
                    providerTypeToString(_type)
                )
            } else {
                text = Resource.getString(activity, "hive_authv4helper_dialog_ok")
                // In the non-guest variant, OK confirms the account switch.
                setTouchEffect { dismiss(true) }

                binding.hiveHelperConflictDialogSubButton.apply {
                    text = Resource.getString(activity, "hive_authv4helper_dialog_cancel")
                    visibility = View.VISIBLE
                    // The cancel button gets its own touch tint, semi-transparent white with alpha
                    // 117, and dismisses without a change.
                    setTouchEffect(Color.argb(117, 255, 255, 255)) { dismiss(false) }
                }

                binding.hiveHelperConflictDialogTitle.text = String.format(
                    Resource.getString(activity, "hive_authv4helper_dialog_conflictmsg2") ?: "",
                    providerTypeToString(_type)
                )
            }
        }
    }

    public fun getView(): ConstraintLayout {
        return binding.root
    }

    /**
     * Back counts as cancel, and returning true marks the event as handled.
     */
    fun onBackPressed(): Boolean {
        dismiss(false)
        return true
    }

    /**
     * Only sets the flag and notifies the listener; removing the view is left to whoever attached
     * it.
     */
    fun dismiss(isChangeAccount: Boolean) {
        if (isDismiss) {
            return
        }

        this.isDismiss = true
        if (isChangeAccount) {
            // The player-change code tells the listener to switch accounts, while a default
            // ResultAPI reports that nothing changed.
            listener.onAuthV4Helper(ResultAPI(-15, ResultAPI.Code.AuthV4PlayerChange), null)
        } else {
            listener.onAuthV4Helper(ResultAPI(), null)
        }
    }

    /**
     * Looks up the localized provider name shown in the title. Provider types not listed here, and
     * missing strings, give an empty name.
     */
    fun providerTypeToString(providerType: AuthV4.ProviderType): String {
        return when (providerType) {
            AuthV4.ProviderType.GOOGLE_PLAY_GAMES -> Resource.getString("hive_authv4impl_provider_type_googleplay") ?: ""
            AuthV4.ProviderType.HIVE -> Resource.getString("hive_authv4impl_provider_type_hive") ?: ""
            AuthV4.ProviderType.GOOGLE -> Resource.getString("hive_authv4impl_provider_type_google") ?: ""
            AuthV4.ProviderType.FACEBOOK -> Resource.getString("hive_authv4impl_provider_type_facebook") ?: ""
            AuthV4.ProviderType.WEVERSE -> Resource.getString("hive_authv4impl_provider_type_weverse") ?: ""
            AuthV4.ProviderType.APPLE -> Resource.getString("hive_authv4impl_provider_type_apple") ?: ""
            AuthV4.ProviderType.QQ -> Resource.getString("hive_authv4impl_provider_type_qq") ?: ""
            AuthV4.ProviderType.WECHAT -> Resource.getString("hive_authv4impl_provider_type_wechat") ?: ""
            AuthV4.ProviderType.LINE -> Resource.getString("hive_authv4impl_provider_type_line") ?: ""
            AuthV4.ProviderType.VK -> Resource.getString("hive_authv4impl_provider_type_vk") ?: ""
            AuthV4.ProviderType.SIGNIN_APPLE -> Resource.getString("hive_authv4impl_provider_type_signinwithapple") ?: ""
            AuthV4.ProviderType.HUAWEI -> Resource.getString("hive_authv4impl_provider_type_huawei") ?: ""
            AuthV4.ProviderType.STEAM -> Resource.getString("hive_authv4impl_provider_type_steam") ?: ""
            AuthV4.ProviderType.X -> Resource.getString("hive_authv4impl_provider_type_x") ?: ""
            AuthV4.ProviderType.TELEGRAM -> Resource.getString("hive_authv4impl_provider_type_telegram") ?: ""
            AuthV4.ProviderType.XIAOMI -> Resource.getString("hive_authv4impl_provider_type_xiaomi") ?: ""
            AuthV4.ProviderType.ANIMATE_GO -> Resource.getString("hive_authv4impl_provider_type_animatego") ?: ""
            else -> ""
        }
    }

}
