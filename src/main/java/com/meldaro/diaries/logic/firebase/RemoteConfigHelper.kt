/*
 * Decides when the shared notification banner in MainActivity appears, and what it shows, using
 * Firebase Remote Config values and saved preferences. The object applies config settings and
 * defaults, and starts a first fetch, when it is first used. Later calls read from that same
 * config instance. The public methods each fill and slide in the one banner layout for a different
 * purpose: a GDPR consent prompt, a warning for listed devices, a rate prompt, and a news version
 * check. Each returns early while the banner is visible, so the first caller to show it keeps it
 * until it slides out.
 */
package com.meldaro.diaries.logic.firebase

import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.meldaro.diaries.R.id
import com.meldaro.diaries.config.FeatureFlags
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.fragments.share.FeedbackFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.library.gdpr.GdprConsent
import com.meldaro.library.utils.NetworkUtils
import java.util.Calendar

/**
 * As a Kotlin object its init block runs on first access to any member, so settings, defaults and
 * the first fetch start from whichever method the activity calls first.
 */
object RemoteConfigHelper {
    /**
     * The single Remote Config instance that every getter and fetch in this object uses, so values
     * activated by one call are seen by all the others.
     */
    private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(FeatureFlags.isEnabled())
                .build()
        firebaseRemoteConfig.setConfigSettings(configSettings)
        // Until fetched values are activated, getters return these XML defaults (or values
        // activated earlier). The fetch below is not chained to this call.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config)
        // The fetched values are applied only through the listener. A failed fetch is not retried
        // here and leaves the current values in place.
        firebaseRemoteConfig.fetch().addOnCompleteListener(FetchCompleteListener)
    }

    /**
     * A stateless listener shared by the init fetch. It activates the fetched values on success
     * and ignores the result of activate().
     */
    private object FetchCompleteListener : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                firebaseRemoteConfig.activate()
            }
        }
    }

    /**
     * This calls slideOut, which hides the shared banner. The runnable is passed
     * to ViewUtils.slideOut, so it runs when that animation completes.
     */
    private fun hideWarningLayout(activity: Activity, runnable: () -> Unit = {}) {
        val warningBar = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
        ViewUtils.slideOut(warningBar, runnable)
    }

    /**
     * The page address is the link string with the app name appended. It opens under the
     * notifications settings title through AppUtils.openWebPage.
     */
    private fun openNotificationSettings(activity: MainActivity) {
        var pageAddress = activity.getString(R.string.link_notifications_problem)
        pageAddress += activity.getString(R.string.app_name)
        val title = activity.getString(R.string.settings_group_notifications)
        AppUtils.openWebPage(activity, pageAddress, title)
    }

    /**
     * The positive button of the device warning dialog. It opens the help page but neither hides
     * the banner nor marks the warning handled, so the banner stays up.
     */
    private class DialogSettingsListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            openNotificationSettings(activity)
        }
    }

    /**
     * Marks the warning handled before sliding the banner out, so later calls to
     * showChinaPhoneWarning return at their first check.
     */
    private class DialogHideListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            AppPreferences.setNotificationWarningHandled(activity)
            hideWarningLayout(activity)
        }
    }

    /**
     * Shown from the close icon of the device warning instead of hiding the banner straight away.
     * Only the hide button stops the warning for good.
     */
    private fun showNotificationWarningDialog(activity: MainActivity) {
        val builder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
        builder.setTitle(R.string.notification_warning_dialog_title)
        builder.setMessage(R.string.notification_warning_dialog)
        builder.setPositiveButton(R.string.permission_button_details, DialogSettingsListener(activity))
        builder.setNegativeButton(R.string.dialog_button_hide, DialogHideListener(activity))
        builder.show()
    }

    /**
     * The consent check runs only after the slide-out animation ends. The GDPR date is saved at
     * once, so the day count used by showGdprBanner starts again from this tap.
     */
    private class GdprBannerClickListener(private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            hideWarningLayout(activity) { GdprConsent.checkConsent(activity, true, GdprConsent.showScreenNotificationKey, null) }
            val calendar = Calendar.getInstance()
            val date = calendar.time
            AppPreferences.setGdprDate(activity, date)
        }
    }

    /**
     * Needs a saved GDPR date. The first call with no date only stores today, so the banner can
     * appear on a later call at the earliest. Example: with gdpr_remote_config_days = 7 and
     * gdpr_remote_config_events = 3, a date saved 8 days ago and 4 events completed since then
     * pass both tests and the banner slides in.
     */
    fun showGdprBanner(activity: MainActivity) {
        if (AppPreferences.isPurchased(activity) || GdprConsent.isPersonalizedAllowed(activity)) {
            return
        }
        // The remote flag switches the whole prompt off. It is read after the purchase and consent
        // checks, so buyers and users who already allowed personalization never reach it.
        val enabled = firebaseRemoteConfig.getBoolean("gdpr_remote_config_rate_enabled")
        if (!enabled) {
            return
        }
        val layout = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
        if (layout.visibility == View.VISIBLE) return
        val date = AppPreferences.getGdprDate(activity)
        if (date == null) {
            val calendar = Calendar.getInstance()
            val currentDate = calendar.time
            AppPreferences.setGdprDate(activity, currentDate)
            return
        }
        // Both thresholds come from Remote Config, unlike the rate banner, whose limits are fixed
        // in code.
        val daysCheck = firebaseRemoteConfig.getLong("gdpr_remote_config_days")
        val eventsCheck = firebaseRemoteConfig.getLong("gdpr_remote_config_events")
        val cal1 = Calendar.getInstance()
        cal1.time = date
        val cal2 = Calendar.getInstance()
        val days = DateFormatter.daysBetween(cal1, cal2)
        val daysGood = days >= daysCheck
        // Completed events are only counted once enough days have passed
        if (daysGood && HelperFactory.getHelper().getNumberOfCompletedEventsSince(date) >= eventsCheck) {
            // Skips all view work while the activity is closing; the thresholds have already been
            // checked at this point.
            if (!activity.isFinishing) {
                activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
                        .setBackgroundColor(ContextCompat.getColor(activity, R.color.notification_green_background))
                val text = activity.findViewById<TextView>(id.notification_warning_text)
                text.text = activity.getString(R.string.gdpr_notification_text)
                val imageView = activity.findViewById<ImageView>(id.notification_warning_icon)
                imageView.setImageResource(R.drawable.icon_gdpr)
                val warningBar = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
                warningBar.setOnClickListener(GdprBannerClickListener(activity))
                val close = activity.findViewById<ImageView>(id.notification_warning_close)
                // The close icon is hidden here, so tapping the banner, which also runs the
                // consent check, is the only way this code lets the user dismiss it.
                close.visibility = View.GONE
                val warning = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
                ViewUtils.slideIn(warning)
            }
        }
    }

    /**
     * Runs only when the fetch and its activation succeed. A failed fetch leaves the news state
     * unchanged.
     */
    private class NewsVersionListener(private val remoteConfig: FirebaseRemoteConfig, private val activity: MainActivity) : OnSuccessListener<Boolean> {
        /**
         * The remote number is stored before the zero test, so preferences keep the latest fetched
         * value. A value of 0.0, which getDouble also returns when the key has no value, means no
         * news. This listener only ever sets news available to true and never clears it.
         */
        override fun onSuccess(activated: Boolean?) {
            val remoteNewsVersion = remoteConfig.getDouble("news_version")
            AppPreferences.setNewsRemote(activity, remoteNewsVersion)
            if (remoteNewsVersion == 0.0) return
            val isNewsChanged = AppPreferences.hasNewsChanged(activity)
            if (isNewsChanged) {
                activity.setNewsAvailable(true)
            }
        }
    }

    fun checkNewsVersion(activity: MainActivity) {
        val layout = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
        if (layout.visibility == View.VISIBLE) return
        val remoteConfig = firebaseRemoteConfig
        // Unlike the init fetch, activation is chained to the fetch here, so the listener reads
        // the value that was just fetched. If the fetch or the activation fails, the listener does
        // not run.
        remoteConfig.fetch().onSuccessTask { remoteConfig.activate() }.addOnSuccessListener(NewsVersionListener(remoteConfig, activity))
    }

    /**
     * Reads china_phones as a comma-separated list. Example: with "xiaomi,huawei" and manufacturer
     * "Xiaomi", the lowercased "xiaomi" contains the entry "xiaomi", so the banner is filled and
     * slides in. Once the warning is handled, the method returns before any of this.
     */
    fun showChinaPhoneWarning(activity: MainActivity) {
        val isHandled = AppPreferences.isNotificationWarningHandled(activity)
        if (isHandled) return
        val layout = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
        if (layout.visibility == View.VISIBLE) return
        // The Build fields are typed nullable here so that the ?.let checks below treat a missing
        // value as no match.
        val brand: String? = Build.MANUFACTURER
        val model: String? = Build.MODEL
        val phonesString = firebaseRemoteConfig.getString("china_phones")
        val phones = phonesString.split(",").filter { it.isNotBlank() }
        // Warn when the manufacturer or the model matches an entry of the remote list
        for (phone in phones) {
            // Each entry is matched against the lowercased manufacturer and model, but the entry
            // itself is not lowercased or trimmed, so an entry with capitals or a space after a
            // comma never matches. Blank entries (blank config, or a trailing comma) are left out.
            val isBrand = brand?.let { it.toLowerCase().contains(phone) || it.toLowerCase() == phone } ?: false
            val isModel = model?.let { it.toLowerCase().contains(phone) || it.toLowerCase() == phone } ?: false
            if (isBrand || isModel) {
                val deviceText = activity.getString(R.string.notification_warning_device)
                val issueText = activity.getString(R.string.notification_warning)
                // The text reads "<device label>: <manufacturer>" followed by the issue text on a
                // new line. If the manufacturer is null, the matched list entry is shown in its
                // place.
                val string = String.format("%s: %s\n%s", deviceText, brand ?: phone, issueText)
                if (!activity.isFinishing) {
                    val text = activity.findViewById<TextView>(id.notification_warning_text)
                    text.text = string
                    val imageView = activity.findViewById<ImageView>(id.notification_warning_icon)
                    imageView.setImageResource(R.drawable.icon_notification_warning)
                    val warningBar = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
                    // Tapping the banner opens the help page. The close icon opens the dialog,
                    // which decides whether the warning is marked handled.
                    warningBar.setOnClickListener(WarningBannerClickListener(brand, model, activity))
                    val close = activity.findViewById<ImageView>(id.notification_warning_close)
                    close.setOnClickListener(WarningBannerCloseListener(brand, model, activity))
                    val warning = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
                    ViewUtils.slideIn(warning)
                }
            }
        }
    }

    private class WarningBannerClickListener(brand: String?, model: String?, private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            openNotificationSettings(activity)
        }
    }

    private class WarningBannerCloseListener(brand: String?, model: String?, private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            showNotificationWarningDialog(activity)
        }
    }

    /**
     * Hides the banner and then deletes the saved rate date without marking the rate handled. The
     * next showRateBanner finds no date, stores today and waits the full three days again.
     */
    private class RateBannerCloseListener(private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            hideWarningLayout(activity) {
                AppPreferences.removePref(activity, activity.getString(R.string.key_rate_date))
            }
        }
    }

    /**
     * Turns the banner into a two-step question flow in place: "like the app?" with No/Yes, then a
     * feedback or rate question. Every final button marks the rate as handled before it hides the
     * banner, so showRateBanner never shows it again.
     */
    private class RateBannerClickListener(private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Clears the banner's own click listener so a second tap cannot restart the flow while
            // the buttons are in use.
            v.setOnClickListener(null)
            val text = activity.findViewById<TextView>(id.notification_warning_text)
            text.text = activity.getString(R.string.dialog_like_app_message)
            val buttonLeft = activity.findViewById<TextView>(id.notification_button_left)
            buttonLeft.text = activity.getString(R.string.dialog_button_no)
            buttonLeft.visibility = View.VISIBLE
            val left = activity.findViewById<TextView>(id.notification_button_left)
            // No path: asks for feedback and rebinds both buttons. The old listeners are replaced,
            // not added to.
            left.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val text = activity.findViewById<TextView>(id.notification_warning_text)
                    text.text = activity.getString(R.string.dialog_feedback_message)
                    val left = activity.findViewById<TextView>(id.notification_button_left)
                    // Declining feedback still counts as handled, so the prompt never comes back.
                    left.setOnClickListener {
                        AppPreferences.setRateHandled(activity)
                        hideWarningLayout(activity)
                    }
                    val right = activity.findViewById<TextView>(id.notification_button_right)
                    right.setOnClickListener {
                        AppPreferences.setRateHandled(activity)
                        hideWarningLayout(activity) {
                            val navigation = activity.findViewById<BottomNavigationViewEx>(id.navigation)
                            // After the slide-out, selects tab index 4 in the bottom navigation
                            // and then shows the feedback screen, so the selected tab matches the
                            // fragment.
                            navigation.setCurrentItem(4)
                            activity.showFragment(FeedbackFragment(), false)
                        }
                    }
                }
            })
            val buttonRight = activity.findViewById<TextView>(id.notification_button_right)
            buttonRight.text = activity.getString(R.string.dialog_button_yes)
            buttonRight.visibility = View.VISIBLE
            val right = activity.findViewById<TextView>(id.notification_button_right)
            // Yes path: asks for a rating and rebinds both buttons in the same way.
            right.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val text = activity.findViewById<TextView>(id.notification_warning_text)
                    text.text = activity.getString(R.string.dialog_rate_app_message)
                    val left = activity.findViewById<TextView>(id.notification_button_left)
                    left.setOnClickListener {
                        AppPreferences.setRateHandled(activity)
                        hideWarningLayout(activity)
                    }
                    val right = activity.findViewById<TextView>(id.notification_button_right)
                    // The right button is restyled as the main action before it is rebound to the
                    // store page.
                    right.setBackgroundResource(R.drawable.background_white_fill)
                    val textColor = ContextCompat.getColor(activity, R.color.colorAccent)
                    right.setTextColor(textColor)
                    right.setOnClickListener {
                        AppPreferences.setRateHandled(activity)
                        // The store page opens only once the banner has finished sliding out.
                        hideWarningLayout(activity) { NetworkUtils.openStorePage(activity) }
                    }
                }
            })
        }
    }

    /**
     * The checks run from cheapest to most specific: handled flag, network, banner visibility,
     * then activity state. The first call only stores today's date as a string. Example: a date
     * saved 4 days ago and 6 completed events pass the fixed limits of 3 and 5. The event count
     * here is the all-time total, not the count since the saved date.
     */
    fun showRateBanner(activity: MainActivity) {
        val isRateHandled = AppPreferences.isRateHandled(activity)
        if (isRateHandled) return
        if (!NetworkUtils.isNetworkAvailable(activity)) return
        val layout = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
        if (layout.visibility == View.VISIBLE) return
        if (activity.isFinishing) return
        val bar = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
        if (bar.visibility == View.VISIBLE) return
        val dateString = activity.getString(R.string.key_rate_date)
        val dateStringValue = AppPreferences.getStringValue(activity, dateString, null)
        val date = DateFormatter.parseDate(dateStringValue)
        // When no saved date parses, this is treated as the first visit: today is stored and the
        // method returns without showing anything.
        if (date == null) {
            val calendar = Calendar.getInstance()
            val currentDate = calendar.time
            AppPreferences.saveString(activity, dateString, DateFormatter.formatDate(currentDate))
            return
        }
        val cal1 = DateFormatter.toCalendar(date)
        val cal2 = Calendar.getInstance()
        val days = DateFormatter.daysBetween(cal1, cal2)
        val eventsCount = HelperFactory.getHelper().numberOfCompletedEvents
        val daysGood = days >= 3
        val eventsGood = eventsCount >= 5
        if (daysGood && eventsGood) {
            activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
                    .setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent))
            val text = activity.findViewById<TextView>(id.notification_warning_text)
            text.text = activity.getString(R.string.dialog_rate_notification)
            val imageView = activity.findViewById<ImageView>(id.notification_warning_icon)
            imageView.setImageResource(R.drawable.icon_thumb_up)
            val close = activity.findViewById<ImageView>(id.notification_warning_close)
            close.setOnClickListener(RateBannerCloseListener(activity))
            val warningBar = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
            warningBar.setOnClickListener(RateBannerClickListener(activity))
            val warning = activity.findViewById<ConstraintLayout>(id.notification_warning_layout)
            ViewUtils.slideIn(warning)
        }
    }

    /**
     * Read on every access, so it reflects whichever values are active at that moment.
     */
    val nativeAdHistoryEvents: Long
        get() = firebaseRemoteConfig.getLong("android_native_ad_history_events")

    fun getRemoteString(key: String): String {
        return firebaseRemoteConfig.getString(key)
    }

    /**
     * Read from the shared config on every access, like the other getters.
     */
    val isGdprLongTextEnabled: Boolean
        get() = firebaseRemoteConfig.getBoolean("gdpr_remote_config_long_text")
}
