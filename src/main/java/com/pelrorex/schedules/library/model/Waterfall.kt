/*
 * Parses a list of ad entries into Ad objects once, when the object is built, so later changes to
 * adList do not update ads.
 */
package com.pelrorex.schedules.library.model

import android.util.Log
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.Banner
import com.pelrorex.schedules.library.ads.Native
import com.pelrorex.schedules.library.ads.Ad
import com.pelrorex.schedules.library.ads.BannerAd
import com.pelrorex.schedules.library.ads.NativeAd

class Waterfall(
    var percent: Int = 0,
    var adList: List<String> = mutableListOf()
) {

    /**
     * Entries take the form name or name:count. Unknown names, and networks that are neither
     * Banner nor Native, are dropped. A missing or non-numeric count becomes Int.MAX_VALUE.
     */
    @Transient
    val ads: List<Ad> = buildList {
        Log.d("Waterfall", "adList $adList")
        adList.forEach { entry ->
            val parts = entry.split(":")
            AdController.networks.getNetwork(parts[0])?.let { network ->
                val impressions =
                    if (parts.size > 1) parts[1].toIntOrNull() ?: Int.MAX_VALUE else Int.MAX_VALUE
                when (network) {
                    is Banner -> add(BannerAd(network, impressions))
                    is Native -> add(NativeAd(network, impressions))
                }

            }
        }
    }
}
