// Stand-in for the Xiaomi game center SDK (not served by any registry): the sign-in result.
package com.xiaomi.gamecenter.sdk

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo

interface OnLoginProcessListener {
    fun finishLoginProcess(code: Int, accountInfo: MiAccountInfo?)
}
