package com.meldaro.diaries.logic.firebase

import android.app.PendingIntent
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.activities.MainActivity

class FBMessagingService : FirebaseMessagingService() {

    /**
     * Only messages that carry a notification payload produce a notification. Data-only messages
     * are ignored.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        if (message.notification != null) {
            val intent = Intent(this, MainActivity::class.java)
            // The request code is the current time cut to Int, so each push gets its own
            // PendingIntent. FLAG_CANCEL_CURRENT replaces any match.
            val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT)
            val manager = NotificationManagerCompat.from(this)

            val builder = NotificationCompat.Builder(this, getString(R.string.channel_push))
            builder.setContentTitle(getString(R.string.app_name))
            builder.setContentText(message.notification!!.body)
            builder.setDefaults(NotificationCompat.DEFAULT_ALL)
            builder.setSmallIcon(R.drawable.notification_icon)
            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(message.notification!!.body))
            builder.setContentIntent(pendingIntent)
            builder.setAutoCancel(true)

            // A fixed id means each new push replaces the previous one. It differs from the group
            // summary id 0.
            manager.notify(Int.MAX_VALUE - 1, builder.build())
        }
    }
}
