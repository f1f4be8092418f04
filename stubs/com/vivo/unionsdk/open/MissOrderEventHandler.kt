// Stand-in for the vivo union SDK (not served by any registry): unfinished orders the store reports.
package com.vivo.unionsdk.open

fun interface MissOrderEventHandler {
    fun process(missOrderList: List<*>?)
}
