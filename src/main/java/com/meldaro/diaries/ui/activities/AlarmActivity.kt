/*
 * Shows a full-screen alarm for one or more events whose ids arrive as a comma-separated intent
 * extra, plays a looping alarm sound, vibrates, and lets the user defer, complete or dismiss them
 * through AlarmControlView. setupViews registers the control listener, loads the events and their
 * distinct profiles through readEventIds, renders them with updateView, then starts sound,
 * vibration and an auto-finish message on messageHandler. Every outcome goes through
 * showResultView, which silences the alarm, drops the pending auto-finish, lays a coloured result
 * layout over container and animates it in. The activity then finishes unless the completed layout
 * with upcoming events is shown. The events list and profiles map are filled by readEventIds and
 * read by all later steps.
 */
package com.meldaro.diaries.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.appodeal.ads.native_ad.views.NativeAdViewContentStream
import com.appodeal.ads.native_ad.views.NativeAdViewNewsFeed
import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener
import com.azoft.carousellayoutmanager.CenterScrollListener
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.adapters.HistoryAdapter
import com.meldaro.diaries.adapters.ProfileSortAdapter
import com.meldaro.diaries.ads.AdManager
import com.meldaro.diaries.components.layoutmanagers.FixedSpeedCarouselLayoutManager
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.listeners.selection.AnimationListenerAdapter
import com.meldaro.diaries.logic.startup.StartupReceiver
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.views.alarm.AlarmControlView
import com.meldaro.diaries.ui.views.alarm.DropTargetImageView

import kotlinx.android.synthetic.main.activity_alarm.*

import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap

class AlarmActivity : BaseActivity() {
    /**
     * Events loaded from intents, in the order of the id list. readEventIds only appends, so a
     * second intent through onNewIntent adds to the events already shown.
     */
    private val events = ArrayList<Event>()
    /**
     * Profiles of the loaded events keyed by profile id, in first-seen order and without
     * duplicates; they feed the profile carousel.
     */
    private val profiles = LinkedHashMap<Long, Profile>()
    /**
     * Looping alarm player. It is null before playSound, after releaseSound, and after playSound
     * failed past the data-source step.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set by the first onStop or by a SET_STOPPED message. onStop releases the sound only once
     * this is already true.
     */
    private var wasStopped: Boolean = false

    /**
     * Created with the activity on the main thread, so messages run there. FINISH_DELAY closes the
     * screen when nobody reacted in time.
     */
    private val messageHandler = object : Handler() {

        override fun dispatchMessage(msg: Message) {
            if (msg.what == FINISH_DELAY) {
                finish()
            } else if (msg.what == SET_STOPPED) {
                wasStopped = true
            }
            // Passing the message on keeps the normal callback and handleMessage processing.
            super.dispatchMessage(msg)
        }
    }


    override fun getLayoutId(): Int
        =  R.layout.activity_alarm

    override fun onCreate(savedInstanceState: Bundle?) {
        // Flags go on before super.onCreate runs, so the window wakes the screen, shows over the
        // lock screen and stays on from the start.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        super.onCreate(savedInstanceState)
    }

