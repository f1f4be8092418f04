/*
 * Holds the string keys the promotion module uses. Each key is prefixed with "promotion." so they
 * share one namespace. The object has no behavior, only fields.
 */
package com.galvivo.promotion

/**
 * Promotion string keys
 */

internal object PromotionKeys {
    /**
     * Only this key is const, so its value is inlined at each use at compile time, while the other
     * vals are read from the object's fields at run time.
     */
    internal const val TIME_REQUESTED = "promotion.time_requested"
    val TIME_REQUESTED_FULLBANNER =
        "promotion.time_requested_fullbanner"
    val TIME_REQUESTED_MAINPAGE =
        "promotion.time_requested_mainpage"
    val TIME_REQUESTED_NEWS =
        "promotion.time_requested_new"
    val TIME_REQUESTED_NOTICE =
        "promotion.time_requested_notice"
    val TIME_REQUESTED_CUSTOMVIEW =
        "promotion.time_requested_customview"
    val TIME_REQUESTED_CUSTOMBOARD =
        "promotion.time_requested_customboard"

    val DOWNLOAD_INFO_VERSION = "promotion.download_info_version"
    val IS_COMPANION_SENDED = "promotion.is_companion_sended"

    val VIDEO_PROMOTION_PID = "promotion.video_promotion_pid"
    val VIDEO_PROMOTION_START_AT = "promotion.video_promotion_start_at"
    val NEWS_MENU_CLICKED_TIME = "promotion.menu_clicked_time"

    val TIME_REQUESTED_CUSTOM = "promotion.time_requested_custom"
    val OFFERWALL_STATE = "promotion.offerwall_state"
    val DONT_SHOW_AGAIN_CLICK_PID = "promotion.dont_show_again_click_pid"
    val PID_OPEN_INFO = "promotion.pid_open_info"
    val DONT_SHOW_PID_LIST_SAVED_DATE = "promotion.dont_show_pid_list_saved_date"
}
