// Stand-in for the Xiaomi game center SDK (not served by any registry): a signed-in account.
package com.xiaomi.gamecenter.sdk.entry

class MiAccountInfo(val uid: String)
