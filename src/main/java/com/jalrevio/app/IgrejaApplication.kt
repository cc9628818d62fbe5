/*
 * Sets up process-wide state when the app starts. Hilt generates its component from this class,
 * and then onCreate initialises the LocalDB and Prefs singletons and registers notification
 * channels. On Android 8.0 and later, createNotificationChannels registers two channel groups
 * first, then ten channels through the createChannel helper: nine placed in a group and one left
 * ungrouped. The channel ID strings are typed here as literals and must match those in
 * NotificationConstants, because a notification is tied to its channel by that ID string. On older
 * versions nothing is registered.
 */
package com.jalrevio.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.os.Build

import com.jalrevio.old.database.local.LocalDB
import com.jalrevio.old.utils.Prefs

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class IgrejaApplication : Application() {

    // Channel Groups
    private val GROUP_COMMON_ID = "group_1"
    /**
     * Each grouped channel points at one of these IDs through its group field, so both groups are
     * registered before any channel that names them.
     */
    private val GROUP_STREAMING_ID = "group_2"

    /**
     * Application.onCreate runs before any activity, service or receiver is created, so the setup
     * below is finished before those components start.
     */
    override fun onCreate() {
        // super.onCreate() must come first, because for a @HiltAndroidApp class this is where Hilt
        // injects the application.
        super.onCreate()

        // Passing this, the Application, gives both singletons a context that lives as long as the
        // process.
        LocalDB.init(this)
        Prefs.init(this)

        // Channel creation comes last, and it uses only the Application itself, not LocalDB or
        // Prefs.
        createNotificationChannels()
    }

    /**
     * Eight channels use IMPORTANCE_HIGH. Radio uses IMPORTANCE_LOW, which shows without sound,
     * and is the only channel in the streaming group. Other Notification uses IMPORTANCE_DEFAULT
     * and has no group.
     */
    private fun createNotificationChannels() {

        // Channels and groups exist only from API 26 (O). Below that, notifications have no
        // channel, so this whole block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val manager = getSystemService(NotificationManager::class.java)

            // Common Notification Group
            manager.createNotificationChannelGroup(
                NotificationChannelGroup(GROUP_COMMON_ID, "Common")
            )

            // Streaming Notification Group
            manager.createNotificationChannelGroup(
                NotificationChannelGroup(GROUP_STREAMING_ID, "Streaming")
            )

            // Worship Channel
            createChannel(
                manager = manager,
                channelId = "Guara_culto",
                channelName = "Worship",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is worship channel",
                group = GROUP_COMMON_ID
            )

            // Scheduled prayer Channel
            createChannel(
                manager = manager,
                channelId = "Guara_plano_de_oracao",
                channelName = "Scheduled prayer",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is scheduled prayer channel",
                group = GROUP_COMMON_ID
            )

            // Event Channel
            createChannel(
                manager = manager,
                channelId = "Guara_evento",
                channelName = "Event",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is event channel",
                group = GROUP_COMMON_ID
            )

            // EBD Channel
            createChannel(
                manager = manager,
                channelId = "Guara_ebd",
                channelName = "EBD",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is ebd channel",
                group = GROUP_COMMON_ID
            )

            // Devotional Channel
            createChannel(
                manager = manager,
                channelId = "Guara_devocional",
                channelName = "Devotional",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is devotional channel",
                group = GROUP_COMMON_ID
            )

            // News Channel
            createChannel(
                manager = manager,
                channelId = "Guara_noticia",
                channelName = "News",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is news channel",
                group = GROUP_COMMON_ID
            )

            // Prayer Channel
            createChannel(
                manager = manager,
                channelId = "Guara_oracao",
                channelName = "Prayer",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is prayer channel",
                group = GROUP_COMMON_ID
            )

            // Radio Channel
            createChannel(
                manager = manager,
                channelId = "Guara_radio",
                channelName = "Radio",
                importance = NotificationManager.IMPORTANCE_LOW,
                description = "This is radio channel",
                group = GROUP_STREAMING_ID
            )

            // Publication Channel
            createChannel(
                manager = manager,
                channelId = "Guara_publication",
                channelName = "Publication",
                importance = NotificationManager.IMPORTANCE_HIGH,
                description = "This is publication channel",
                group = GROUP_COMMON_ID
            )

            // Other Notifications
            createChannel(
                manager = manager,
                channelId = "Guara_notificacao",
                channelName = "Other Notification",
                importance = NotificationManager.IMPORTANCE_DEFAULT,
                description = "This is other notifications channel"
            )
        }
    }

    /**
     * group defaults to null so that a channel can stay outside any group, as the Other
     * Notification channel does.
     */
    private fun createChannel(
        manager: NotificationManager,
        channelId: String,
        channelName: String,
        importance: Int,
        description: String,
        group: String? = null
    ) {
        // Description and group are set before registration, because the manager takes the
        // channel's settings at the createNotificationChannel call.
        val channel = NotificationChannel(channelId, channelName, importance).apply {
            this.description = description
            this.group = group
        }

        // Running this on every launch is fine. Registering an existing channel ID only updates
        // its name and description and keeps the importance, which the user may have changed.
        manager.createNotificationChannel(channel)
    }
}
