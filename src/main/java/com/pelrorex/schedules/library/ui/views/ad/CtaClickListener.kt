/*
 * Reports a click to Mobfox as a call-to-action click on the ad it was built with.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.view.View
import com.mobfox.android.MobfoxSDK

internal class CtaClickListener(private val ad:MobfoxSDK.MFXNative):View.OnClickListener{
    override fun onClick(v: View?) {
        MobfoxSDK.callToActionClicked(ad)
    }
}
