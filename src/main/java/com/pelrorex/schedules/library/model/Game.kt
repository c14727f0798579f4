package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.extensions.isToday
import com.pelrorex.schedules.library.model.baseball.BaseballLiveStatus
import com.pelrorex.schedules.library.model.football.FootballLiveStatus
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Represents a game.
 * @property id unique id of the game.
 * @property homeId id of the home team.
 * @property awayId id of the away team.
 * @property start the scheduled (or updated) start time of the game.
 * @property status status of the game (i.e. scheduled, delayed, postponed).
 * @property statusKey status of the game (i.e. final, final_ot).
 * @property homeScore home team score.
 * @property awayScore away team score.
 * @property closeGameNotified whether we have notified the user about a closeGame.
 * @property preview the game preview.
 * @property boxscore the game boxscore
 * @property live additional stats about a live game.
 * @property odds the most recent odds for this game.
 * @property ticketUrl URL to buy tickets for this game.
 * @property listPreview contains a preview of some game statistics for game lists.
 * @property availableData the types of data available for this game (i.e. plays, preview, boxscore).
 */
@JsonClass(generateAdapter = true)
data class Game(@Json(name = "id") val id: Int = 0,
                @Json(name = "dt") val dt: String? = null,

                @Json(name = "lid") val leagueId: Int = 0,

                @Json(name = "hid") val homeId: Int = 0,
                @Json(name = "aid") val awayId: Int = 0,

                @Json(name = "gst") val start: DateTime = DateTime.now(),
                @Json(name = "st") val status: String = STATUS_SCHEDULED,
                @Json(name = "stk") val statusKey: String? = null,
                @Json(name = "cga") val closeGameNotified: Boolean = false,
                @Json(name="hs") val homeScore: Int = 0,
                @Json(name="as")val awayScore: Int = 0,

                @Json(name = "gt") val gameType : String? = null,

                @Json(name = "gs") val gameSeries : String ? = null,
                @Json(name = "sd") val stadium : String? = null,
                @Json(name = "bw") val bowl : String? = null,
                @Json(name = "tv") val tv : String? = null,
                @Json(name = "rd") val radio : String? = null,

                @Json(name = "cp") val currentPeriod : Int? = null,

                @Json(name = "wk") val week: String? = null,

                @Json(name = "o") val odds: Odds? = null,
                @Json(name = "ad") val availableData: List<String>? = null,
                @Json(name = "lp") val listPreview: ListPreview? = null,
                @Json(name = "lv") val live: LiveStatus? = null,
                @Json(name = "lc") val listComplete: ListComplete? = null,
                @Json(name = "fblv") val footballLive: FootballLiveStatus? = null,

                @Json(name = "bblv") val baseballLive : BaseballLiveStatus? = null,

                @Json(name = "bx") var boxscore: Boxscore? = null,
                @Json(name = "pre") var preview: Preview? = null,
                @Json(name = "pl") var plays: GamePlays? = null,

                @Json(name = "tu") val ticketUrl: String? = null) : Alarmable, GameListFragment.ListItem {

    // Converted in the DateTime's own zone, so the day can differ from the viewer's local calendar
    // day.
    val startDay: LocalDate
        get() {
            return start.toLocalDate()
        }

    override val alarmId: String get() {
        // Prefixed so game alarm ids cannot collide with alarm ids of other Alarmable kinds that
        // share a numeric id.
        return "game_$id"
    }

    // Looked up in the shared team cache on every access. It is null when the team is not cached,
    // and the name getters then fall back to an empty string.
    val awayTeam: Team?
        get() {
            return Sports.teams()[awayId]
        }

    val homeTeam: Team?
        get() = Sports.teams()[homeId]

    val winningTeamId: Int?
        get() {

            val home = homeScore
            val away = awayScore
            // A tie, including the default 0–0 of an unplayed game, returns null rather than
            // either team.
            return if (home > away) homeId else if (away > home) awayId else null
        }

    val hasOdds: Boolean
        get() = odds != null && odds.hasOdds

    val awayTeamName: String
        get() = awayTeam?.nameModified ?: ""

    val homeTeamName: String
        get() = homeTeam?.nameModified ?: ""

    // A start hour of 22 marks a start time that is not yet known
    val isTimeTBD: Boolean
        get() = start.hourOfDay == 22

    val isPreseason: Boolean
        get() {
            return gameType == TYPE_PRESEASON
        }

    val isPostSeason : Boolean
        get() {
            return gameType == TYPE_POSTSEASON
        }

    val isRegularSeason: Boolean
        get() {
            // Any gameType other than preseason or postseason counts as regular season, including
            // null and unknown values.
            return !isPreseason && !isPostSeason
        }

    val isScheduled: Boolean
        get() {
            // An empty status string from the feed counts as scheduled as well as the explicit
            // constant.
            return status.isEmpty() || status == STATUS_SCHEDULED
        }

    val isComplete: Boolean
        get() {
            return status == STATUS_COMPLETED
        }

    val isCancelled: Boolean
        get() {
            return status == STATUS_CANCELLED
        }

    val isPostponed: Boolean
        get() {
            return status == STATUS_POSTPONED
        }

    val isCancelledOrPostponed: Boolean
        get() {
            return isCancelled || isPostponed
        }

    val isCompleteOrCancelled: Boolean
        get() {
            // Postponed games count too, despite the name.
            return isComplete || isCancelledOrPostponed
        }

    val isFinalOvertime: Boolean
        get() {
            return statusKey == "final_ot"
        }

    val isFinalShootOut : Boolean
        get() {
            return false
        }

    val isSuspended: Boolean
        get() {
            return status == STATUS_SUSPENDED
        }

    val isDelayed: Boolean
        get() {
            return status == STATUS_DELAYED
        }

    // Whether the game has started
    val hasStarted: Boolean
        get() = start.isBeforeNow

    // True whenever a football live block is present, independent of status.
    val isLive: Boolean
        get() {
            return liveBase != null
        }

    val hasFavoriteTeam: Boolean
        get() {
            return TeamFavorites.isFavorite(homeId) || TeamFavorites.isFavorite(awayId)
        }

    val hasGameOrTeamAlarm: Boolean
        get() {
            // Also true when either team has an alarm, not only this game.
            return hasAlarm || homeTeam?.hasAlarm == true || awayTeam?.hasAlarm == true
        }

    // The availability flags are false when the feed sends no list.
    val availableBoxscore: Boolean
        get() = availableData?.contains(DATA_BOXSCORE) ?: false

    val availablePlays: Boolean
        get() = availableData?.contains(DATA_PLAYS) ?: false

    val availablePreview: Boolean
        get() = availableData?.contains(DATA_PREVIEW) ?: false

    val hasShownCloseGameNotification: Boolean
        get() = closeGameNotified

    val hasTV: Boolean
        get() {
            return tv != null && tv.isNotEmpty()
        }

    val hasRadio: Boolean
        get() {
            return radio != null && radio.isNotEmpty()
        }

    // Only the football live block counts here, so isLive ignores baseballLive and the generic
    // live field.
    val liveBase : LiveStatus?
        get() {
            return footballLive
        }

    val oddsDisplayLine: String
        get() {
            var displayLine = ""
            if (odds != null) {
                displayLine = ""
                // An Odds object with hasOdds false yields an empty line, so no total is appended
                // either.
                if (!hasOdds) {
                    return displayLine
                }
                if (odds.useSpread) {
                    odds.spread?.let {
                        // A blank spread or "PK" is shown alone without the team prefix. Any other
                        // value is prefixed with the home team's short name, for example "CHI
                        // -3.5". If the home team is not cached, the value is shown alone.
                        displayLine = if (!it.isBlank() && !it.equals("PK") && homeTeam != null) {
                            "${homeTeam?.shortName} $it"
                        } else {
                            it
                        }
                    }
                } else {
                    odds.homeMoneyLine?.let {
                        displayLine = if (!it.isBlank() && !it.equals("PK") && homeTeam != null) {
                            "${homeTeam?.shortName} $it"
                        } else {
                            it
                        }
                    }
                }
                // The total is appended even when no spread or money line was set, which leaves a
                // leading space, for example " O/U 44".
                odds.total?.let {
                    displayLine += " O/U $it"
                }
            }
            return displayLine
        }

    // Scores are hidden only for games whose start day is today and only while the setting is on.
    // Games on other days are never hidden.
    fun hideScores() : Boolean {
        return Settings.get.hideTodayScores && start.isToday()
    }

    fun getStatusStringResource(): Int {
        if (!hideScores()) {
            // Final status keys win over status only when scores may be shown. When today's scores
            // are hidden, the overtime and shootout variants are skipped so the label gives
            // nothing away about how the game ended.
            if (statusKey == "final") {
                return R.string.game_status_complete
            } else if (statusKey == "final_ot") {
                return R.string.game_status_final_ot
            } else if (statusKey == "final_so") {
                return R.string.game_status_final_so
            }
        }

        // The order matters when more than one check could apply: complete is tested first, and
        // anything matching none of these is shown as scheduled.
        if (isComplete) {
            return R.string.game_status_complete
        } else if (isPostponed) {
            return R.string.game_status_postponed
        } else if (isDelayed) {
            return R.string.game_status_delayed
        } else if (isSuspended) {
            return R.string.game_status_suspended
        } else if (isCancelled) {
            return R.string.game_status_cancelled
        }
        return R.string.game_status_scheduled
    }

    // Resolves the resource through the shared Util instance, so it needs that instance to be
    // ready before any game is displayed.
    val statusDisplay: String
        get() {
            return Util.getString(getStatusStringResource())
        }

    val weekDisplay : String
        get() {
            var result = ""
            val week = week

            if (week != null) {
                // Drops the first ten characters when the label starts with "Preseason", so
                // "Preseason Week 2" becomes "Week 2" and "Preseason" alone becomes empty.
                result = if (week.startsWith("Preseason")) week.drop(10) else week
            }
            return result
        }

    companion object {
        const val STATUS_SCHEDULED = "scheduled"
        const val STATUS_DELAYED = "delayed"
        const val STATUS_POSTPONED = "postponed"
        const val STATUS_CANCELLED = "cancelled"
        const val STATUS_SUSPENDED = "suspended"
        const val STATUS_COMPLETED = "completed"

        private const val TAG = "Game"

        /**
         * Single-letter codes matched against the entries of availableData.
         */
        const val DATA_BOXSCORE = "b"
        const val DATA_PLAYS = "p"
        const val DATA_PREVIEW = "m"

        const val TYPE_REGULAR = "reg"
        const val TYPE_PRESEASON = "pre"
        const val TYPE_POSTSEASON = "pst"
    }
}
