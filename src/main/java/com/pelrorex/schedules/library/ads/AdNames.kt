package com.pelrorex.schedules.library.ads

// The network's name, which also keys its ad keys, e.g. "Facebook".
fun networkName(ad: Ad): String = ad.network.name

// "Banner" or "Native".
fun adType(ad: Ad): String = ad.network.javaClass.simpleName
