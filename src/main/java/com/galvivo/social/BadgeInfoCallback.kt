/*
 * Function-typed callback that relays a badge lookup to a SocialBadgeListener, passing the badge
 * through on success.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class BadgeInfoCallback(
    private val listener: SocialHive.SocialBadgeListener
) : (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit {

    override operator fun invoke(
        resultApi: ResultAPI,
        messageNotiCount: MessageNotiCount,
        badge: SocialHive.SocialBadge
    ) {
        if (resultApi.isSuccess) {
            listener.onSocialBadge(resultApi, badge)
        } else {
            // On failure the incoming result is replaced by a fixed
            // SocialHIVEResponseFailGetBadgeInfo result with an empty message, and the badge is
            // sent as null.
            listener.onSocialBadge(
                ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetBadgeInfo, ""),
                null
            )
        }
    }
}
