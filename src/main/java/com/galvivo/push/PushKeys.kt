/*
 * Defines the string key names for push-notification settings and state, such as registration IDs,
 * consent flags, saved delay times and the badge count, each starting with "push.".
 */
package com.galvivo.push

/**
 * These are plain val rather than const val, so each key is read through the object at runtime
 * instead of being inlined into callers.
 */
object PushKeys {
        val RECEIVED_PUSH: String = "push.received_push"
        val REGID_FCM: String = "push.regid_fcm"
        val FCM_SENDER_ID: String = "push.fcm_sender_id"
        val REGID_AMAZON: String = "push.regid_amazon"
        val REGID_FACEBOOK: String = "push.regid_facebook"
        val IS_AGREE_NOTICE: String = "push.is_agree_notice"
        val IS_AGREE_NIGHT: String = "push.is_agree_night"
        /**
         * Local and remote push each have their own enabled-on-running flag under separate keys.
         */
        val IS_LOCAL_ENABLED_ON_RUNNING: String = "push.is_local_push_enabled_on_running"
        val IS_REMOTE_ENABLED_ON_RUNNING: String = "push.is_remote_push_enabled_on_running"
        val SAVED_DELAY_ELAPSED_TIME: String = "push.saved_delay_elapsed_time"
        val SAVED_DELAY_CURRENT_TIME: String = "push.saved_delay_current_time"
        val BADGE_COUNT: String = "push.badge_count"
        val FCM_REGISTRATION_DATE: String = "push.fcm_registration_date"
        val USE_PUSH: String = "push.use_push"
        val USE_SOUND: String = "push.use_sound"
        val USE_VIB: String = "push.use_vib"


}