    override fun setupViews() {
        supportActionBar?.hide()

        // A native ad is cached early so it is ready when a result layout with an ad slot appears.
        AdManager.initialize(this)
        AdManager.cacheNative(this)

        alarm_control_view!!.setActionListener(object : AlarmControlView.ActionListener {

            // Moves each event later by the deferral length from preferences and saves it. It then
            // removes the event's notification, whose id is the event id cut to Int.
            override fun onDefer() {
                val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val deferMinutes = AppPreferences.getDeferLength(this@AlarmActivity)
                for (event in events) {
                    event.deferByMinutes(deferMinutes)
                    HelperFactory.getHelper().updateEvent(this@AlarmActivity, event)
                    nm.cancel(event.id!!.toInt())
                }
                // Called once after every event notification has been cancelled, not once per
                // event.
                AppUtils.cancelGroupSummaryIfAlone(nm)

                // The text is the deferred label, a line break, then the deferral length (for
                // example 15 minutes) formatted by DateFormatter.
                val message = getString(R.string.alarm_result_deferred) + "\n" + DateFormatter.formatDuration(deferMinutes, this@AlarmActivity)
                showResultView(alarm_control_view.findViewById<DropTargetImageView>(R.id.alarm_action_defer),
                        message, R.color.alarm_action_defer, false)
            }

            // With several events, completing opens a per-event details list instead of a result.
            // The sound stops and the auto-finish is dropped, so the screen waits for a choice. A
            // single event is completed at once: broadcasts and notification removal come before
            // the result view.
            override fun onComplete() {
                if (events.size > 1) {
                    val detailsView = View.inflate(this@AlarmActivity, R.layout.layout_alarm_details, null)
                    setupDetailsRecycler(detailsView)
                    detailsView.findViewById<NativeAdViewNewsFeed>(R.id.native_ad_view_news_feed).setBackgroundColor(
                            ContextCompat.getColor(this@AlarmActivity, R.color.native_ad_background))
                    detailsView.findViewById<NativeAdViewNewsFeed>(R.id.native_ad_view_news_feed).setCallToActionColor(
                            ContextCompat.getColor(this@AlarmActivity, R.color.text_dark))
                    AdManager.cacheNative(this@AlarmActivity)
                    AdManager.showNative(detailsView.findViewById<NativeAdViewNewsFeed>(R.id.native_ad_view_news_feed), "native_alarm_multi")
                    container!!.addView(detailsView)
                    releaseSound()
                    messageHandler.removeMessages(FINISH_DELAY)
                } else {
                    cancelNotifications()
                    onResultTapped(alarm_control_view.findViewById<DropTargetImageView>(R.id.alarm_action_complete))
                }
            }

            // Dismissing changes no event. It only shows the dismissed result, whose animation end
            // finishes the activity.
            override fun onDismiss() {
                showResultView(alarm_control_view.findViewById<DropTargetImageView>(R.id.alarm_action_dismiss), getString(R.string.alarm_result_dismissed), R.color.alarm_action_dismiss, false)
            }
        })

        // Load the events passed with the intent, or close the screen if there are none
        if (readEventIds(intent))
            updateView()
        else
            finish()

        // Posted even when finish was already called above. FINISH_DELAY_VALUE is 180000 ms; any
        // action through showResultView removes this message first.
        messageHandler.sendEmptyMessageDelayed(FINISH_DELAY, FINISH_DELAY_VALUE.toLong())

        // Getting a sound
        val soundKey = getString(R.string.prefs_key_sound)
        // A null value passes the check below, and playSound then falls back to the device default
        // tone.
        val soundPath = AppPreferences.getString(this, soundKey, null)
        if (soundPath != "") {
            playSound(soundPath)
        }
        val vibrateKey = getString(R.string.prefs_key_vibrate)
        // Vibration is on unless the preference was saved as false.
        val vibra = AppPreferences.getBoolean(this, vibrateKey, true)
        if (vibra) {
            AppUtils.vibratePattern(this)
        }
        // Test mode turns off the circle and pill animations, as the no_animation extra does in
        // readEventIds.
        if (AppPreferences.isTesting(this)) {
            alarm_control_view!!.hideCircle()
            alarm_control_view!!.stopPillAnimation()
        }
    }

