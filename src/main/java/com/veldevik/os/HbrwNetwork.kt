/*
 * Reports whether the device has an active Wi-Fi or cellular network through two properties that
 * refresh lazily. Reading either property re-queries ConnectivityManager at most once per second,
 * using one shared timestamp. Each query rewrites both values, so the pair always comes from the
 * same check.
 */
package com.veldevik.os

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.veldevik.HbrwSDK

class HbrwNetwork
{
    companion object
    {
        @Volatile
        private var instance: HbrwNetwork? = null

        fun getInstance(): HbrwNetwork
        {
            return instance ?: synchronized(this) {
                instance ?: HbrwNetwork().also { instance = it }
            }
        }
    }

    // Time of the last refresh in epoch milliseconds; starting at 0 makes the first read refresh.
    private var lastTs = 0L
    var connected: Boolean = false
        get()
        {
            val currentTs = System.currentTimeMillis()
            // Example: reads at 5000 ms and 5800 ms refresh only once, and a later read at 6001 ms
            // refreshes again.
            if (currentTs - lastTs > 1000)
            {
                lastTs = currentTs
                retrieveNetworkInfo()
            }
            return field
        }

    var networkInterface: String = "None"
        get()
        {
            val currentTs = System.currentTimeMillis()
            if (currentTs - lastTs > 1000)
            {
                lastTs = currentTs
                retrieveNetworkInfo()
            }
            return field
        }
    // Returns null only when the SDK instance is null; once it exists, mainActivity must be
    // non-null or the !! throws.
    private fun getConnectivityManager(): ConnectivityManager?
    {
        return HbrwSDK.getInstance()?.let {
            it.mainActivity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        };
    }

    private fun retrieveNetworkInfo()
    {
        // Resetting first means any early return below leaves false and "None". These writes use
        // the default setters, so they do not trigger another refresh.
        connected = false
        networkInterface = "None"

        val connectivityManager = getConnectivityManager() ?: return
        val activeNetwork = connectivityManager.activeNetwork ?: return
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return

        when {
            // Wi-Fi is tested first, so a network with both transports reports "Wifi". Any other
            // transport, such as Ethernet, reports "Unknown" and not connected.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                connected = true
                networkInterface = "Wifi"
            }
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                connected = true
                networkInterface = "Cellular"
            }
            else -> {
                connected = false
                networkInterface = "Unknown"
            }
        }
    }
}
