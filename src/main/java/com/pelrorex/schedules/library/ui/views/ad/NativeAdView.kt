/*
 * Shows a Mobfox or MoPub native ad in one shared layout of title, body, call-to-action, icon and
 * main image views. Each bind method first resets visibility and the root click listener, then
 * fills the views inside a try block. It returns true on success, or logs the exception and
 * returns false, which can leave the views partly filled. Child views come from getters backed by
 * findCachedView's map.
 */
package com.pelrorex.schedules.library.ui.views.ad

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.mobfox.android.MobfoxSDK
import com.mopub.nativeads.StaticNativeAd
import com.squareup.picasso.Picasso
import com.pelrorex.schedules.library.ViewIds

class NativeAdView : FrameLayout {
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Holds the click URL of the last bound MoPub ad and may be null; bindMobfoxAd does not change
     * it.
     */
    var link: String? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bindMobfoxAd(ad: MobfoxSDK.MFXNative):Boolean{
        applyLayoutState(true)
        try {
            val texts = MobfoxSDK.getNativeTexts(ad)
            // A missing key gives null, which orEmpty turns into an empty string, so the old text
            // is cleared.
            titleView.text= texts.get("title").orEmpty()
            bodyView.text = texts.get("desc").orEmpty()
            ctaView.text = texts.get("ctatext").orEmpty()
            val nativeImageBitmaps: Map<String, Bitmap?> = MobfoxSDK.getNativeImageBitmaps(ad)
            iconView.setImageBitmap(nativeImageBitmaps.get("icon"))
            mainImageView.setImageBitmap(nativeImageBitmaps.get("main"))
            // Both listeners keep the ad and report a call-to-action click to Mobfox.
            ctaView.setOnClickListener(CtaClickListener(ad))
            mainImageView.setOnClickListener(MainImageClickListener(ad))
            return true
        }catch (e:Exception){
            Log.e(TAG, "save: ",e )
        }
        return  false
    }

    fun bindMopubAd(nativeAd: StaticNativeAd):Boolean {
        applyLayoutState(true)
        try {
            titleView.text = nativeAd.title
            bodyView.text = nativeAd.text
            ctaView.text = nativeAd.callToAction
            // Picasso loads these images asynchronously; when a URL is null, the view keeps
            // whatever image it already had.
            nativeAd.iconImageUrl?.also { Picasso.get().load(it).into(iconView) }
            nativeAd.mainImageUrl?.also { Picasso.get().load(it).into(mainImageView) }
            link = nativeAd.clickDestinationUrl
            // The privacy icon is shown only when both its image URL and its click-through URL are
            // present; tapping it opens the click-through URL with ACTION_VIEW.
            if (nativeAd.privacyInformationIconClickThroughUrl != null && nativeAd.privacyInformationIconImageUrl != null) {
                adChoicesView.visibility = View.VISIBLE
                Picasso.get().load(nativeAd.privacyInformationIconImageUrl).into(adChoicesView)
                val uri = Uri.parse(nativeAd.privacyInformationIconClickThroughUrl)
                adChoicesView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        context.startActivity(intent)
                    }
                })
            } else {
                adChoicesView.visibility = View.GONE
            }
            return true
        }catch (e:Exception){
            Log.e(TAG, "save: ",e )
        }
        return false
    }

    /**
     * This runs before each bind so that hidden AdChoices views, the button-style call to action
     * and an old root click listener do not carry over from an earlier ad. With isMainImage true,
     * which both callers pass, the main image is shown and the other container is hidden.
     */
    private fun applyLayoutState(isMainImage:Boolean){
        adChoicesLayout.visibility = View.GONE
        adChoicesView.visibility = View.GONE
        ctaButtonView.visibility = View.GONE
        ctaView.visibility = View.VISIBLE
        mainViewContainer.visibility=if(isMainImage) View.GONE else View.VISIBLE
        mainImageView.visibility=if(isMainImage) View.VISIBLE else View.GONE
        setOnClickListener(null)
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


    /**
     * A missing id or the wrong view type makes a cast throw. Inside the try blocks this gives
     * false, but a throw from applyLayoutState is not caught.
     */
    private val adChoicesLayout get() = findCachedView(ViewIds.adChoicesLayout) as FrameLayout
    private val adChoicesView get() = findCachedView(ViewIds.adChoicesView) as AppCompatImageView
    private val ctaButtonView get() = findCachedView(ViewIds.ctaButtonView) as AppCompatButton
    private val titleView get() = findCachedView(ViewIds.titleView) as AppCompatTextView
    private val bodyView get() = findCachedView(ViewIds.bodyView) as AppCompatTextView
    private val ctaView get() = findCachedView(ViewIds.ctaView) as AppCompatTextView
    private val iconView get() = findCachedView(ViewIds.iconView) as AppCompatImageView
    private val mainViewContainer get() = findCachedView(ViewIds.mainViewContainer) as FrameLayout
    private val mainImageView get() = findCachedView(ViewIds.mainImageView) as AppCompatImageView

    companion object {
        private val TAG:String = NativeAdView::class.java.simpleName
    }
}
