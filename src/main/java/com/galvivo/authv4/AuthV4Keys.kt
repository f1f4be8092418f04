/*
 * Names the keys under which the v4 sign-in keeps its properties, such as agreement status,
 * sessions, profile data and the player info as JSON. Each value is the literal key string, and
 * all of them start with "authv4." except DID.
 */
package com.galvivo.authv4

/**
 * Property keys of the v4 sign-in.
 */
object AuthV4Keys {
    /**
     * A changed value no longer finds what was saved under the old key.
     */
    const val AGREEMENT_AGREED_DATA = "authv4.agreement_agreed_data"
    const val AGREEMENT_AGREED_EVER = "authv4.agreement_agreed_ever"
    const val AGREEMENT_IS_SENT = "authv4.agreement_is_sent"
    const val AGREEMENT_IS_SENT_BEFORE_LOGIN = "authv4.agreement_is_sent_before_login"
    const val AGREEMENT_REVIEW_URL = "authv4.agreement_review_url"
    const val AGREEMENT_SENT_PLAYER_LIST = "authv4.agreement_sent_player_list"
    const val CANNOT_CHANGE_TOTAL_DISCONNECT = "authv4.cannot_change_total_disconnect"
    const val CONNECTION_MAIN = "authv4.connection_main"
    // The current device id key; Property migrates the older "authv4.did" into it.
    const val DID = "hlc.did"
    const val HIVE_MEMBER_SESSION = "authv4.hive_member_session"
    const val HIVE_PROFILE_IMG = "authv4.hive_profile_img"
    const val HIVE_PROFILE_NAME = "authv4.hive_profile_name"
    const val HIVE_SESSION = "authv4.hive_session"
    const val HIVE_UID = "authv4.hive_uid"
    const val IMPLICIT_SIGNED_IN_EVER = "authv4.implicit_signed_in_ever"
    const val PLAYER_INFO_SERIALIZE = "authv4.player_info_json"
}
