/*
 * After the agreement is sent successfully, marks it as sent and adds this player's id to a stored
 * JSON object of players, using an empty string as the value. A failed result changes nothing.
 */
package com.galvivo.authv4

import com.galvivo.protocol.provision.AddSetInfo
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import org.json.JSONObject

internal class OnSignInFinishAgreementCallback(private val playerInfo: AuthV4.PlayerInfo) : (ResultAPI, AddSetInfo) -> Unit {

    override fun invoke(resultApi: ResultAPI, addSetInfo: AddSetInfo) {
        if (resultApi.isSuccess) {
            val beforeData = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST)
            val newData = try {
                val jsonObject = if (beforeData.isNullOrBlank()) JSONObject()
                else JSONObject(beforeData)
                // Example: with stored {"12":""} and player id 34, the saved value becomes
                // {"12":"","34":""}.
                jsonObject.put(playerInfo.playerId.toString(), "")
                jsonObject
            } catch (e: Exception) {
                JSONObject()
            }

            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT, "true")
            Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, newData.toString())
            Property.INSTANCE.writeProperties()
        }
    }
}
