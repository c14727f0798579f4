/*
 * Hosts the app's main screen, where a navigation drawer swaps one BaseFragment at a time into a
 * single container. Fragments are placed by replaceFragment under their class's simple name, and
 * findFragment looks them up by that same tag. onCreate either sends the user to SplashActivity or
 * wires up the toolbar, the drawer toggle and the menu listener, then shows settings or the game
 * list. Navigation requests in intents go through handleIntent from both onNewIntent and
 * onPostResume, and whatever was acted on is cleared so it runs once. The toolbar helpers reset
 * the drawer navigation state before they set any text.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.transition.Fade

import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.ui.fragments.BaseFragment
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.ui.fragments.NewsFragment
import com.pelrorex.schedules.library.ui.fragments.SettingsFragment
import com.pelrorex.schedules.library.ui.fragments.StandingsFragment
import com.pelrorex.schedules.library.ui.stats.StatLeadersFragment
import com.pelrorex.schedules.library.ui.team.TeamAlertsFragment
import com.pelrorex.schedules.library.ui.views.SportsMainToolbar
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.ItemBackgroundFactory
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : SportsActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set only on onCreate's non-splash path, so it stays null after a splash redirect, and
     * resetNavigation's safe calls then do nothing.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    private val layoutId = R.layout.activity_main
    /**
     * Registered as a lifecycle observer in onCreate before anything is launched on it;
     * updateFromServer runs its network call in this scope.
     */
    private val apiLifecycleScope = ApiLifecycleScope()

    companion object

    /**
     * Each of these getters calls findViewById on every read, so nothing is cached, and they only
     * work once the activity's layout is inflated.
     */
    private val toolbar: SportsMainToolbar
        get() = findViewById(R.id.sportsToolbar)
    private val drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)
    private val navigationView: NavigationView get() = findViewById(R.id.navigationView)
    private val fragmentContainer: View get() = findViewById(R.id.fragmentContainer)

    /**
     * Goes through setToolbarTitle, so setting a title this way also resets the drawer navigation
     * state and clears any toolbar click listener.
     */
    fun setTitleFromResource(res: Int) {
        val title = getString(res)
        setToolbarTitle(title)
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    /**
     * Back is handled in three steps. An open drawer is closed first. Otherwise, when the game
     * list is not in the manager, the game list is shown and the first menu item is checked. Only
     * when the game list is already present does the default back run. Example: on Standings, the
     * first back returns to the game list and a second back falls through to super.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            toggleDrawer(navigationView)
        } else {
            val fragment = findFragment(GameListFragment::class.java)
            if (fragment == null) {
                replaceFragment(GameListFragment::class.java)
                navigationView.menu.getItem(0)?.isChecked = true
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance has gone back through the splash and is finishing.
        if (restored) return

        lifecycle.addObserver(apiLifecycleScope)

        Util.initialize()

        ItemBackgroundFactory.clearColorCache()

        // Both branches are needed so the window flag matches the current setting each time the
        // activity is created, not just when the setting is on.
        if (Settings.get.keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The splash path returns before any drawer, toolbar or fragment setup, so none of the
        // views below are wired in that case.
        if (Sports.isViewSplash()) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        } else {
            setSupportActionBar(toolbar)

            drawerToggle = ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close
            )
            // Matches the toolbar's drawer indicator to whether the drawer is open right now.
            drawerToggle?.syncState()

            navigationView.setNavigationItemSelectedListener(this)

            drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

                }

                // The header color is read from Settings each time the drawer opens, so a theme
                // change shows up the next time the drawer is opened.
                override fun onDrawerOpened(drawerView: View) {

                    findViewById<View>(R.id.drawerHeader).setBackgroundColor(Settings.get.theme.color)

                    AnalyticsTracker.logScreenView("Menu")
                }

                override fun onDrawerClosed(drawerView: View) {

                }

                override fun onDrawerStateChanged(newState: Int) {

                }
            })

            navigationView.itemBackground =
                ItemBackgroundFactory.createMenuItemDrawable(true)
            navigationView.menu.getItem(0).icon = Sports.getNewsIcon()

            // restartWithSettings sets this extra. It is removed after use so the same intent
            // object does not keep reopening settings, and the app update check runs only on the
            // game list path.
            if (intent.getBooleanExtra("showSettings", false)) {
                replaceFragment(SettingsFragment::class.java)
                intent.removeExtra("showSettings")
            } else {
                replaceFragment(GameListFragment::class.java)

                if (Sports.isShowAppUpdate()) {
                    checkAppUpdate()
                }
            }
        }
    }

    /**
     * The hardware menu key toggles the drawer and consumes the event, so super never sees it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer(navigationView)
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The new intent replaces getIntent() and is handled here; what it asked for is consumed, so
     * onPostResume does not handle it again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * The launch intent is handled on every resume, after fragments are resumed. Consumed extras
     * like "gid" and actions are removed from getIntent() so the same screen is not reopened each
     * time.
     */
    override fun onPostResume() {
        super.onPostResume()

        handleIntent(getIntent())
    }

    /**
     * Pending game notifications are cleared each time the screen comes to the foreground. The
     * update check here is the one done on resume.
     */
    override fun onResume() {
        super.onResume()

        GameAlarmManager.cancelAllNotifications()

        if (Sports.isShowAppUpdate()) {
            checkResumeAppUpdate()
        }

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, Bundle())
    }

    override fun onStart() {
        super.onStart()

        // A server refresh runs only outside splash mode and after the first load. Otherwise
        // Initialization.initialize runs on GlobalScope, which is not tied to this activity's
        // lifecycle.
        if (!Sports.isViewSplash() && !Settings.get.isFirstLoad) {
            updateFromServer()
        } else {
            GlobalScope.launch {
                Initialization.initialize()
            }
        }

        val alertInfo = Sports.getAlertInfo()

        // The alert is posted through Util.runOnUI with 1000 as its delay argument rather than
        // shown directly in onStart.
        if (alertInfo != null) {
            Util.runOnUI(this, Runnable { alertInfo.show(this) }, 1000)
        }
    }

    override fun getCoordinatorLayout(): CoordinatorLayout {
        return findViewById(R.id.coordinatorLayout)
    }

    fun resetToolbar() {
        toolbar.hideAllIndicators()
    }

    fun openGameFilter() {
        GameFilterActivity.open(this)
    }

    fun refreshGameList() {
        findFragment(GameListFragment::class.java)?.refresh()
    }

    /**
     * Ends this instance and starts a fresh one whose onCreate sees showSettings and opens
     * SettingsFragment instead of the game list.
     */
    fun restartWithSettings() {
        finish()

        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("showSettings", true)
        startActivity(intent)
    }

    fun checkDefaultItem() {
        val item = navigationView.menu.getItem(0)
        item.isChecked = true
    }

    fun resetToolbarLayout() {
        toolbar.hideAllIndicators()
    }

    /**
     * Works on whichever drawer view is passed in; both callers pass navigationView.
     */
    private fun toggleDrawer(view: View) {
        if (drawerLayout.isDrawerOpen(view)) {
            drawerLayout.closeDrawer(view)
        } else {
            drawerLayout.openDrawer(view)
        }
    }

    /**
     * The fragment swap and the drawer close are posted separately, and the close uses a delay
     * argument of 200. Any id not listed falls back to GameListFragment. Example: drawer_stats
     * maps to StatLeadersFragment, which is tagged "StatLeadersFragment". Returning true marks the
     * item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        Util.runOnUI(this, Runnable {

            val fragmentClass: Class<out BaseFragment> = when (item.itemId) {
                R.id.drawer_news -> NewsFragment::class.java
                R.id.drawer_team_alerts -> TeamAlertsFragment::class.java
                R.id.drawer_stats -> StatLeadersFragment::class.java
                R.id.drawer_standings -> StandingsFragment::class.java
                R.id.drawer_settings -> SettingsFragment::class.java
                else -> GameListFragment::class.java
            }

            replaceFragment(fragmentClass)
        })

        Util.runOnUI(this, Runnable {
            drawerLayout.closeDrawer(navigationView)
        }, 200)

        return true
    }

    /**
     * Clears the toolbar's click listener, so a click or chevron set earlier by
     * setToolbarTitleClick is dropped by any later title change.
     */
    fun setToolbarTitle(title: CharSequence) {
        resetToolbar()
        resetNavigation()

        supportActionBar?.title = title

        toolbar.hideAllIndicators()
        toolbar.setOnClickListener(null)
    }

    /**
     * The action bar title is nulled so that only the text passed to setNavTitle shows, with
     * hideArrows passed straight through.
     */
    fun setToolbarText(text: CharSequence, hideArrows: Boolean) {
        resetToolbar()
        resetNavigation()

        supportActionBar?.title = null
        toolbar.hideAllIndicators()
        toolbar.setNavTitle(text, hideArrows)
    }

    /**
     * The order matters here. setToolbarTitle clears the click listener, so the chevron and
     * listener must be added after it or they would be wiped.
     */
    fun setToolbarTitleClick(title: String, onClick: View.OnClickListener) {
        setToolbarTitle(title)
        toolbar.showTitleChevron()
        toolbar.setOnClickListener(onClick)
    }

    /**
     * Puts back the drawer indicator, removes any custom navigation click and unlocks the drawer,
     * which undoes up-style navigation set earlier.
     */
    private fun resetNavigation() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        drawerToggle?.isDrawerIndicatorEnabled = true
        drawerToggle?.setToolbarNavigationClickListener(null)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * A "gid" extra takes precedence over any action, and a missing value falls back to 0 through
     * getIntExtra. A search is passed on only when TeamAlertsFragment is already in the manager
     * and the query extra is not null.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.hasExtra("gid")) {
            GameActivity.start(intent.getIntExtra("gid", 0), this)
            // The extra is removed from getIntent(), which onNewIntent has set to the parameter.
            getIntent().removeExtra("gid")
        } else if (intent.action == "com.pelrorex.schedules.action.NEWS") {
            replaceFragment(NewsFragment::class.java)
        } else if (intent.action == "com.pelrorex.schedules.action.STANDINGS") {
            replaceFragment(StandingsFragment::class.java)
        } else if (intent.action == "com.pelrorex.schedules.action.STATS") {
            replaceFragment(StatLeadersFragment::class.java)
        } else if (intent.action == "com.pelrorex.schedules.action.GAMES") {
            replaceFragment(GameListFragment::class.java)
        } else if (intent.action == Intent.ACTION_SEARCH) {
            val fragment = findFragment(TeamAlertsFragment::class.java)
            if (fragment != null) {
                intent.getStringExtra("query")?.let { fragment.search(it) }
            }
        }
        // The action is cleared on every path, including when nothing matched, so the handling in
        // onPostResume does not repeat the same navigation.
        getIntent().action = null
    }

    /**
     * A complete listener is used, so reading task.result happens inside the try. Any exception
     * from reading the result or starting the flow is logged instead of propagating. A new update
     * manager is created on each call.
     */
    private fun checkAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnCompleteListener(object : OnCompleteListener<AppUpdateInfo> {
            override fun onComplete(task: Task<AppUpdateInfo>) {
                try {
                    Log.e("MainActivity", "code: " + task.result.availableVersionCode())

                    if (task.result.updateAvailability() == 2 && task.result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        appUpdateManager.startUpdateFlowForResult(
                            task.result,
                            AppUpdateType.IMMEDIATE,
                            this@MainActivity,
                            78
                        )
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "checkAppUpdate, addOnCompleteListener", e)
                }
            }
        })
    }

    /**
     * This runs only on a successful lookup. A failure reaches no listener here, and exceptions
     * from starting the flow are caught and logged.
     */
    private fun checkResumeAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(info: AppUpdateInfo) {
                try {
                    if (info.updateAvailability() == 3) {
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this@MainActivity, 78)
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "checkResumeAppUpdate", e)
                }
            }
        })
    }

    // Fragments are tagged with their class's simple name.
    @Suppress("UNCHECKED_CAST")
    private fun <T : BaseFragment> findFragment(fragmentClass: Class<out T>): T? {
        // Lookup relies on replaceFragment tagging each fragment with fragmentClass.simpleName, so
        // two fragment classes with the same simple name would collide.
        return supportFragmentManager.findFragmentByTag(fragmentClass.simpleName) as? BaseFragment as T?
    }

    /**
     * A successful result is stored through Sports.saveAppUpdate. Any Throwable, including network
     * errors, is logged together with the current updatedSince setting.
     */
    private fun updateFromServer() {
        // The refresh is skipped when isCacheStale(30) is false or there is no
        // connection.
        if (Sports.isCacheStale(30) && NetworkErrorReporter.checkConnectionOrNotify()) {
            apiLifecycleScope.launch {
                try {
                    Sports.saveAppUpdate(ApiClient.getAppUpdate())
                } catch (error: Throwable) {
                    NetworkErrorReporter.logError(
                        "MainActivity",
                        "updateFromServer: since=" + Settings.get.updatedSince,
                        error
                    )
                }
            }
        }
    }

    /**
     * Shows the fragment of class fragmentClass under the tag fragmentClass.simpleName, reusing one
     * already in the manager under that tag so its state survives. A new instance needs a public
     * no-arg constructor; if creation throws, the error is logged and the current fragment stays.
     */
    private fun replaceFragment(fragmentClass: Class<out BaseFragment>) {
        val tag = fragmentClass.simpleName

        // Reusing the instance found under the tag keeps its state instead of creating a new one.
        var fragment: BaseFragment? = findFragment(fragmentClass)
        val transaction = supportFragmentManager.beginTransaction()

        if (fragment == null) {
            try {
                // Created by reflection, so every fragment class reachable from the drawer or
                // intents must allow a no-argument instance. The Fade enter transition is added
                // only when Util reports that transitions are supported.
                val instance = fragmentClass.newInstance()
                fragment = instance
                if (Util.isTransitionSupported()) {
                    instance.enterTransition = Fade()
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "", e)
            }
        }

        // fragment is null only when newInstance failed, so no transaction is committed in that
        // case.
        if (fragment != null) {
            // replace swaps out whatever fragment is in the container for this one under the class
            // tag. The commit is scheduled by the fragment manager and does not run immediately.
            transaction.replace(fragmentContainer.id, fragment, tag)
            transaction.commit()
        }
    }
}
