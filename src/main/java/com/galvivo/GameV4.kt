/*
 * Converts login provider names to ProviderType values through a map built once from the enum
 * constants.
 */
package com.galvivo

import java.io.Serializable
import java.util.HashMap

object GameV4 {

    @JvmStatic
    val TAG = "GameV4"

    /**
     * 로그인 제공자 타입
     */
    enum class ProviderType(val value: String) : Serializable {
        GOOGLE("GOOGLE");

        companion object {
            private val map = HashMap<String, ProviderType>()

            init {
                for (type in values()) {
                    map[type.value] = type
                }
            }

            /**
             * 문자열로 ProviderType 을 변환
             */
            @JvmStatic
            fun getProviderType(key: String): ProviderType? {
                // Lookup is exact and case-sensitive: "GOOGLE" returns GOOGLE, while "google" or
                // any unknown name returns null.
                return map[key]
            }
        }
    }
}
