package com.galvivo.social

/**
 * Names under which the social service keeps its values in the SDK's properties (and the one
 * key it reads from a dialog's answer).
 */
object SocialKeys {
    const val UID = "social.uid"
    const val UID_SESSION_TOKEN = "social.uid_session_token"
    const val PEPPERMINT = "social.peppermint"
    const val PEPPERMINT_GUEST = "social.peppermint_guest"
    const val PEPPERMINT_GUEST_UID = "social.peppermint_guest_uid"
    const val PGS_PLAYERID = "social.pgs_playerid"
    const val RETRY_PGS = "social.retry_pgs"
    const val STORED_USER_INFO = "social.stored_user_info"
    const val AUTHORIZATION_CODE = "authorization_code"
}
