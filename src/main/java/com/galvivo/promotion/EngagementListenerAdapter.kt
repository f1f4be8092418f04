/*
 * Converts HiveUserEngagement events into Promotion engagement events by looking up the enum
 * constant with the same name. The result and parameter object pass through unchanged.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.module.interfaces.HiveUserEngagement
import org.json.JSONObject

/**
 * HiveUserEngagement 이벤트를 Promotion 의 EngagementListener 로 전달하는 리스너
 *
 * @param listener 변환된 이벤트를 받을 Promotion.EngagementListener
 */
class EngagementListenerAdapter(val listener: Promotion.EngagementListener): HiveUserEngagement.UserEngagementListener {

    override fun onEngagement(
        result: ResultAPI,
        eventType: HiveUserEngagement.EventType,
        eventState: HiveUserEngagement.EventState,
        param: JSONObject?
    ) {
        // valueOf throws IllegalArgumentException if a type or state name has no Promotion
        // counterpart, so both enum pairs must stay in step.
        listener.onEngagement(
            result,
            Promotion.EngagementEventType.valueOf(eventType.name),
            Promotion.EngagementEventState.valueOf(eventState.name),
            param
        )
    }
}
