/*
 * String state codes passed as the first argument of ad unit callbacks; for example, a finished
 * load reports LOAD and a dismissal reports CLOSE.
 */
package com.veldevik.ads

object AdState {
    const val LOADING : String = "loading"
    const val LOAD : String = "load"
    const val FAIL : String = "fail"
    const val SHOW : String = "show"
    const val OPEN : String = "open"
    const val CLOSE : String = "close"
    const val ERROR : String = "error"
    const val CLICK : String = "click"
    const val PAID : String = "paid"
    const val REWARD : String = "reward"
}
