/*
 * Builds and posts game notifications, manages Android notification channels and cancels game
 * alarms. On Android O and later, updateTeamChannels keeps one channel per favorite team plus the
 * general channel. buildChannelNotification then picks the home team's channel, then the away
 * team's, then the general one, depending on which of those ids currently exist. notifyDevice
 * turns a push message into a notification whose id and PendingIntent request code both come from
 * toAlarmId, so a later message for the same game replaces the earlier one. For a game-start
 * message it also clears the stored gameStart of that game's alarm. The notification manager,
 * alarm manager and cached large-icon bitmap are shared object state.
 */
package com.pelrorex.schedules.library.notification

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat

import com.pelrorex.schedules.library.AlarmReceiver
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.ui.activities.SplashActivity
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R

import java.lang.ref.WeakReference

object GameAlarmManager {
    /**
     * Weakly held so the converted icon can be garbage-collected; loadLargeIcon rebuilds it
     * whenever the reference is empty.
     */
    private var bitmapCache: WeakReference<Bitmap>? = null

    private var lightColor = Color.GREEN

    /**
     * Offsets in milliseconds, starting with the delay: wait 0, vibrate 400, pause 100, vibrate
     * 400. Used both for channels and for the pre-Oreo compat builder.
     */
    private val vibrationPattern = longArrayOf(0, 400, 100, 400)

    /**
     * Resolved once, when the object is first accessed, from the application instance rather than
     * from any caller's context.
     */
    private val notificationManager: NotificationManager = SportsApp.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val alarmManager: AlarmManager = SportsApp.instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Team channel ids have the form chn_<teamId>, e.g. team 7 gives chn_7. updateTeamChannels and
     * buildChannelNotification must build ids the same way to find each other's channels.
     */
    private fun channelId(teamId: Int) = "chn_$teamId"