    /**
     * For each event, sends an explicit ACTION_COMPLETE broadcast to StartupReceiver with the
     * event id, so the completion is handled there. It then removes that event's notification.
     */
    private fun cancelNotifications() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (entity in events) {
            val dismissIntent = Intent("com.meldaro.diaries.habitstracker.ACTION_COMPLETE")
            dismissIntent.setClass(this, StartupReceiver::class.java)
            dismissIntent.putExtra("com.meldaro.diaries.event_id", entity.id)
            sendBroadcast(dismissIntent)

            nm.cancel(entity.id!!.toInt())
        }
        AppUtils.cancelGroupSummaryIfAlone(nm)
    }

    /**
     * Either volume key silences the sound and vibration and consumes the key, so the volume level
     * is left unchanged. Other keys keep default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Mute the sound
            releaseSound()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * An alarm arriving while this screen is open adds its events and rebuilds the carousel and
     * texts. An intent without ids leaves the screen unchanged.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (readEventIds(intent))
            updateView()
    }

    /**
     * The first stop after creation leaves the alarm sounding. A later stop, or one after
     * SET_STOPPED, releases player and vibration.
     */
    override fun onStop() {
        super.onStop()

        if (!wasStopped) {
            wasStopped = true
        } else {
            releaseSound()
        }
    }

    /**
     * A user-initiated leave, such as pressing Home, ends the alarm screen; onDestroy then stops
     * vibration and the player.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        finish()
    }

    /**
     * Runs whether or not an action was taken. It frees vibration, player and ads, and removes
     * both handler messages so none reaches a destroyed activity.
     */
    override fun onDestroy() {
        AppUtils.cancelVibration(this)

        mediaPlayer?.release()

        AdManager.destroy()

        messageHandler.removeMessages(FINISH_DELAY)
        messageHandler.removeMessages(SET_STOPPED)

        super.onDestroy()
    }

    /**
     * A given path that cannot be loaded clears the sound preference and resets its shown name to
     * the default, then returns without sound. Without a path, the default alarm tone is used, or
     * the default ringtone when no alarm tone is set. If loading that fails, the system default
     * alarm URI is used. Any later failure releases the player and sets it to null.
     */
    private fun playSound(alert: String?) {
        try {
            mediaPlayer = MediaPlayer()

            if (alert != null) {
                // Check if the selected ringtone exists
                try {
                    mediaPlayer!!.setDataSource(this, Uri.parse(alert))
                } catch (ex: Exception) {
                    DebugLogger.logError(ex)

                    AppPreferences.removePref(this, getString(R.string.prefs_key_sound))
                    AppPreferences.saveString(this, getString(R.string.prefs_key_sound_name),
                            getString(R.string.settings_sound_default))
                    return
                }

            } else {
                var defaultRingtoneUri: Uri? = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM)
                if (defaultRingtoneUri == null) {
                    defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
                }

                try {
                    mediaPlayer!!.setDataSource(this, defaultRingtoneUri)
                } catch (ex: IOException) {
                    DebugLogger.logError(ex)
                    mediaPlayer!!.setDataSource(this,
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                }

            }

            // The stream type must be set before prepare to take effect. Looping keeps the tone
            // going until releaseSound.
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_ALARM)
            mediaPlayer!!.isLooping = true
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
        } catch (ex: Exception) {
            DebugLogger.logError(ex)
            mediaPlayer?.release()
            mediaPlayer = null
        }

    }

    /**
     * Stops, resets and releases the player in that order. The field is set to null even when stop
     * throws for a player in the wrong state, so repeated calls do nothing. Vibration is cancelled
     * either way.
     */
    private fun releaseSound() {
        mediaPlayer?.let { mp ->
            try {
                mp.stop()
            } catch (ex: IllegalStateException) {
                DebugLogger.logError(ex)
            } finally {
                mp.reset()
                mp.release()
                mediaPlayer = null
            }
        }

        AppUtils.cancelVibration(this)
    }

    /**
     * Lists all loaded events through a HistoryAdapter whose data source is overridden to return
     * events, with status shown. Cancel all only shows the completed result. Take all first sends
     * completion broadcasts and clears notifications.
     */
    private fun setupDetailsRecycler(detailsView: View) {
        val recyclerView = detailsView.findViewById<RecyclerView>(R.id.alarm_recycler_view)
        recyclerView.adapter = object : HistoryAdapter(this@AlarmActivity, null) {
            override fun loadEvents(): List<Event> {
                return events
            }

            override val isStatusHidden: Boolean get() {
                return false
            }

            override fun hasMultipleProfiles(): Boolean {
                return true
            }
        }
        (recyclerView.adapter as HistoryAdapter).resetAndReload()

        detailsView.findViewById<LinearLayout>(R.id.alarm_button_cancel_all).setOnClickListener { onResultTapped(it) }
        detailsView.findViewById<LinearLayout>(R.id.alarm_button_take_all).setOnClickListener {
            cancelNotifications()
            onResultTapped(it)
        }
    }

    /**
     * Both branches show the completed text in the take colour. The show-upcoming preference, on
     * by default, only decides whether the layout with upcoming events and an ad is used.
     */
    private fun onResultTapped(view: View) {
        val showUpcomingKey = getString(R.string.prefs_key_show_upcoming)
        val showUpcoming = AppPreferences.getBoolean(this, showUpcomingKey, true)
        if (showUpcoming) {
            val message = getString(R.string.alarm_result_completed)
            showResultView(view, message, R.color.alarm_action_take, true)
        } else {
            val message = getString(R.string.alarm_result_completed)
            showResultView(view, message, R.color.alarm_action_take, false)
        }
    }

    /**
     * Silences the alarm and drops the auto-finish before adding the coloured layout on top of
     * container. With withUpcoming the screen stays open after the animation and is closed from
     * that layout's buttons. Otherwise the animation end finishes the activity.
     */
    private fun showResultView(view: View, message: String, color: Int, withUpcoming: Boolean) {
        releaseSound()
        messageHandler.removeMessages(FINISH_DELAY)

        val resultView = if (withUpcoming)
            View.inflate(this, R.layout.layout_alarm_taken, null)
        else
            View.inflate(this, R.layout.layout_alarm_result, null)
        resultView.setBackgroundColor(ContextCompat.getColor(this, color))
        if (withUpcoming) {
            fillResultView(resultView)
        }

        val resultText = resultView.findViewById<TextView>(R.id.alarm_result_text)
        resultText.text = message

        container!!.addView(resultView)
        if (withUpcoming) {
            showNativeAd(resultView)
        }

        val exitRunner = Runnable {
            if (!withUpcoming)
                finish()
        }
        // Circular reveal needs API 21; older devices fade the layout in instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealFrom(resultView, view, exitRunner)
        } else {
            fadeInAndRun(resultView, exitRunner)
        }
    }

    /**
     * Shows the first event's time. For several events the single-event text fields are hidden.
     * Upcoming events from active reminders are listed in white, and tapping one finishes this
     * screen and opens MainActivity.
     */
    private fun fillResultView(resultView: View) {
        val event = events[0]
        val timeText = resultView.findViewById<TextView>(R.id.alarm_result_time)
        timeText.text = DateFormatter.formatTime(this, event.schedule!!)
        if (events.size > 1) {
            resultView.findViewById<TextView>(R.id.alarm_result_medication).visibility = View.GONE
            resultView.findViewById<TextView>(R.id.alarm_result_text).visibility = View.GONE
        } else {
            val medText = resultView.findViewById<TextView>(R.id.alarm_result_medication)
            // This branch has exactly one event, so the join yields just its text.
            medText.text = TextUtils.join("\n", events.map{ it.text })
        }

        resultView.findViewById<LinearLayout>(R.id.alarm_button_cancel).setOnClickListener { view -> finish() }

        val upcomingEvents = ArrayList<Event>()
        upcomingEvents.addAll(loadUpcomingEvents())
        val upcomingMessage = resultView.findViewById<TextView>(R.id.alarm_result_upcoming_message)
        if (upcomingEvents.isEmpty()) {
            upcomingMessage.setText(R.string.alarm_result_upcoming_no)
        } else {
            upcomingMessage.setText(R.string.settings_notifications_hide_upcoming_title)
            val upcoming = resultView.findViewById<RecyclerView>(R.id.alarm_result_upcoming)
            val adapter = object : HistoryAdapter(this@AlarmActivity, null) {
                override fun loadEvents(): List<Event> {
                    return upcomingEvents
                }

                // Rows are turned white to stand out on the coloured background, and their
                // checkboxes are hidden, so rows act only as links.
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)

                    val v = holder.itemView
                    (v.findViewById<TextView>(R.id.item_main_header))?.setTextColor(Color.WHITE)
                    (v.findViewById<TextView>(R.id.event_text))?.setTextColor(Color.WHITE)
                    (v.findViewById<TextView>(R.id.event_time))?.setTextColor(Color.WHITE)
                    (v.findViewById<TextView>(R.id.event_category))?.setTextColor(Color.WHITE)
                    // buttonTintList is available from API 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        (v.findViewById<CheckBox>(R.id.event_checkbox))?.buttonTintList = ColorStateList.valueOf(Color.WHITE)
                    }
                    (v.findViewById<CheckBox>(R.id.event_checkbox))?.visibility = View.INVISIBLE

                    holder.itemView.setOnClickListener {
                        finish()
                        val intent = Intent(this@AlarmActivity, MainActivity::class.java)
                        startActivity(intent)
                    }
                }

                override fun isSortDescending(): Boolean {
                    return true
                }
            }
            upcoming.adapter = adapter
            adapter.resetAndReload()
        }
    }

    /**
     * Collects upcomingEvents(5, 5) from every active reminder into one list, sorted ascending by
     * schedule.
     */
    private fun loadUpcomingEvents(): List<Event> {
        val upcoming = ArrayList<Event>()
        val reminders = HelperFactory.getHelper().getActiveReminders()
        reminders.forEach { reminder ->
            val allUpcomingReminderEvents = reminder.upcomingEvents(5, 5)
            upcoming.addAll(allUpcomingReminderEvents)
        }
        upcoming.sortWith(EventScheduleComparator)
        return upcoming
    }

    /**
     * Fades in over 500 ms. AnimationEndRunner runs the follow-up 400 ms after the end, about 900
     * ms in all.
     */
    private fun fadeInAndRun(view: View, runnable: Runnable) {
        val alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation.interpolator = AccelerateInterpolator()
        alphaAnimation.duration = 500
        alphaAnimation.setAnimationListener(AnimationEndRunner(view, runnable))
        view.startAnimation(alphaAnimation)
    }

    /**
     * Example: a 100×100 button at (50, 700) over a 1080×1920 container grows from (100, 750) to
     * radius hypot(1080, 1920) ≈ 2203 px in 800 ms. The diagonal reaches every corner from any
     * start point inside the container.
     */
    private fun revealFrom(view: View, from: View, runnable: Runnable) {
        val coords = IntArray(2)
        from.getLocationOnScreen(coords)
        val animator = ViewAnimationUtils.createCircularReveal(view,
                coords[0] + from.width / 2, coords[1] + from.height / 2, 0f,
                Math.hypot(
                        container!!.width.toDouble(),
                        container!!.height.toDouble()
                ).toFloat()
        ).setDuration(800)
        // The follow-up also runs when the reveal is cancelled, so a cancelled animation does not
        // leave the screen open.
        animator.addListener(AnimatorEndRunner(runnable))
        animator.start()
    }

    private fun showNativeAd(resultView: View) {
        val nativeView = resultView.findViewById<NativeAdViewContentStream>(R.id.alarm_native_view)
        // Semi-transparent white lets the result colour show through.
        nativeView.setBackgroundColor(Color.parseColor("#BBFFFFFF"))
        nativeView.setCallToActionColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        AdManager.showNative(nativeView, "native_alarm")
    }

    /**
     * Rebuilds the profile carousel, then shows the first event's time. It then shows either the
     * event's title or the multiple-events label with the count, for example the label, a colon
     * and 3. With no events the screen closes.
     */
    private fun updateView() {
        setupProfilePager()

        if (!events.isEmpty()) {
            if (events.size == 1) {
                val event = events[0]
                val formattedTime = DateFormatter.formatTime(this, event.schedule!!)
                val medication = event.title
                alarm_time!!.text = formattedTime
                // The trim drops spaces and control characters at both ends.
                alarm_medicine!!.text = medication.trim { it <= ' ' }
                alarm_medicine!!.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            } else {
                val formattedTime = DateFormatter.formatTime(this, events[0].schedule!!)
                val medication = getString(R.string.general_multiple_events) + ": " + events.size
                alarm_time!!.text = formattedTime
                alarm_medicine!!.text = medication.trim { it <= ' ' }
                alarm_medicine!!.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                alarm_control_view!!.setMultipleIcons(true)
            }
        } else {
            finish()
        }
    }

    /**
     * Horizontal carousel with at most 5 visible profiles. Tapping a profile smooth-scrolls to its
     * index. CenterScrollListener handles scrolling toward the centre item.
     */
    private fun setupProfilePager() {
        val clm: CarouselLayoutManager = FixedSpeedCarouselLayoutManager(CarouselLayoutManager.HORIZONTAL)
        clm.setPostLayoutListener(CarouselZoomPostLayoutListener())
        clm.setMaxVisibleItems(5)

        alarm_profiles.layoutManager = clm
        val adapter = ProfileSortAdapter(this, R.layout.item_profile_pager, ArrayList<Profile>(profiles.values))
        alarm_profiles.adapter = adapter
        adapter.setProfileListener { profile ->
            alarm_profiles.smoothScrollToPosition(adapter.indexOf(profile))
        }
        alarm_profiles.setHasFixedSize(true)
        alarm_profiles.addOnScrollListener(CenterScrollListener())
    }

    /**
     * Returns true whenever the ids extra is non-empty, even if no id matches a stored event;
     * updateView then finishes on the empty list. Example: "12,15," gives ids 12 and 15, because
     * the trailing empty part is dropped. Text that is not a number makes parseLong throw.
     */
    private fun readEventIds(intent: Intent): Boolean {
        val extras = intent.extras
        if (extras != null) {
            if (extras.getBoolean("no_animation")) {
                alarm_control_view!!.hideCircle()
                alarm_control_view!!.stopPillAnimation()
            }

            val eventsIds = extras.getString("com.meldaro.diaries.events_ids_array", null)
            if (!eventsIds.isNullOrEmpty()) {
                DebugLogger.log("Alarm activity: $eventsIds")
                val eventsIdArray = eventsIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (string in eventsIdArray) {
                    HelperFactory.getHelper().get(Event::class, java.lang.Long.parseLong(string))?.let { e ->
                        events.add(e)
                        // A profile already in the map is kept, so each profile appears once in
                        // the carousel, across intents as well.
                        e.profile?.let { prof ->
                            if (!profiles.containsKey(prof.id)) {
                                profiles[prof.id!!] = prof
                            }
                        }
                    }
                }
                return true
            }
        }

        return false
    }

    /**
     * Runs the follow-up when the animation ends and also when it is cancelled.
     */
    private class AnimatorEndRunner(private val runnable: Runnable) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            runnable.run()
        }

        override fun onAnimationCancel(animation: Animator) {
            runnable.run()
        }
    }

    /**
     * Delays the follow-up 400 ms after the fade ends. It is posted through the view, so it runs
     * on the UI thread.
     */
    private class AnimationEndRunner(private val view: View, private val runnable: Runnable) : AnimationListenerAdapter() {

        override fun onAnimationEnd(animation: Animation) {
            view.postDelayed({ runnable.run() }, 400)
        }
    }

    /**
     * Orders events by schedule, earliest first. An event whose schedule is null makes the
     * comparison throw.
     */
    private object EventScheduleComparator : Comparator<Event> {
        override fun compare(a: Event, b: Event): Int {
            return a.schedule!!.compareTo(b.schedule)
        }
    }

    companion object {
        /**
         * What codes read by messageHandler; FINISH_DELAY_VALUE is 3 × 60 × 1000 = 180000.
         */
        private val FINISH_DELAY = 123
        private val FINISH_DELAY_VALUE = 3 * 60 * 1000 // 3 minutes in milliseconds
        private val SET_STOPPED = 124
    }
}
