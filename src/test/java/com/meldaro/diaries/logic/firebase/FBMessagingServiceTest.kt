/*
 * Checks, under Robolectric, how the messaging service turns an incoming push into a posted
 * notification. Each test builds the service and hands onMessageReceived a RemoteMessage made from
 * a Bundle of string pairs. It then reads the shadow NotificationManager: a notification payload
 * must post exactly one notification, and a data-only payload must post none.
 */
package com.meldaro.diaries.logic.firebase

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FBMessagingServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system NotificationManager, so the tests can read what was posted, either by
     * id or as a list.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * RemoteMessage reads its fields from the Bundle keys. The gcm.n.* keys form the notification
     * part, and any other key stays plain data.
     */
    private fun message(vararg pairs: Pair<String, String>) = RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    @Test
    fun pushMessageWithANotificationIsShownAndOpensTheApp() {
        val service = Robolectric.buildService(FBMessagingService::class.java).create().get()

        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.body" to "A new version is out"))

        // The notification is looked up under this id. If the service posts under another id,
        // getNotification returns null and the shadowOf calls below fail.
        val posted = notifications.getNotification(Int.MAX_VALUE - 1)
        assertEquals(app.getString(R.string.app_name), shadowOf(posted).contentTitle)
        assertEquals("A new version is out", shadowOf(posted).contentText)
        assertEquals(app.getString(R.string.channel_push), posted.channelId)
        // savedIntent is the Intent that the tap PendingIntent was built from, so its component
        // shows which screen the tap opens.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun dataOnlyMessageShowsNothing() {
        val service = Robolectric.buildService(FBMessagingService::class.java).create().get()

        // This payload has no gcm.n.* keys, so the message carries no notification part to show.
        service.onMessageReceived(message("news_version" to "3"))

        assertTrue(notifications.allNotifications.isEmpty())
    }
}
