package unnamed

import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse
import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object BannerUtils {

    @JvmField
    var hasCountry = false

    /**
     *Returns country code in upper case, or null if not able to get the country code.
     */
    @JvmStatic
    fun getCountryCode(context: Context): String? {
        if (!hasCountry) {
            val loc = context.resources.configuration.locale
            return loc.country.uppercase(Locale.getDefault()).ifEmpty { "XX" }
        }

        if (simCountry.isNullOrEmpty().not()) return simCountry

        if (networkCountry.isNullOrEmpty().not()) return networkCountry

        return null
    }
    @JvmField
    var simCountry: String? = null
    @JvmField
    var networkCountry: String? = null

    @JvmStatic
    fun readSimCountry(context: Context) {
        context.getSystemService(Context.TELEPHONY_SERVICE).apply {
            this as TelephonyManager
            simCountry = this.simCountryIso.uppercase(Locale.getDefault())
            networkCountry = this.networkCountryIso.uppercase(Locale.getDefault())
        }

        if (simCountry.isNullOrEmpty()) if (networkCountry.isNullOrEmpty()) return
        hasCountry = true
    }

    // Position of the item within the last banner group, or that group's size when it is absent.
    @JvmStatic
    fun findBannerIndex(resp: BannerResponse, item: BannerItem): Int {
        var index = 0
        resp.bannerGroups.forEach { g ->
            index = 0
            for (bannerItem in g.bannerItems) {
                if (bannerItem == item) break
                index++
            }
        }
        return index
    }
}
