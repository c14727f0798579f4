/*
 * Checks that on a start where GDPR applies, the splash screen starts both MainActivity and
 * MoPub's ConsentDialogActivity, and that answering yes on the dialog's page sets
 * PersonalInfoStore.allowPersonalInformation. The reflection helpers write private fields of
 * MoPub's consent controller, giving it an HTML body and marking it ready. webView walks the
 * dialog's view tree to reach the page whose link is then followed. Those fields are set after
 * onCreate and before the splash activity is built, since the controller is read from the manager
 * that exists after onCreate.
 */
package com.pelrorex.schedules

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentDialogActivity
import com.pelrorex.schedules.library.peristence.PersonalInfoStore
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    /**
     * Works only on a field declared on the receiver's own class, because getDeclaredField does
     * not search superclasses; an unknown name throws NoSuchFieldException.
     */
    private fun Any.set(name: String, value: Any?) =
        javaClass.getDeclaredField(name).also { it.isAccessible = true }.set(this, value)

    private fun Any.get(name: String): Any = javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this)

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree holds none.
     */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun consentPromptComesWithTheMainScreenAndTheAnswerIsStored() {
        AppRun.launch()
        // The next start of the app: MoPub (the real SDK) starts with the stored unit, in the EU,
        // its consent page already fetched from MoPub's host.
        AppRun.app.onCreate()
        val manager = MoPub.getPersonalInformationManager()!!
        manager.forceGdprApplies()
        manager.get("mConsentDialogController").apply {
            set("mHtmlBody", "<html><a href='mopub://consent?yes'>Yes</a></html>")
            set("mReady", true)
        }

        Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppRun.app, SplashActivity::class.java)).setup()
        val started = mutableMapOf<String, Intent>()
        // Collects started activities by class name until two distinct classes are seen; a
        // repeated class overwrites its entry, so the map's size counts distinct classes.
        AppRun.waitFor { shadowOf(AppRun.app).nextStartedActivity?.let { started[it.component!!.className] = it }; started.takeIf { it.size == 2 } }
        assertEquals(setOf(MainActivity::class.java.name, ConsentDialogActivity::class.java.name), started.keys)
        AppRun.start(MainActivity::class.java, started[MainActivity::class.java.name]!!)
        // Before any answer is given, the stored flag is still false.
        assertFalse(PersonalInfoStore.allowPersonalInformation)

        // The user taps "yes" on the prompt's page.
        val prompt = Robolectric.buildActivity(ConsentDialogActivity::class.java, started[ConsentDialogActivity::class.java.name]).setup()
        val page = webView(prompt.get().window.decorView)!!
        @Suppress("DEPRECATION")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "mopub://consent?yes")
        // The flag is read only after the prompt is destroyed and idle has run its queued work.
        prompt.destroy()
        AppRun.idle()
        assertTrue(PersonalInfoStore.allowPersonalInformation)
    }
}