    @TargetApi(Build.VERSION_CODES.O)
    fun createGeneralChannel(context: Context) {
        // Channels exist only from Android O on; earlier versions set vibration, lights and sound
        // on each notification instead, in buildCompatNotification.
        if (!Util.isOreoOrLater()) return

        // Counts the channels that exist before this one is added: with more than one it takes
        // channel_general_multiple_name, otherwise channel_general_name.
        val name = if (notificationManager.notificationChannels.size > 1) context.getString(R.string.channel_general_multiple_name)
        else context.getString(R.string.channel_general_name)
        val chn = createChannel("chn_general", name)
        chn.description = context.getString(R.string.channel_general_desc)

        // Creating a channel whose id already exists only refreshes its name and description, so
        // calling this again does not fail.
        notificationManager.createNotificationChannel(chn)
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun updateTeamChannels(context: Context) {
        if (!Util.isOreoOrLater()) return

        Log.i("GameAlarmManager", "updateTeamNotificationChannels... ")

        // Snapshot of channel ids before any change; it is used both to skip existing team
        // channels and to find stale ones afterwards.
        val activeChannels = notificationManager.notificationChannels.map { it.id }
        // Ids that must survive the cleanup below; the general channel is always among them.
        val validChannels = mutableListOf("chn_general")
        TeamFavorites.teamIds.forEach { teamId ->
            val id = channelId(teamId)
            if (!activeChannels.contains(id)) {
                // A favorite id unknown to Sports.teams() creates no channel, but its id is still
                // added to validChannels, so an existing channel with that id is not deleted.
                Sports.teams().get(teamId)?.let { team ->
                    val name = context.getString(R.string.channel_team_name, team.name)
                    val chn = createChannel(id, name)
                    chn.description = context.getString(R.string.channel_team_desc, team.name)
                    notificationManager.createNotificationChannel(chn)
                    Log.i("GameAlarmManager", "createNotificationGroups $id created!")
                }
            } else {
                Log.i("GameAlarmManager", "updateTeamNotificationChannels $id already exists")
            }
            validChannels.add(id)
        }

        // Deletes channels of teams no longer in TeamFavorites, e.g. active [chn_general, chn_3,
        // chn_9] with favorites {3} deletes only chn_9.
        activeChannels.filterNot { validChannels.contains(it) }.forEach {
            Log.e("GameAlarmManager", "updateTeamNotificationChannels $it deleted!")
            notificationManager.deleteNotificationChannel(it)
        }

        // Re-creating the fetched general channel renames it. With at least one favorite team,
        // validChannels holds more than one id and the alternate name is used.
        notificationManager.getNotificationChannel("chn_general").apply {
            name = if (validChannels.size > 1) context.getString(R.string.channel_general_multiple_name)
            else context.getString(R.string.channel_general_name)
            notificationManager.createNotificationChannel(this)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(channelId: String, channelName: String): NotificationChannel {
        // After creation the app can change only a channel's name and description, so edits to
        // importance, vibration or lights here reach only newly created channels.
        val mChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        mChannel.enableVibration(true)
        mChannel.vibrationPattern = vibrationPattern
        mChannel.enableLights(true)
        mChannel.lightColor = lightColor
        return mChannel
    }

    fun cancelGame(game: Game?) {
        // A null game is ignored.
        game ?: return

        cancelAlarmForGame(game)
    }

    private fun cancelAlarm(gameId: Int) {
        Log.i("GameAlarmManager", "cancel...")

        val alarmIntent = createAlarmIntent(gameId)
        // AlarmManager.cancel matches PendingIntents by intent, ignoring extras, and by request
        // code. This therefore cancels an alarm set with the same receiver and the request code
        // toAlarmId(gameId).
        val alarmPendingIntent = PendingIntent.getBroadcast(SportsApp.instance, toAlarmId(gameId), alarmIntent, 0)
        alarmManager.cancel(alarmPendingIntent)
    }

    fun cancelAllNotifications() {
        notificationManager.cancelAll()
    }

    fun notifyDevice(pushNotification: SportsMessagingService.GameMessage) {
        Log.i("GameAlarmManager", "notifyDevice")

        // Tapping the notification opens SplashActivity with the game id and the notification id
        // as extras.
        val intent = Intent(SportsApp.instance, SplashActivity::class.java)
        intent.putExtra("gid", pushNotification.game.id)
        intent.putExtra("notificationId", toAlarmId(pushNotification.game.id))
        // The per-game request code keeps each game's PendingIntent distinct, because their
        // intents differ only in extras, which PendingIntent matching ignores.
        val contentIntent = PendingIntent.getActivity(
                SportsApp.instance,
                toAlarmId(pushNotification.game.id),
                intent,
                0)

        val appIcon = AppCompatResources.getDrawable(SportsApp.instance, R.mipmap.appicon)

        // Before Lollipop the app icon serves as the small icon, and Initialization.initialize()
        // runs only on that path.
        val smallIcon: Int = if (Util.isLollipopOrLater()) R.drawable.icon_nfl_notif else {
            Initialization.initialize()
            R.mipmap.appicon
        }

        val notification = if (Util.isOreoOrLater()) {
            buildNotification(pushNotification, appIcon, smallIcon, contentIntent)
        } else {
            buildLegacyNotification(pushNotification, appIcon, smallIcon, contentIntent)
        }

        // Only game-start messages on Lollipop or later are tagged as events.
        if (pushNotification.isGameStart() && Util.isLollipopOrLater()) {
            notification.category = Notification.CATEGORY_EVENT
        }

        // The notification id equals the request code used above, e.g. game 42 gives 42000, so a
        // new message for that game replaces its current notification.
        notificationManager.notify(toAlarmId(pushNotification.game.id), notification)

        // Runs only for a game-start message whose alarm is stored; gameStart is saved as -1 in
        // the row, and Sports.onAlarmsChanged runs only after that save.
        AlarmDataSource.getAlarm(pushNotification.game.alarmId)?.takeIf { pushNotification.isGameStart() }?.let {
            it.gameStart = null
            AlarmDataSource.saveAlarm(it)
            Sports.onAlarmsChanged()
        }

        AppNotification.gamesUpdated()
    }

    private fun cancelAlarmForGame(game: Game) {
        cancelAlarm(game.id)
    }

    private fun buildLegacyNotification(
            pushNotification: SportsMessagingService.GameMessage,
            appIcon: Drawable?,
            smallIcon: Int,
            contentIntent: PendingIntent): Notification {

        return buildCompatNotification(pushNotification.title,
                pushNotification.getDisplayText(),
                appIcon,
                smallIcon,
                contentIntent)
    }

    private fun createAlarmIntent(gameId: Int): Intent {
        val alarmIntent = Intent(SportsApp.instance, AlarmReceiver::class.java)
        alarmIntent.putExtra("gid", gameId)
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return alarmIntent
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildNotification(
            pushNotification: SportsMessagingService.GameMessage,
            appIcon: Drawable?,
            smallIcon: Int,
            contentIntent: PendingIntent): Notification {

        return buildChannelNotification(pushNotification.title,
                pushNotification.getDisplayText(),
                pushNotification.game,
                appIcon,
                smallIcon,
                contentIntent)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun buildChannelNotification(
            title: String,
            body: String,
            game: Game,
            appIcon: Drawable?,
            smallIcon: Int,
            contentIntent: PendingIntent): Notification {
        val activeChannels = notificationManager.notificationChannels.map { it.id }
        // The home team's channel wins when both teams have one. For example, home 3 and away 9
        // with only chn_9 active gives chn_9, and neither gives chn_general.
        val validChannel = when {
            activeChannels.contains(channelId(game.homeId)) -> channelId(game.homeId)
            activeChannels.contains(channelId(game.awayId)) -> channelId(game.awayId)
            else -> "chn_general"
        }

        val builder = Notification.Builder(SportsApp.instance, validChannel)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(body)
                .setSettingsText(SportsApp.instance.getString(R.string.notification_settings_text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
        // If the icon cannot be loaded or set, the app's own icon from applicationInfo becomes the
        // small icon, so the notification still builds.
        try {
            val largeIcon = loadLargeIcon(appIcon)
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
            builder.setSmallIcon(smallIcon)
        } catch (ex: Exception) {
            builder.setSmallIcon(SportsApp.instance.applicationInfo.icon)
            Log.e("GameAlarmManager", "notify set images", ex)
        }

        return builder.build()
    }

    private fun buildCompatNotification(
            title: String,
            body: String,
            appIcon: Drawable?,
            smallIcon: Int,
            contentIntent: PendingIntent): Notification {

        // Before Android O, where this path runs, the channel id is ignored, so priority,
        // vibration, sound and lights are set on the notification itself.
        val builder = NotificationCompat.Builder(SportsApp.instance, "chn_general").apply {
            setContentTitle(title)
            setContentText(body)
            setTicker(body)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setAutoCancel(true)
            setVibrate(vibrationPattern)
            setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)
            // Light on for 1000 ms, then off for 1000 ms.
            setLights(lightColor, 1000, 1000)
            setContentIntent(contentIntent)
        }

        try {
            loadLargeIcon(appIcon)?.let { builder.setLargeIcon(it) }
            builder.setSmallIcon(smallIcon)
        } catch (ex: Exception) {
            builder.setSmallIcon(SportsApp.instance.applicationInfo.icon)
            Log.e("GameAlarmManager", "notify set images", ex)
        }

        return builder.build()
    }

    private fun loadLargeIcon(largeIcon: Drawable?): Bitmap? {
        // Only the first drawable is converted; later calls return the cached bitmap, whatever
        // drawable they pass, until it is collected.
        if (bitmapCache?.get() == null) {
            // A BitmapDrawable's own bitmap is reused; any other drawable is converted by
            // Util.drawableToBitmap.
            bitmapCache = if (largeIcon is BitmapDrawable) {
                WeakReference(largeIcon.bitmap)
            } else {
                WeakReference(Util.drawableToBitmap(largeIcon!!))
            }
        }

        return bitmapCache?.get()
    }

    // Request and notification codes are derived from the game id scaled by 1000
    private fun toAlarmId(gameId: Int) = gameId * 1000
}
