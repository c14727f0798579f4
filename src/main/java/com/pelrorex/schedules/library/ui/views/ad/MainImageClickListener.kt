package com.pelrorex.schedules.library.ui.views.ad

import android.view.View
import com.mobfox.android.MobfoxSDK

/**
 * Reports a main image click to Mobfox as a call-to-action click, the same as the CTA text.
 */
internal class MainImageClickListener(private val ad:MobfoxSDK.MFXNative) :View.OnClickListener{
    override fun onClick(v: View?) {
        MobfoxSDK.callToActionClicked(ad)
    }
}
