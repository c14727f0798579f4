/*
 * Builds and shows a scrollable list of games for the selected week, for the active filter set, or
 * for a single team, with section headers, bye-team rows, an optional banner and native ad rows.
 * loadGames picks games from GameStore using GameFilter.all and selectedWeek, then hands them to
 * showTeamGames or showGames. Those build a ListItem list and pass it to applyItems, which adds
 * the banner and ads, replaces items and tells GameAdapter to rebind. While the fragment is
 * resumed, a Timer calls fetchGames every 15 seconds. AppNotification callbacks then reload the
 * list. The items field is shared state: the adapter, the sticky-header handler, the ad callbacks
 * and the timer thread all read it.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.crashlytics.android.Crashlytics
import com.pelrorex.scores.football.schedule.chicago.bears.R
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.ads.Native
import com.pelrorex.schedules.library.ads.NativeAdManager
import com.pelrorex.schedules.library.ads.AdListener
import com.pelrorex.schedules.library.model.CollegeDivision
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.Poll
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.ConferenceStore
import com.pelrorex.schedules.library.peristence.DivisionStore
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.ui.activities.GameActivity
import com.pelrorex.schedules.library.ui.activities.TeamListActivity
import com.pelrorex.schedules.library.ui.decoration.GameItemDecoration
import com.pelrorex.schedules.library.ui.global.BannerNativeAdView
import com.pelrorex.schedules.library.ui.global.TeamNotificationBannerView
import com.pelrorex.schedules.library.ui.views.ByeTeamsView
import com.pelrorex.schedules.library.ui.views.GameSectionView
import com.pelrorex.schedules.library.ui.views.GameView
import com.pelrorex.schedules.library.ui.views.TeamByeView
import com.pelrorex.schedules.library.ui.views.ad.AdMobNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.FacebookNativeAdView
import com.pelrorex.schedules.library.ui.views.ad.NativeAdView
import com.pelrorex.schedules.library.ui.views.ad.VerizonNativeAdView
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.schedules.library.extensions.DateUtils
import com.pelrorex.schedules.library.extensions.setRelativeSize
import com.pelrorex.schedules.library.extensions.setDoubleClickListener
import java.util.Comparator
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.LocalDate

class GameListFragment : BaseFragment(), AppNotification.GamesListener, AppNotification.TeamsListener, AppNotification.FilterListener, AdListener {

	/**
	 * The live-update request in flight; fetchGames cancels it before launching another, so at
	 * most one runs at a time.
	 */
	private var fetchJob: Job? = null
	/**
	 * Set only when a live update returns; the back-stack listener skips a fetch if this is under
	 * 5000 ms old.
	 */
	private var lastFetchTime: Long = 0
	/**
	 * Set right after onGamesUpdated reloads; onTeamsUpdated skips its own reload within 500 ms of
	 * this.
	 */
	private var lastRefreshTime: Long = 0
	/**
	 * Assigned in onViewCreated, so scrollToLive and showGames must not run before the view
	 * exists.
	 */
	private lateinit var layoutManager: LinearLayoutManager
	private var refreshTimer: Timer? = null
	/**
	 * The decoration currently attached to the list; applyItems swaps it only when the spacing
	 * changes.
	 */
	private var itemDecoration: GameItemDecoration? = null
	/**
	 * Non-null only while a single-team filter is shown; loadGames clears it first and sets it
	 * again in the team branch.
	 */
	private var selectedTeam: Team? = null
	/**
	 * Created in onActivityCreated and nulled in onDestroy, so every use is a null-safe call.
	 */
	private var adManager: NativeAdManager? = null
	private var backStackListener: FragmentManager.OnBackStackChangedListener? = null
	override val layoutResId: Int = R.layout.fragment_game_list

	/**
	 * Only read to label the error log in fetchGames.
	 */
	private var selectedDate = Sports.adjustedDate(LocalDate.now())
	/**
	 * A week label string; loadGames refills it when blank, and shiftWeek and onFilterUpdated
	 * replace it.
	 */
	private var selectedWeek = Sports.weekFor(LocalDate.now())
	private val apiScope = ApiLifecycleScope()
	/**
	 * True only until the first refreshOnResume, so only the first showing scrolls to the top.
	 */
	private var refreshOnShow = true

	/**
	 * The adapter's backing list; it is always replaced with a new list rather than edited in
	 * place, and the timer thread reads it in hasUpcomingGame.
	 */
	private var items: List<ListItem> = emptyList()


	/**
	 * Game rows are stored as Game objects in the same list, so Game must be a ListItem for addAll
	 * of game lists to compile.
	 */
	interface ListItem
	/**
	 * View-type ints are these ordinals, so getItemViewType and onCreateViewHolder both map
	 * through this enum.
	 */
	enum class Types {
		Header,
		Bye,
		TeamBye,
		Game,
		Banner,
		Ad,
		AdMob,
		Verizon,
		Facebook,
		Smaato
	}

	/**
	 * StickyHeader lets StickyLayoutManager pin these rows; the date constructor formats its text
	 * through DateUtils.headerText.
	 */
	class HeaderItem(
			val text: String
	) : ListItem, StickyHeader {
		constructor(date: LocalDate) : this(DateUtils.headerText(date))
	}

	/**
	 * Holds the ids of teams without a game in the week; showGames adds it as one row at the end.
	 */
	class ByeItem(
			val ids: List<Int>
	) : ListItem

	/**
	 * The team-notification banner row; applyItems puts it at index 0, which its answer handler
	 * relies on when removing it.
	 */
	class BannerItem : ListItem

	/**
	 * Marks a team's bye week in the single-team schedule.
	 */
	class TeamByeItem(
			val week: Int
	) : ListItem

	/**
	 * The ad slot number given to updateNativeAdView; insertAds numbers slots from 0.
	 */
	class AdItem(
			val index: Int
	) : ListItem



	/**
	 * Orders by start day only; the wrapping comparators break its ties. It casts to Game, so the
	 * list must hold only games.
	 */
	class DateComparator<T> : Comparator<T> {
		override fun compare(o1: T?, o2: T?) = compareValues((o1 as Game).startDay, (o2 as Game).startDay)
	}

	class FavoriteComparator<T>(private val base: Comparator<T>) : Comparator<T> {
		override fun compare(o1: T?, o2: T?): Int {
			val result = base.compare(o1, o2)
			return if (result == 0)
				// The arguments are swapped (o2 before o1) so that true sorts before false, putting
				// favorite games first.
				compareValues(favoriteOf(o2 as Game), favoriteOf(o1 as Game))
			else
				result
		}
	}

	/**
	 * On a tie, the earlier start time sorts first.
	 */
	class StartTimeComparator<T>(private val base: Comparator<T>) : Comparator<T> {
		override fun compare(o1: T?, o2: T?): Int {
			val result = base.compare(o1, o2)
			return if (result == 0)
				compareValues((o1 as Game).start, (o2 as Game).start)
			else
				result
		}
	}

	/**
	 * On a tie, games with an alarm sort first, because the arguments are swapped.
	 */
	class AlarmComparator<T>(private val base: Comparator<T>) : Comparator<T> {
		override fun compare(o1: T?, o2: T?): Int {
			val result = base.compare(o1, o2)
			return if (result == 0)
				compareValues((o2 as Game).hasAlarm, (o1 as Game).hasAlarm)
			else
				result
		}
	}

	/**
	 * Unfinished games sort first, because false orders before true.
	 */
	class CompletionComparator<T> : Comparator<T> {
		override fun compare(o1: T?, o2: T?) = compareValues((o1 as Game).isCompleteOrCancelled, (o2 as Game).isCompleteOrCancelled)
	}

	/**
	 * Same rule as FavoriteComparator, used by sortTies after the completion check.
	 */
	class FavoriteTieComparator<T>(private val base: Comparator<T>) : Comparator<T> {
		override fun compare(o1: T?, o2: T?): Int {
			val result = base.compare(o1, o2)
			return if (result == 0)
				compareValues(favoriteOf(o2 as Game), favoriteOf(o1 as Game))
			else
				result
		}
	}

	/**
	 * Same rule as AlarmComparator, applied last in sortTies.
	 */
	class AlarmTieComparator<T>(private val base: Comparator<T>) : Comparator<T> {
		override fun compare(o1: T?, o2: T?): Int {
			val result = base.compare(o1, o2)
			return if (result == 0)
				compareValues((o2 as Game).hasAlarm, (o1 as Game).hasAlarm)
			else
				result
		}
	}

	/**
	 * An inner class, so it reads the fragment's items, selectedTeam and adManager directly
	 * instead of holding its own copy.
	 */
	inner class GameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		override fun getItemCount() = items.size

		/**
		 * The view type for an ad row follows the network of the currently loaded native ad, so
		 * the same AdItem can get a different layout after a new ad loads. Any item that matches
		 * no other class is treated as a game.
		 */
		override fun getItemViewType(position: Int): Int {
			val item = items[position]
			if (item is AdItem) {
				val type = adManager?.nativeAd?.network
				return when (type) {
					Native.AdMob -> Types.AdMob.ordinal
					Native.Facebook -> Types.Facebook.ordinal
					else -> Types.Ad.ordinal
				}
			}
			return when (item) {
				is HeaderItem -> Types.Header.ordinal
				is ByeItem -> Types.Bye.ordinal
				is TeamByeItem -> Types.TeamBye.ordinal
				is BannerItem -> Types.Banner.ordinal
				else -> Types.Game.ordinal
			}
		}

		/**
		 * Dispatches on the inflated view's class, not on the view type, and casts items[position]
		 * to the matching item class. The item at a position must therefore match the row inflated
		 * for it.
		 */
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val view = holder.itemView
			when (view) {
				is GameSectionView -> {
					view.setLeftText((items[position] as HeaderItem).text)
				}
				is GameView -> {
					val game = items[position] as Game
					// selectedTeam is null outside the single-team view.
					view.setGame(game, selectedTeam)
					view.setDoubleClickListener(GameClickListener(game))
				}
				is ByeTeamsView -> {
					view.showByeTeams((items[position] as ByeItem).ids)
				}
				is TeamByeView -> {
					// The bye row is only filled while a team is selected.
					if (selectedTeam != null)
						view.setWeek((items[position] as TeamByeItem).week)
				}
				is TeamNotificationBannerView -> {
					// Replaced on every bind, so the listener always acts on the current list.
					view.listener = object : TeamNotificationBannerView.Listener {
						override fun onAnswer(show: Boolean) {
							if (show) {
								activity?.startActivity(Intent(view.context, TeamListActivity::class.java))
							}
							// Removing the key makes applyItems read the default false, so the
							// banner is not added again.
							Store
									.createEditor()
									.remove(Store.ShowTeamNotificationBanner.name)
									.commit()
							// Copies the list without index 0, where applyItems put the banner;
							// the adapter only learns of this through notifyItemRemoved.
							items = items.toMutableList().also {
								it.removeAt(0)
							}
							requireView().findViewById<RecyclerView>(ViewIds.gameList).adapter?.notifyItemRemoved(0)
						}
					}
				}
				is NativeAdView,
				is AdMobNativeAdView,
				is FacebookNativeAdView,
				is VerizonNativeAdView,
				is FrameLayout -> {
					// Earlier branches are checked first, so a FrameLayout reaches this branch
					// only when none above matched; the item here must be an AdItem.
					adManager?.updateNativeAdView(holder.itemView, (items[position] as AdItem).index)
				}
			}
		}

		/**
		 * Maps the view type back to a layout; any unknown type falls back to the game layout.
		 */
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			val layoutId = when (viewType) {
				Types.Header.ordinal -> R.layout.view_list_section
				Types.Ad.ordinal -> R.layout.view_ad_native
				Types.AdMob.ordinal -> R.layout.view_ad_native_admob
				Types.Facebook.ordinal -> R.layout.view_ad_native_facebook
				Types.Smaato.ordinal -> R.layout.view_ad_native_smaato
				Types.Bye.ordinal -> R.layout.view_bye_teams
				Types.TeamBye.ordinal -> R.layout.view_list_team_bye
				Types.Banner.ordinal -> R.layout.view_team_notification_banner
				else -> R.layout.view_game
			}
			val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
			return ItemViewHolder(parent, layoutId, view)
		}

		private inner class ItemViewHolder(parent: ViewGroup, layoutId: Int, view: View) : RecyclerView.ViewHolder(view)

		/**
		 * Captures the game bound at that time, so a recycled view gets a new listener on each
		 * bind.
		 */
		inner class GameClickListener(private val game: Game) : View.OnClickListener {

			override fun onClick(v: View) {
				GameActivity.start(game.id, v.context)
			}

		}

	}

	// Synchronized, as the timer thread and the main thread both call it.
	@Synchronized
	private fun fetchGames() {
		// Makes no request when the connection check fails.
		if (!NetworkErrorReporter.checkConnectionOrNotify())
			return
		// The timer only reaches the network while some listed game has started or is about to
		// start.
		if (hasUpcomingGame()) {
			// Cancels the previous request so two overlapping polls cannot both apply results.
			fetchJob?.cancel()
			fetchJob = apiScope.launch {
				try {
					ApiClient.getLiveUpdate().also {
						// Updated only on success, so a failed poll does not delay the back-stack
						// fetch.
						lastFetchTime = System.currentTimeMillis()
						Sports.handleLiveUpdate(it)
					}
				} catch (c: Throwable) {
					// Failures are logged with the selected date and not rethrown.
					NetworkErrorReporter.logError(TAG, "games $selectedDate", c)
				}
			}
		}
	}

	/**
	 * True when any unfinished game starts less than five minutes from now or has already started.
	 * With a start of 19:00, this is true at 18:56 because 18:55 is before now, and false at
	 * 18:54. It returns on the first match.
	 */
	private fun hasUpcomingGame(): Boolean {
		if (items.isEmpty())
			return false
		items.forEach { item ->
			if (item is Game && !item.isCompleteOrCancelled) {
				val gameTime = item.start.minusMinutes(5)
				if (gameTime.isBeforeNow)
					return true
			}
		}
		return false
	}

	/**
	 * Finds the first unfinished row. If it is past index 3, the list scrolls two rows above it,
	 * offset by the header height, so its section header stays in view; for example, index 10
	 * scrolls to 8. Index 3 or less, and -1 when none is found, scroll to the top.
	 */
	private fun scrollToLive() {
		var position = items.indexOfFirst {
			it is Game && !it.isCompleteOrCancelled
		}
		if (position > 3) {
			position -= 2
			layoutManager.scrollToPositionWithOffset(position, headerHeight)
		} else {
			layoutManager.scrollToPositionWithOffset(0, 0)
		}
	}

	/**
	 * Shows either the empty text or the list. The text depends on whether any filter is set.
	 */
	private fun updateEmptyState() {
		view?.findViewById<AppCompatTextView>(ViewIds.emptyView)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
		view?.findViewById<RecyclerView>(ViewIds.gameList)?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
		if (items.isEmpty()) {
			view?.findViewById<AppCompatTextView>(ViewIds.emptyView)?.text = when {
				GameFilter.all.isNotEmpty() -> getString(R.string.game_list_empty_for_filter)
				else -> getString(R.string.game_list_empty)
			}
		}
	}

	/**
	 * Scrolls only on the first call, then updates the main activity's default item.
	 */
	private fun refreshOnResume() {
		refresh(refreshOnShow)
		refreshOnShow = false
		mainActivity()?.checkDefaultItem()
	}

	/**
	 * Starts at -1, which no spacing value equals, so the first applyItems always installs a
	 * decoration.
	 */
	private var lastDecorationSpan = -1

	/**
	 * Runs the removal through post so the list changes on the main thread, and only when an ad
	 * row exists.
	 */
	override fun onAdFailed() {
		val anyAd = items.firstOrNull { it is AdItem }
		if (anyAd != null) {
			view?.findViewById<RecyclerView>(ViewIds.gameList)?.post {
				items = removeAds(items)
				view?.findViewById<RecyclerView>(ViewIds.gameList)?.adapter?.notifyDataSetChanged()
			}
		}
	}

	/**
	 * Inserts ads only if none are present; otherwise it just rebinds, so existing ad rows pick up
	 * the new ad and possibly a new view type.
	 */
	override fun onAdLoaded() {
		view?.findViewById<RecyclerView>(ViewIds.gameList)?.post {
			val anyAd = items.firstOrNull { it is AdItem }
			if (anyAd == null) {
				items = insertAds(items)
			}
			view?.findViewById<RecyclerView>(ViewIds.gameList)?.adapter?.notifyDataSetChanged()
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The manager needs the activity; requireView works here because the view was created
		// before this callback.
		val manager = NativeAdManager(this, activity!!)
		adManager = manager
		val banner = requireView().findViewById<BannerNativeAdView>(ViewIds.bannerAdView)
		// Both the banner and the manager follow the fragment lifecycle; the manager is removed
		// again in onDestroy.
		lifecycle.addObserver(banner)
		lifecycle.addObserver(manager)
		banner.mgr = manager
		manager.setBannerAdView(banner)
	}

	override fun onDestroy() {
		super.onDestroy()
		adManager?.also {
			it.onDestroy()
			lifecycle.removeObserver(it)
		}
		adManager = null
	}

	/**
	 * Undoes everything onViewCreated registered, so notifications, back-stack changes and toolbar
	 * taps no longer reach a fragment without a view.
	 */
	override fun onDestroyView() {
		AppNotification.removeListener(this)
		backStackListener?.let { fragmentManager?.removeOnBackStackChangedListener(it) }
		val activity = mainActivity()
		activity?.findViewById<View>(R.id.toolbarNavNext)?.setOnClickListener(null)
		activity?.findViewById<View>(R.id.toolbarNavPrevious)?.setOnClickListener(null)
		super.onDestroyView()
	}

	override fun onPause() {
		// Stops polling while paused; onResume makes a new Timer.
		refreshTimer?.cancel()
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		refreshOnResume()
		// A cancelled java.util.Timer cannot take new tasks, so each resume builds a fresh one.
		refreshTimer?.cancel()
		refreshTimer = Timer("game", false).apply {
			// The first poll runs after 500 ms, then every 15000 ms on the timer thread, which is
			// why fetchGames is synchronized.
			scheduleAtFixedRate(object : TimerTask() {
				override fun run() {
					fetchGames()
				}
			}, 500, 15000)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		lifecycle.addObserver(apiScope)

		// The handler returns the field on every call, so sticky headers follow each list
		// replacement.
		layoutManager = StickyLayoutManager(activity, object : StickyHeaderHandler {
			override fun getAdapterData(): List<GameListFragment.ListItem> {
				return items
			}
		})
		requireView().findViewById<RecyclerView>(ViewIds.gameList).also {
			it.layoutManager = layoutManager
			it.adapter = GameAdapter()
		}
		AppNotification.addListener(this)

		// When the back stack empties, the list fetches only if the last successful fetch is over
		// 5000 ms old: a return 3 s after a fetch skips it, and a return at 7 s fetches.
		fragmentManager?.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
			override fun onBackStackChanged() {
				if (activity != null && !activity!!.isFinishing) {
					when (fragmentManager?.backStackEntryCount) {
						0 -> {
							if (System.currentTimeMillis() - lastFetchTime > 5000)
								fetchGames()
						}
					}
				}
			}
		}.also { backStackListener = it })

		val activity = mainActivity()
		// The toolbar arrows move one week forward or back.
		activity?.findViewById<View>(R.id.toolbarNavNext)?.setOnClickListener {
			shiftWeek(true)
		}
		activity?.findViewById<View>(R.id.toolbarNavPrevious)?.setOnClickListener {
			shiftWeek(false)
		}
	}

	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		Log.e(TAG, "setUserVisibleHint")
		super.setUserVisibleHint(isVisibleToUser)

		// Before its view exists, onResume refreshes the list instead.
		if (isVisibleToUser && view != null) {
			refreshOnResume()
		}
	}

	/**
	 * Always reloads with scrolling to the top.
	 */
	private fun shiftWeek(next: Boolean) {
		selectedWeek = Sports.shiftWeek(next, selectedWeek)
		loadGames(true)
	}

	/**
	 * Builds one label per filter and joins them with ", ", in filter order. For rankings, the
	 * poll label depends on whether the current rankings include CFP.
	 */
	private fun filterLabel(filters: List<GameFilter>): String {
		return filters.map { filter ->
			when (filter.type) {
				GameFilterType.rankings -> {
					if (Sports.rankings().getHasCFP())
						Poll.CFP.label
					else
						Poll.AP.label
				}
				GameFilterType.collegeDivision -> {
					// The filter value is used as an index into the CollegeDivision values.
					CollegeDivision.values()[filter.value].label
				}
				GameFilterType.conference -> {
					ConferenceStore[filter.value]?.shortName
				}
				GameFilterType.division -> {
					DivisionStore[filter.value]?.displayName
				}
				GameFilterType.favorites -> "Favorites"
				GameFilterType.team -> {
					Sports.teams()[filter.value]?.name
							?: ""
				}
			}
		}.joinToString(", ")
	}

	override fun onTeamsUpdated() {
		// Skips the reload when a games refresh ran within the last 500 ms.
		if (System.currentTimeMillis() > lastRefreshTime + 500)
			refresh()
	}

	override fun onFilterUpdated() {
		// A new filter starts again from the current week and scrolls to the top.
		selectedWeek = Sports.weekFor(LocalDate.now())
		refresh(true)
	}

	override fun onGamesUpdated() {
		// Reloads without scrolling, so the user's position is kept.
		refresh()
		lastRefreshTime = System.currentTimeMillis()
	}

	private fun sortedForDisplay(games: List<Game>): List<Game> {
		// Keys apply in order: day, then favorite, then start time, then alarm. On one day, a
		// favorite game at 20:00 sorts before a non-favorite at 13:00.
		return games.sortedWith(AlarmComparator(StartTimeComparator(FavoriteComparator(DateComparator()))))
	}

	private fun sortTies(games: MutableList<Game>) {
		// Sorts in place, putting unfinished games first, then favorites, then games with alarms.
		// The sort is stable, so the earlier start-time order survives among equal keys.
		games.sortWith(AlarmTieComparator(FavoriteTieComparator(CompletionComparator())))
	}

	fun refresh(scroll: Boolean = false) {
		loadGames(scroll)
	}

	/**
	 * Picks one of three game sources. When the single team id is missing from Sports.teams(), it
	 * returns and leaves the list as it was.
	 */
	private fun loadGames(scroll: Boolean) {

		val filters = GameFilter.all
		selectedTeam = null
		// A blank week falls back to the current week.
		if (selectedWeek.isBlank()) {
			selectedWeek = Sports.weekFor(LocalDate.now())
		}
		val games = if (filters.isNotEmpty()) {
			// Only a lone team filter shows the full team schedule; a team combined with other
			// filters uses the week query.
			if (filters.size == 1 && filters.first().isTeam) {
				val team = Sports.teams()[filters.first().value] ?: return
				// filter for team
				GameStore.gamesForTeam(team).also { games ->
					showTitle(if (Settings.get.showLongTeamNames) team.fullName else team.name, true)
					if (scroll)
						AnalyticsTracker.logGameList(team.fullName)

					selectedTeam = team
				}
			} else {
				// filter for conf/div/rank
				GameStore.gamesForFilters(filters, selectedWeek).also {
					showTitleWithSubtitle(selectedWeek, filterLabel(filters))
				}
			}
		} else {
			// show all games for week
			GameStore.gamesForWeek(selectedWeek).also {
				showTitle(selectedWeek)
				if (scroll)
					AnalyticsTracker.logGameList(selectedWeek)
			}
		}

		val team = selectedTeam
		if (team != null) {
			showTeamGames(games, team, scroll)
			return
		}

		// Bye teams are only computed for week labels that contain "Week".
		val byeTeams = mutableListOf<Int>()
		if (selectedWeek.contains("Week")) {
			byeTeams.addAll(TeamDataSource.getTeamIdsWithoutGamesInWeek(selectedWeek))

			// we need to only show bye teams in the filtered divisions, conferences or teams
			// so we have to check all the filters for these types and filter the bye teams

			if (filters.isNotEmpty()) {
				// Keeps a bye team only when it matches a conference, division or team filter.
				// Other filter types add nothing, so with only those filters every bye team is
				// dropped, and unknown team ids are always dropped.
				val divs = mutableListOf<Int>()
				val confs = mutableListOf<Int>()
				val teams = mutableListOf<Int>()
				filters.forEach { filter ->
					when {
						filter.isDivision -> {
							divs.add(filter.value)
						}
						filter.isConference -> {
							confs.add(filter.value)
						}
						filter.isTeam -> {
							teams.add(filter.value)
						}
					}
				}

				// Loops over a copy so ids can be removed from byeTeams during the loop.
				byeTeams.toList().also { allByeTeams ->
					allByeTeams.forEach { id ->
						val team = Sports.teams()[id]
						val matchesFilter = team?.let {
							(confs.isNotEmpty() && confs.contains(it.conferenceId)) ||
							(divs.isNotEmpty() && divs.contains(it.divisionId)) ||
							(teams.isNotEmpty() && teams.contains(it.id))
						} ?: false
						if (!matchesFilter) {
							byeTeams.remove(id)
						}
					}
				}
			}
		}
		showGames(games, byeTeams, scroll)
	}

	private fun showTitleWithSubtitle(title: String, subtitle: String) {
		// The newline splits the title into the two sizes that showTitle applies.
		showTitle("$title\n$subtitle")
	}

	/**
	 * Logs the title to Crashlytics. With a newline, the first line is drawn at 0.9 and the rest
	 * at 0.6 relative size.
	 */
	private fun showTitle(text: String, back: Boolean = false) {
		Crashlytics.log("Game List: $text")
		val index = text.indexOf("\n")
		if (index != -1) {
			val string = SpannableString(text)
			string.setRelativeSize(0.9f, 0, index)
			string.setRelativeSize(0.6f, index)
			mainActivity()?.setToolbarText(string, back)
		} else {
			mainActivity()?.setToolbarText(text, back)
		}
	}

	// adds an ad after the second game and then after every 7 non-ad items
	private fun insertAds(items: List<ListItem>): List<ListItem> {
		// index counts non-ad rows and itemCount counts games. For example, [Header, G1, G2, G3]
		// becomes [Header, G1, G2, Ad0, G3]: after G2, startIndex is 3, and (3 - 3) % 7 is 0. The
		// next ad follows at non-ad row 10.
		var adIndex = 0
		var itemCount = 0
		val newItems = mutableListOf<ListItem>()
		var index = 0
		var startIndex = 0
		items.forEach { item ->
			newItems.add(item)
			if (item is AdItem)
				return@forEach
			if (item is Game)
				itemCount++
			index++
			if (itemCount == 2 && startIndex == 0) {
				startIndex = index
			}
			if (startIndex > 0 && ((index - startIndex) % 7) == 0) {
				// The ad goes right after the row just added.
				newItems.add(AdItem(adIndex))
				adIndex++
			}
		}
		// A non-empty list that never reaches two games gets one ad at the end.
		if (adIndex == 0 && items.isNotEmpty()) {
			newItems.add(AdItem(adIndex))
		}
		return newItems
	}

	/**
	 * The decoration is rebuilt only when the spacing differs from lastDecorationSpan; errors
	 * while swapping it are logged and skipped.
	 */
	private fun applyItems(items: MutableList<ListItem>, fullWidthGames: Boolean = false) {
		val itemSpacing = (if (fullWidthGames) spacing else 0)
		if (itemSpacing != lastDecorationSpan) {
			try {
				itemDecoration?.also {
					view?.findViewById<RecyclerView>(ViewIds.gameList)?.removeItemDecoration(it)
				}
				itemDecoration = GameItemDecoration(itemSpacing, spacing)
				itemDecoration?.also {
					view?.findViewById<RecyclerView>(ViewIds.gameList)?.addItemDecoration(it)
				}
			} catch (e: Exception) {
				Log.w(TAG, "", e)
			}
			lastDecorationSpan = itemSpacing
		}

		// Ads are added only when the manager reports a loaded ad; otherwise onAdLoaded inserts
		// them later.
		var showAd = items.isNotEmpty()
		if (showAd && adManager?.isAdLoaded() != true) {
			showAd = false
		}

		var showBanner = items.isNotEmpty()
		// The banner shows only when the stored flag is true, and the default is false.
		if (showBanner && !Store.prefs.getBoolean(Store.ShowTeamNotificationBanner.name, false))
			showBanner = false
		if (showBanner) {
			// Edits the caller's list. The banner is inserted before the ads, so insertAds counts
			// it as a non-ad row.
			items.add(0, BannerItem())
		}

		if (showAd) {
			this.items = insertAds(items)
		} else {
			this.items = items
		}
		// Rebinds everything, then switches between the empty text and the list.
		view?.findViewById<RecyclerView>(ViewIds.gameList)?.adapter?.notifyDataSetChanged()
		updateEmptyState()
	}

	private fun removeAds(list: List<ListItem>): MutableList<ListItem> {
		return list.filter { it !is AdItem }.toMutableList()
	}

	/**
	 * selectedTeam is cleared first, so the selectedTeam checks below always pass. Games are
	 * walked in display order and split into live, today, tomorrow, future and past buckets, with
	 * headers added inline.
	 */
	private fun showGames(games: List<Game>, byeTeamIds: List<Int>, scroll: Boolean) {
		selectedTeam = null
		val liveGames = mutableListOf<Game>()
		val todayGames = mutableListOf<Game>()
		val upcomingGames = mutableListOf<ListItem>()
		val futureGames = mutableListOf<ListItem>()
		val pastGames = mutableListOf<ListItem>()
		var lastGameStartDate: LocalDate? = null
		val today = LocalDate.now()
		val tomorrow = LocalDate.now().plusDays(1)
		sortedForDisplay(games).forEach { game ->
			when {
				// Live games that are not suspended go to the live section whatever their date;
				// suspended ones fall through to their day.
				game.isLive && this.selectedTeam == null && !game.isSuspended -> {
					liveGames.add(game)
				}
				else -> {
					// Adds a header when the day differs from the previous non-live game, except
					// for today. For Sat, Sat, Sun, headers go before the first Sat and the first
					// Sun.
					if ((lastGameStartDate == null || !lastGameStartDate!!.isEqual(game.startDay)) &&
						this.selectedTeam == null &&
						!game.startDay.isEqual(today)) {
						when {
							game.startDay.isEqual(tomorrow) -> upcomingGames.add(HeaderItem(game.startDay))
							game.startDay.isBefore(today) -> pastGames.add(HeaderItem(game.startDay))
							else -> futureGames.add(HeaderItem(game.startDay))
						}
					}
					lastGameStartDate = game.startDay
					when {
						game.startDay.isEqual(today) -> todayGames.add(game)
						game.startDay.isEqual(tomorrow) -> upcomingGames.add(game)
						game.startDay.isBefore(today) -> pastGames.add(game)
						else -> futureGames.add(game)
					}
				}
			}
		}
		val finalGames = mutableListOf<ListItem>()
		if (liveGames.isNotEmpty()) {
			finalGames.add(HeaderItem(Util.getString(R.string.live_now)))
			sortTies(liveGames)
			finalGames.addAll(liveGames)
		}
		if (todayGames.isNotEmpty())
			// Today gets a single header, taken from its first game.
			finalGames.add(HeaderItem(todayGames.first().startDay))
		// Only the live and today buckets are re-sorted; the other buckets already contain
		// headers.
		sortTies(todayGames)
		finalGames.addAll(todayGames)
		// The section order is live, today, tomorrow, future, then past.
		if (upcomingGames.isNotEmpty()) {
			finalGames.addAll(upcomingGames)
		}
		if (futureGames.isNotEmpty()) {
			finalGames.addAll(futureGames)
		}
		if (pastGames.isNotEmpty()) {
			finalGames.addAll(pastGames)
		}
		if (byeTeamIds.isNotEmpty()) {
			// Bye teams always come last.
			finalGames.add(ByeItem(byeTeamIds))
		}
		applyItems(finalGames)
		if (scroll)
			layoutManager.scrollToPositionWithOffset(0, 0)
	}

	/**
	 * Keeps GameStore order. Each season phase gets a header at its first game. A bye row goes
	 * before the game whose week is "Week N+1" for bye week N: bye week 7 goes before the "Week 8"
	 * game. A byeWeek of 0 or less adds no bye row.
	 */
	private fun showTeamGames(games: List<Game>, team: Team, scroll: Boolean) {
		selectedTeam = team
		val items = mutableListOf<ListItem>()
		var foundPreseason = false
		var foundSeason = false
		var foundPostseason = false
		val byeWeek = team.byeWeek
		games.forEach { game ->
			if (!foundPreseason && game.isPreseason) {
				items.add(HeaderItem("Preseason"))
				foundPreseason = true
			} else if (!foundSeason && game.isRegularSeason) {
				items.add(HeaderItem("Regular Season"))
				foundSeason = true
			} else if (!foundPostseason && game.isPostSeason) {
				items.add(HeaderItem("Post Season"))
				foundPostseason = true
			}
			if (byeWeek > 0 && "Week ${byeWeek + 1}" == game.week) {
				items.add(TeamByeItem(byeWeek))
			}

			items.add(game)
		}
		applyItems(items, false)
		if (scroll) {
			// Unlike showGames, this jumps to the first unfinished game instead of the top.
			scrollToLive()
		}
	}

	companion object {
		/**
		 * 4 dp in pixels, used for the game decoration.
		 */
		private val spacing = DisplayUtil.dpToPx(4)

		/**
		 * The offset that scrollToLive leaves for the pinned header.
		 */
		private val headerHeight = SportsApp.instance.resources.getDimension(R.dimen.stats_row_header_height).toInt()

		private const val TAG = "GameListFragment"

		// true when the home or away team is a favorite
		private fun favoriteOf(game: Game): Boolean {
			return ((game.homeTeam?.isFavorite == true) || game.awayTeam?.isFavorite == true)
		}
	}

}
