/*
 * Ad unit contract: create registers the (state, message) callback that later load and show calls
 * report through.
 */
package com.veldevik.ads

interface IAdUnit {
    fun create(callback: (String, String) -> Unit)
    fun load()
    fun show()
}
