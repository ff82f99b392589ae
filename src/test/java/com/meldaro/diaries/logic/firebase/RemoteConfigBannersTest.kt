/*
 * Drives the warning banner of MainActivity through its rate, consent and phone-maker cases. Each
 * test first seeds preferences and database rows, then calls launch, which builds a fresh activity
 * and lets the main looper run for a second. Next it reads the banner text and visibility, clicks
 * its views, and checks the preferences that were written or the activity that was started.
 * Seeding has to come before launch, because the first test shows that the banner is only picked
 * up by an activity set up after the state changed.
 */
package com.meldaro.diaries.logic.firebase

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.fragments.share.FeedbackFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.library.gdpr.GdprConsent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RemoteConfigBannersTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Four days before now: 4 * 24 * 3600 * 1000 = 345,600,000 ms back. This is more than the
     * three days the rate prompt waits for.
     */
    private val fourDaysAgo = Date(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
    /**
     * Reassigned on every launch, so banner, bannerText and click always read the newest activity.
     */
    private lateinit var main: MainActivity

    @Before
    fun passTutorial() {
        AppPreferences.setTutorialShown(app)
        // Runs AsyncTask work inline on the calling thread, so the next main-looper idle delivers
        // the results of the database loads.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Acquiring a client for this authority brings the provider up before any activity
        // launches. The !! fails the setup if no provider answers to it.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")!!.close()
    }

    /** Lets posted work and the banner's slide animations run out. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun launch() {
        // setup drives the activity through create, start, postCreate, resume and visible, so the
        // banner state is decided before get returns.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    /**
     * Five completed events, each stamped now. Together with a backdated rate date they meet the
     * rate prompt's conditions.
     */
    private fun completeFiveEvents() = repeat(5) {
        HelperFactory.helper.create(Event(text = "Done $it", status = EventStatus.Completed, completed = Date()), Event::class)
    }

    private fun banner() = main.findViewById<View>(R.id.notification_warning_layout)
    private fun bannerText() = main.findViewById<TextView>(R.id.notification_warning_text).text.toString()
    /**
     * Clicks and then idles, so the banner's next text or the started intent is in place before
     * the next assertion.
     */
    private fun click(id: Int) {
        main.findViewById<View>(id).performClick()
        idle()
    }

    // J28: three days and five completed events bring the rate banner; yes, yes opens the store page.
    @Test
    fun rateBannerYesOpensTheStorePage() {
        launch()
        // A first launch with nothing seeded shows no banner.
        assertEquals(View.GONE, banner().visibility)
        // Backdating the stored rate date is what lets the second launch show the prompt.
        AppPreferences.saveString(app, app.getString(R.string.key_rate_date), DateFormatter.formatDate(fourDaysAgo))
        completeFiveEvents()
        launch()
        assertEquals(View.VISIBLE, banner().visibility)
        assertEquals(app.getString(R.string.dialog_rate_notification), bannerText())
        // A click on the banner body moves from the rate notice to the like question.
        click(R.id.notification_warning_layout)
        assertEquals(app.getString(R.string.dialog_like_app_message), bannerText())
        // The right button answers yes; the second yes, on the rate question, starts the store
        // intent.
        click(R.id.notification_button_right)
        assertEquals(app.getString(R.string.dialog_rate_app_message), bannerText())
        click(R.id.notification_button_right)
        // nextStartedActivity removes the intent it returns, so it can be read only once.
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        // The handled flag stops the rate prompt from coming back on later launches.
        assertTrue(AppPreferences.isRateHandled(app))
    }

    // J28: no, then yes to feedback, opens the feedback screen on the menu tab.
    @Test
    fun rateBannerNoOffersFeedback() {
        AppPreferences.saveString(app, app.getString(R.string.key_rate_date), DateFormatter.formatDate(fourDaysAgo))
        completeFiveEvents()
        launch()
        click(R.id.notification_warning_layout)
        // The left button answers no, which turns the prompt into the feedback offer.
        click(R.id.notification_button_left)
        assertEquals(app.getString(R.string.dialog_feedback_message), bannerText())
        click(R.id.notification_button_right)
        // Accepting feedback swaps FeedbackFragment into the container of the same activity rather
        // than starting a new one.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is FeedbackFragment)
        assertTrue(AppPreferences.isRateHandled(app))
    }

    // J27, J32: the consent banner asks the consent question, whose answer is kept; Pro users never see it.
    @Test
    fun consentBannerAsksTheQuestionAndSkipsPro() {
        AppPreferences.setGdprDate(app, fourDaysAgo)
        completeFiveEvents()
        // Marking the rate prompt handled leaves the banner free for the consent question.
        AppPreferences.setRateHandled(app)
        launch()
        assertEquals(app.getString(R.string.gdpr_notification_text), bannerText())
        click(R.id.notification_warning_layout)
        // The positive button of the consent dialog stores personalized consent as allowed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(GdprConsent.isPersonalizedAllowed(app))

        // A later visit with the question answered shows nothing, nor does one of a Pro user.
        launch()
        assertEquals(View.GONE, banner().visibility)
        // Sets the user as Pro through the purchased key.
        AppPreferences.saveBoolean(app, app.getString(R.string.key_purchased), true)
        // Wipes the stored consent answer, so only the Pro flag is left to keep the banner hidden.
        app.getSharedPreferences("gdpr_consent", 0).edit().clear().commit()
        launch()
        assertEquals(View.GONE, banner().visibility)
    }

    // J27: a phone maker of the remote list gets the warning; its link opens the help page, hide ends it for good.
    @Test
    fun phoneMakerWarningLinksAndHides() {
        // ShadowBuild sets Build.MANUFACTURER for this test only; the banner text quotes this
        // name.
        ShadowBuild.setManufacturer("Xiaomi")
        // Marking the rate prompt handled keeps it from taking the banner instead of the warning.
        AppPreferences.setRateHandled(app)
        launch()
        // startsWith is used because more text follows the maker's name.
        assertTrue(bannerText().startsWith("${app.getString(R.string.notification_warning_device)}: Xiaomi"))
        click(R.id.notification_warning_layout)
        // The help page reaches the started activity as a string extra.
        val page = shadowOf(main).nextStartedActivity.getStringExtra("com.meldaro.diaries.web_link")
        assertEquals(app.getString(R.string.link_notifications_problem) + app.getString(R.string.app_name), page)
        // The close button asks for confirmation first; the dialog's negative button is the one
        // that records the warning as handled.
        click(R.id.notification_warning_close)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(AppPreferences.isNotificationWarningHandled(app))
        launch()
        // With the handled flag stored, a new launch keeps the banner hidden.
        assertEquals(View.GONE, banner().visibility)
    }
}
