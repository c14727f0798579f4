/*
 * Puts a Facebook Audience Network native banner ad into this view's children and registers them
 * with the SDK for interaction. Each child comes from a getter that goes through findCachedView,
 * which keeps one map shared by all getters and built when first needed. The layout with these ids
 * must already be inside this view before bindNativeBannerAd runs, or the casts throw.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.pelrorex.schedules.library.ViewIds

class FacebookNativeAdView : FrameLayout {
    private var viewCache: HashMap<Int, View?>? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bindNativeBannerAd(ad:NativeBannerAd){

        val adOptionsView = AdOptionsView(context, ad, facebookView)
        adChoicesLayout.apply {
            // The old options view is removed first, so binding again does not leave a second one
            // in the container.
            removeAllViews()
            addView(adOptionsView)
        }


        // When the ad has no call to action the view is set to GONE, though its text is still set.
        ctaView.setVisibility(if (ad.hasCallToAction()) View.VISIBLE else View.GONE)
        ctaView.setText(ad.adCallToAction)
        titleView.text = ad.adHeadline
        bodyView.text = ad.adBodyText
        sponsoredView.text = ad.sponsoredTranslation
        // Only the title and the call to action are passed as clickable views; the icon goes in as
        // the icon view and the layout as the container.
        ad.registerViewForInteraction(facebookView, iconView, listOf(titleView,ctaView))
        Log.d(TAG, "${titleView.text}  ${ad.adHeadline}")
    }

    // Looks up a child view by id and caches the result.
    fun findCachedView(@IdRes id:Int):View?{
        if (viewCache == null) {
            viewCache  = HashMap()
        }
        var view: View? = viewCache!![id]
        // A null lookup is stored but is looked up again on the next call, so only views that were
        // found stay cached.
        if (view == null) {
            view = this.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
    private val titleView get() = findCachedView(ViewIds.titleView) as AppCompatTextView
    private val bodyView get() = findCachedView(ViewIds.bodyView) as AppCompatTextView
    private val ctaView get() = findCachedView(ViewIds.ctaView) as AppCompatTextView
    private val iconView get() = findCachedView(ViewIds.iconView) as AdIconView
    private val facebookView get() = findCachedView(ViewIds.facebookView) as NativeAdLayout
    private val adChoicesLayout get() = findCachedView(ViewIds.adChoicesLayout) as FrameLayout
    private val sponsoredView get() = findCachedView(ViewIds.sponsoredView) as AppCompatTextView
    companion object{
        private val TAG = FacebookNativeAdView::class.simpleName
    }
}
