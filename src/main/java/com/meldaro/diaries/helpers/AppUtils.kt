/*
 * Shared Android helpers for background tasks, adapter position lookups, runtime permission
 * checks, language choice, opening web pages, notification channels and their group summary,
 * vibration, and fragment argument bundles. Each method stands alone and keeps no state. Three
 * pairs work together: openLinkByResId resolves resources and passes them to openWebPage,
 * createNotificationChannels creates each channel through ensureChannel, and cancelNotification
 * calls cancelGroupSummaryIfAlone after removing a reminder's notification. The vibration methods
 * catch every exception and pass it to DebugLogger, so a vibrator failure never reaches the
 * caller.
 */
package com.meldaro.diaries.helpers

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.WebActivity
import java.io.Serializable

object AppUtils {
    /**
     * Returns the object itself, so callers can reach the helpers through an instance reference.
     */
    val instance get() = this

    /**
     * Uses the shared thread pool rather than AsyncTask's default serial executor, so tasks
     * started here can run at the same time as each other.
     */
    fun executeInBackground(task: AsyncTask<in Void, *, *>) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Linear scan over the adapter's items, returning the first position whose id matches. Returns
     * -1 when the adapter is not an ArrayAdapter or no item matches.
     */
    fun findSpinnerPositionByItemId(spinner: Spinner, itemId: Long): Int {
        val adapter = spinner.adapter
        if (adapter is ArrayAdapter<*>) {
            for (i in 0 until adapter.count) {
                if (adapter.getItemId(i) == itemId) {
                    return i
                }
            }
        }

        return -1
    }

    /**
     * Runtime permissions start at API 23. Below that, permissions are granted at install, so the
     * method returns true without checking.
     */
    fun hasPermission(activity: Activity, permission: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, permission)
        } else {
            true //in previous lollipop and before all permission granted
        }
    }

    /**
     * Any stored locale containing "ru" gives "ru", so "ru_RU" maps to "ru" and every other value,
     * such as "de_DE", maps to "en". The !! throws if no locale is stored.
     */
    fun getLanguageCode(context: Context): String {
        val locale = AppPreferences.getLocale(context)
        return when {
            locale!!.contains("ru") -> "ru"
            else -> "en"
        }
    }

    /**
     * These extra keys must match the ones WebActivity reads.
     */
    fun openWebPage(context: Context, webLink: String, title: String) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("com.meldaro.diaries.web_link", webLink)
        intent.putExtra("com.meldaro.diaries.title", title)
        context.startActivity(intent)
    }

    fun openLinkByResId(context: Context, linkResId: Int, titleResId: Int) {
        openWebPage(context, context.getString(linkResId), context.getString(titleResId))
    }

    private fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun isNougatOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Notification channels exist only from API 26, so older devices skip this block. Each channel
     * id and title comes from string resources, and ensureChannel runs once per channel. Repeated
     * calls create no duplicates and refresh titles after a language change.
     */
    fun createNotificationChannels(context: Context) {
        if (isOreoOrLater()) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val summaryChannelId = context.getString(R.string.channel_summary)
            val summaryChannelTitle = context.getString(R.string.notification_channel_summary)
            ensureChannel(notificationManager, summaryChannelId, summaryChannelTitle)

            val reminderChannelId = context.getString(R.string.channel_reminder)
            val reminderChannelTitle = context.getString(R.string.notification_channel_reminder)
            ensureChannel(notificationManager, reminderChannelId, reminderChannelTitle)

            val pushChannelId = context.getString(R.string.channel_push)
            val pushChannelTitle = context.getString(R.string.notification_channel_push)
            ensureChannel(notificationManager, pushChannelId, pushChannelTitle)
        }
    }

    /**
     * Creates a missing channel with default importance. If the channel exists but has a different
     * name, it renames the channel and submits it again, because createNotificationChannel on an
     * existing id updates the name. Otherwise it does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun ensureChannel(notificationManager: NotificationManager, channelId: String, channelTitle: String) {
        val notificationChannel = notificationManager.getNotificationChannel(channelId)

        if (notificationChannel == null) {
            val groupNotificationChannel = NotificationChannel(
                channelId, channelTitle,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(groupNotificationChannel)
        } else if (channelTitle != notificationChannel.name) { //update title if differ
            notificationChannel.name = channelTitle
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Counts the active notifications in the "group_diaries_notification" group and cancels
     * notification id 0 when one or none remain. For example, a count of 1 cancels it and a count
     * of 2 keeps it. Reading activeNotifications requires API 23, and the counting only runs from
     * API 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun cancelGroupSummaryIfAlone(notificationManager: NotificationManager) {
        if (isNougatOrLater()) {
            val activeNotifications = notificationManager.activeNotifications

            var count = 0
            for (item in activeNotifications) {
                val notification = item.notification
                if ("group_diaries_notification" == notification.group) {
                    ++count
                }
            }

            if (count <= 1) {
                notificationManager.cancel(0)
            }
        }
    }

    /**
     * Removes the reminder's notification first, so the group count that follows no longer
     * includes it.
     */
    fun cancelNotification(context: Context, reminderId: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.cancel(reminderId)
        cancelGroupSummaryIfAlone(notificationManager)
    }

    /**
     * Vibrates once for 60 ms, only on devices that have a vibrator.
     */
    fun vibrateBriefly(appContext: Context) {
        try {
            val v = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (v.hasVibrator()) {
                v.vibrate(60)
            }
        } catch (ex: Exception) {
            DebugLogger.logError(ex, "Error in fast vibrate")
        }
    }

    /**
     * The pattern is 0 ms wait, 500 ms on and 1000 ms off. Repeat index 0 loops it until
     * cancelVibration is called.
     */
    fun vibratePattern(appContext: Context) {
        try {
            val v = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (v.hasVibrator()) {
                v.vibrate(longArrayOf(0, 500, 1000), 0)
            }
        } catch (ex: Exception) {
            DebugLogger.logError(ex, "Error in indefinite vibrate")
        }
    }

    fun cancelVibration(appContext: Context) {
        try {
            val v = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (v.hasVibrator()) {
                v.cancel()
            }
        } catch (ex: Exception) {
            DebugLogger.logError(ex, "Error cancelling vibrate")
        }
    }

    /**
     * Same linear id search as for spinners, but for a RecyclerView adapter. Returns -1 when no
     * item matches.
     */
    fun findPositionByItemId(adapter: RecyclerView.Adapter<*>, itemId: Long): Int {
        for (i in 0 until adapter.itemCount) {
            if (adapter.getItemId(i) == itemId) {
                return i
            }
        }

        return -1
    }

    /**
     * Int and String are checked before Serializable because both are Serializable, and otherwise
     * they would be stored through putSerializable. Any other type throws
     * IllegalArgumentException.
     */
    fun createArgsBundle(key: String, value: Any): Bundle {
        val result = Bundle()

        if (value is Int) {
            result.putInt(key, value)
        } else if (value is String) {
            result.putString(key, value)
        } else if (value is Serializable) {
            result.putSerializable(key, value)
        } else {
            throw IllegalArgumentException("Value of type ${value::class.java.name} is not supported for args yet. Change code and add it")
        }

        return result
    }
}
