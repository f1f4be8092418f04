package com.navercorp.nng.android.sdk

import androidx.annotation.Keep
import unnamed.ApiConfig
import unnamed.ApiMode
import unnamed.SdkSettings

@Keep
object NNGConfigWrapper {
    /**
     * apiMode 와 이름이 같은 모드를 적용한다. 일치하는 모드가 없으면 REAL 을 사용한다.
     */
    fun configuration(apiMode: String) {
        // Matching ignores case. A null-free but unknown name falls back to REAL.
        ApiConfig.apiMode =
            ApiMode.values()
                .firstOrNull {
                    it.name.equals(apiMode, ignoreCase = true)
                }
                ?: ApiMode.REAL
        // 적용된 모드의 순서(ordinal)에 따라 설정 값을 선택
        SdkSettings.put(
            1, when(ApiConfig.apiMode.ordinal) {
                // The choice depends on enum order, so reordering ApiMode changes which modes get
                // which value.
                3, 4 -> {
                    "jZbwCHi677tAx2o35BA9588ofBtL9qFZg0HeqLhXdWmoTxuqKjH6ZXldwsT0NSh1"
                }
                else -> {
                    "JA3e0GfKQ7CQxhkcBW39sqRuUR5FaNaizhp3S9L2nMj4sWNlisQqo0wIpTN0hO3S"
                }
            }
        )
    }
}
