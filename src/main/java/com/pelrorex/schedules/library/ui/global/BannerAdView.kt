/*
 * Shows one banner ad at a time and rotates between ad networks, following the host lifecycle it
 * observes. loadAd asks AdController for the next banner, or falls back to a BackFill banner, and
 * assigns its adapter to bannerAdapter. The setter tears down the old adapter, then on the main
 * thread binds the new one to this view and starts a load job. A successful load is reported to
 * AdController and analytics and starts a 45-second refresh. A failed load destroys that adapter,
 * reports it and calls loadAd again for the next network. While paused, loads are deferred until
 * onResume.
 */
package com.pelrorex.schedules.library.ui.global

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.ads.AdAdapter
import com.pelrorex.schedules.library.ads.AdController
import com.pelrorex.schedules.library.ads.Banner
import com.pelrorex.schedules.library.ads.BannerAd
import com.pelrorex.schedules.library.ads.BannerAdAdapter
import com.pelrorex.schedules.library.ads.BannerAdListener
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.Util
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BannerAdView : FrameLayout, LifecycleObserver {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private val tag = "BannerAdView"
    /**
     * Only ads from these networks are reloaded by the refresh timer; ads from any other network
     * stay until something else replaces them.
     */
    private val networks = listOf(Banner.Amazon, Banner.BackFill, Banner.Facebook)
    /**
     * Every assignment, including null, runs teardown on the old value before the field changes
     * and binding or hiding for the new value after it.
     */
    var bannerAdapter: BannerAdAdapter? = null
        set(value) {
            beforeNewAdapter()
            field = value
            afterNewAdapter()
        }
    /**
     * Starts true so the load from onFinishInflate runs at once, before any lifecycle event
     * arrives.
     */
    private var resumed = true
    /**
     * Set when loadAd is called while paused; onResume clears it and replays the load only once,
     * however many loads were skipped.
     */
    private var pendingLoad = false
    private var refreshTimer: Timer? = null
    /**
     * Load job returned by AdController.loadBanner, kept so cancelTasks can stop it.
     */
    private var job: Job? = null

    private fun beforeNewAdapter() {
        cancelTasks()
        // The field still holds the outgoing adapter here, so this destroys the old adapter, not
        // the new one.
        bannerAdapter?.onDestroy()
        // Setter may be called off the main thread, so view changes are posted to the main
        // thread.
        GlobalScope.launch(Dispatchers.Main) {
            removeAllViews()
        }
    }

    /**
     * Called on every adapter change, load result, detach and destroy, so at most one job and one
     * timer belong to the current adapter.
     */
    private fun cancelTasks() {
        job?.cancel()
        job = null

        refreshTimer?.cancel()
        refreshTimer = null
    }

    private fun scheduleRefresh() {
        // Cancelling first keeps only one refresh timer running.
        refreshTimer?.cancel()
        // Reload every 45 seconds while the current ad comes from one of [networks]
        refreshTimer = fixedRateTimer(name = "banner_ad", initialDelay = 45_000, period = 45_000) {
            // Runs on the timer's own thread, so the check and the adapter swap are posted to the
            // main thread.
            CoroutineScope(Dispatchers.Main).launch { if (bannerAdapter?.ad?.network in networks) loadAd() }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelTasks()
        try {
            bannerAdapter?.onDestroy()
            // Assigning null goes through the setter, which also hides the view through
            // afterNewAdapter.
            bannerAdapter = null
        } catch (e: Exception) {
            Log.e(tag, "onDestroy", e)
            Crashlytics.logException(e)
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the job and the timer but keeps the adapter, so a detached view does no more
        // loading or refreshing.
        cancelTasks()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // First load once the view is inflated; it is deferred if the view is already paused.
        loadAd()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        resumed = false
        try {
            bannerAdapter?.onPause()
        } catch (e: Exception) {
            Log.e(tag, "onPause", e)
            Crashlytics.logException(e)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        resumed = true
        try {
            bannerAdapter?.onResume()
        } catch (e: Throwable) {
            Log.e(tag, "onResume", e)
            Crashlytics.logException(e)
        }
        // Replays a load that was requested while paused.
        if (pendingLoad) {
            pendingLoad = false
            loadAd()
        }
    }

    private fun afterNewAdapter() {
        Log.d(tag, "afterNewAdapter, this.bannerAdapter=${bannerAdapter}")
        // The bind is posted because the setter may run off the main thread, so a later assignment
        // can overtake it.
        bannerAdapter?.let { adapter ->
            GlobalScope.launch(Dispatchers.Main) {
                // An adapter replaced before this runs is already destroyed and is not bound.
                if (adapter !== bannerAdapter) return@launch
                Log.d(tag, "afterNewAdapter, requestAndDisplayBannerAd")
                visibility = View.VISIBLE

                adapter.bindBannerView(this@BannerAdView, object : BannerAdListener {
                    override fun onBannerLoaded(adapter: BannerAdAdapter) {
                        Log.d(tag, "onAdLoaded, ${adapter.ad == bannerAdapter?.ad}")
                        // A success from a superseded adapter is ignored by comparing ads;
                        // failures are not filtered this way.
                        if (adapter.ad == bannerAdapter?.ad) onAdLoaded(adapter)
                    }

                    override fun onBannerFailed(adapter: BannerAdAdapter) {
                        Log.w(tag, "onAdFailed")
                        adFailedToLoad(adapter)
                    }
                }, initialize = false)

                // The callback passed to loadBanner is handled as a load failure of this adapter.
                job = AdController.loadBanner {
                    adFailedToLoad(adapter)
                }
            }
        } ?: run {
            GlobalScope.launch(Dispatchers.Main) {
                visibility = View.GONE
            }
        }
    }

    protected open fun loadAd() {
        if (!resumed) {
            pendingLoad = true
            return
        }

        // If AdController has no next banner, a BackFill banner is used, so some adapter is always
        // assigned here.
        AdController.nextBannerAd()?.let {
            bannerAdapter = it.adapter
        } ?: run {
            Log.w(tag, "no more ad networks? online=${NetworkErrorReporter.isConnected()}")
            bannerAdapter = BannerAd(Banner.BackFill, 4).adapter
        }
    }

    private fun onAdLoaded(adapter: AdAdapter) {
        // Cancelling the finished load job here also clears any old timer before a new one is
        // started. For example, an ad loaded at 0 s is refreshed at 45 s; that load replaces the
        // adapter and cancels the timer, and its own success starts a new one.
        cancelTasks()
        AdController.adLoaded(adapter.ad)
        AnalyticsTracker.logAdImpression(adapter.ad)
        scheduleRefresh()
    }

    private fun adFailedToLoad(adapter: AdAdapter) {
        cancelTasks()
        // Destroying the failed adapter, reporting it and then calling loadAd moves on to
        // whichever banner AdController returns next.
        CoroutineScope(Dispatchers.Main).launch {
            adapter.onDestroy()
            AdController.adFailed(adapter.ad)
            AnalyticsTracker.logAdFailed(adapter.ad)
            loadAd()
        }
    }

    fun addBanner(view: View, newHeight: Int? = null) {
        // The default height is 90 dp on tablets and 52 dp otherwise, converted to pixels.
        val height = newHeight ?: DisplayUtil.dpToPx(if (Util.isTablet()) 90 else 52)

        CoroutineScope(Dispatchers.Main).launch {
            // The height is set before the child is added, so the banner is laid out at that size.
            layoutParams = layoutParams.apply {
                this.height = height
            }
            visibility = View.VISIBLE
            // Clearing the old children first leaves exactly one banner in the frame.
            removeAllViews()
            addView(view)
        }
    }
}
