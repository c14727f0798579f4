/*
 * Puts an AdMob unified native ad into this view's children and hands those children to the
 * layout's UnifiedNativeAdView. Each child comes from a getter that calls findCachedView and casts
 * the result, so all getters share one map that is built when first needed. bindNativeAd needs the
 * layout with these ids to be inside this view already, or the casts throw.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.pelrorex.schedules.library.ViewIds

class AdMobNativeAdView : FrameLayout {
    private var viewCache: HashMap<Int, View?>? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bindNativeAd(ad: UnifiedNativeAd) {
        titleView.text = ad.headline
        bodyView.text = ad.body
        ctaView.text = ad.callToAction
        val icon = ad.icon
        // The icon is shown only when the ad has an icon and that icon has a drawable; otherwise
        // it is set to GONE so it takes no space.
        icon?.drawable?.apply {
            iconView.setImageDrawable(this)
            iconView.visibility = View.VISIBLE
        } ?: run {
            iconView.visibility = View.GONE
        }
        // The ad view has its own bodyView/iconView properties, so this view's children are named explicitly.
        unifiedView.apply {
            setHeadlineView(titleView)
            setBodyView(this@AdMobNativeAdView.bodyView)
            setCallToActionView(ctaView)
            setIconView(this@AdMobNativeAdView.iconView)
            setMediaView(adMobMediaView)
            // setNativeAd is called after the asset views are assigned, so the ad view already
            // knows them when the ad is attached.
            setNativeAd(ad)
        }
    }

    // Looks up a child view by id and caches the result.
    fun findCachedView(@IdRes id:Int):View?{
        // The map is created on first use, and entries are never removed.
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

    /**
     * A missing id, or a view of another type, makes the cast throw.
     */
    private val titleView get() = findCachedView(ViewIds.titleView) as AppCompatTextView
    private val bodyView get() = findCachedView(ViewIds.bodyView) as AppCompatTextView
    private val ctaView get() = findCachedView(ViewIds.ctaView) as AppCompatTextView
    private val iconView get() = findCachedView(ViewIds.iconView) as AppCompatImageView
    private val unifiedView get() = findCachedView(ViewIds.unifiedView) as UnifiedNativeAdView
    private val adMobMediaView get() = findCachedView(ViewIds.adMobMediaView)as MediaView
}
