/*
 * Shows a white-tinted logo with an optional title above the tagline, records the newest app
 * version code and cancels all game notifications. It then either forwards straight to
 * MainActivity or first runs Initialization on a background coroutine. While that runs,
 * Initialization reports progress through onProgress, which writes to the status view on the UI
 * thread. When it ends, whether it succeeded or failed, control returns to the main thread and
 * proceedToMain starts MainActivity with the launch intent's action and game id. proceedToMain
 * also asks MoPub for a consent dialog when one is needed, and onDestroy cancels the background
 * job.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.common.privacy.ConsentStatus
import com.mopub.common.privacy.ConsentStatusChangeListener
import com.mopub.common.privacy.PersonalInfoManager
import com.mopub.mobileads.MoPubErrorCode
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.extensions.setRelativeSize
import com.pelrorex.schedules.library.extensions.setTypeface
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.PersonalInfoStore
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity(), Initialization.StatusListener {

    /**
     * Set only when initialization runs; it stays null when the splash forwards directly, and
     * onDestroy cancels it when set.
     */
    private var initJob: Job? = null

    /**
     * MoPub consent dialog callbacks: once the dialog loads, the handler subscribes the change
     * logger and shows the dialog. A failed load is ignored, so no dialog appears.
     */
    private class ConsentDialogHandler internal constructor(private val manager: PersonalInfoManager) :
        ConsentDialogListener {

        private object ConsentChangeLogger : ConsentStatusChangeListener {

            override fun onConsentStateChange(
                oldConsentStatus: ConsentStatus,
                newConsentStatus: ConsentStatus,
                canCollectPersonalInfo: Boolean
            ) {
                // Persists the consent outcome through PersonalInfoStore before logging the stored
                // flag.
                PersonalInfoStore.store()
                Log.d(
                    "SplashActivity",
                    "allowPersonalInformation " + PersonalInfoStore.allowPersonalInformation
                )
            }
        }

        override fun onConsentDialogLoaded() {
            manager.subscribeConsentStatusChangeListener(ConsentChangeLogger)
            manager.showConsentDialog()
        }

        override fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode) {}
    }

    private fun proceedToMain() {
        val manager = MoPub.getPersonalInformationManager()
        // The dialog is requested only when MoPub returns a manager that reports consent is
        // needed. MainActivity is started either way, without waiting for the dialog.
        if (manager != null && manager.shouldShowConsentDialog())
            manager.loadConsentDialog(ConsentDialogHandler(manager))

        startActivity(createMainIntent())
        Log.d("SplashActivity", "allowPersonalInformation " + PersonalInfoStore.allowPersonalInformation)
    }

    /**
     * Copies the launch intent's action, when non-empty, and its gid extra onto the MainActivity
     * intent. A launch carrying gid 42 forwards gid 42, and a launch without gid adds no gid
     * extra.
     */
    private fun createMainIntent(): Intent {
        val intent = Intent(this, MainActivity::class.java)
        val startIntent = getIntent()
        val action = startIntent.action
        if (!TextUtils.isEmpty(action)) {
            intent.action = action
        }
        if (startIntent.hasExtra("gid")) {
            intent.putExtra(
                "gid",
                startIntent.getIntExtra("gid", -1)
            )
        }
        return intent
    }

    /**
     * Any one condition forces a fresh Initialization run: a cache stale against the threshold of
     * 60, a finished season, or the first load.
     */
    private fun needsInitialization(): Boolean {
        return Sports.isCacheStale(60)
                || Sports.isSeasonOver
                || Settings.get.isFirstLoad
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val logo = AppCompatResources.getDrawable(this, R.drawable.icon)
        // SRC_IN paints every opaque pixel of the logo white while keeping its shape.
        logo?.colorFilter =
            PorterDuffColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)

        val taglineTv = findViewById<AppCompatTextView>(ViewIds.splashTagLineView)
        taglineTv.setCompoundDrawablesWithIntrinsicBounds(null, logo, null, null)

        // Put the title above the tagline, in a larger sans-serif font
        if (!Sports.splashTitle().isBlank()) {
            val name = Sports.splashTitle()

            val spanText = SpannableString(name + "\n" + getString(R.string.splash_tagline))
            // The spans cover only indices 0 until name.length. With a five-character title, only
            // those five characters get sans-serif at 1.3x size, and the tagline after the newline
            // keeps the view's style.
            spanText.setTypeface("sans-serif", 0, name.length)
            spanText.setRelativeSize(1.3f, 0, name.length)

            taglineTv.setLineSpacing(0F, 1.25f)
            taglineTv.text = spanText
        }

        val versionCode = Util.app.versionCode
        // The stored code only ever rises. With a stored 10 and an app code of 12, the settings
        // save 12; an equal or lower app code leaves the settings unwritten.
        if (Settings.get.versionCode < versionCode) {
            Settings.get.versionCode = versionCode
            Settings.save()
        }

        GameAlarmManager.cancelAllNotifications()

        if (needsInitialization()) {

            // Initialization runs off the main thread on Dispatchers.Default. Errors are logged
            // and sent to Crashlytics instead of being thrown, so the finally block still forwards
            // to MainActivity after a failure.
            initJob = CoroutineScope(Dispatchers.Default).launch {
                try {
                    Initialization.initialize(this@SplashActivity)
                } catch (all: Throwable) {
                    Crashlytics.logException(all)
                    Log.e("SplashActivity", "initialization", all)
                } finally {
                    withContext(Dispatchers.Main) {
                        // Skips forwarding once onDestroy has cancelled the job.
                        if (isActive) {
                            proceedToMain()
                        }
                    }
                }
            }
        } else {
            proceedToMain()
        }
    }

    override fun onDestroy() {
        initJob?.cancel()

        super.onDestroy()
    }

    /**
     * Initialization is started on a background dispatcher, so the view update is routed through
     * Util.runOnUI. It does nothing when the layout has no status view.
     */
    override fun onProgress(message: String) {
        Util.runOnUI(this, Runnable {
            if (findViewById<AppCompatTextView>(ViewIds.splashStatusView) != null) {
                val statusView = findViewById<TextView>(ViewIds.splashStatusView)
                statusView.text = message
                statusView.visibility = View.VISIBLE
            }
        })
    }

    companion object
}
