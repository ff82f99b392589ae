/*
 * Robolectric tests that drive MainActivity's menu tab to its share, feedback, about and news
 * pages and check the intents each page starts. Most tests build the activity, select the menu
 * item on the bottom navigation, click an entry on the menu fragment, and idle the paused main
 * looper after each step so the queued work has run. The started activity is then taken from the
 * activity's shadow; share and mail intents arrive wrapped in a chooser and are unwrapped through
 * EXTRA_INTENT. Setup marks the tutorial as shown, empties FileProvider's static root cache and
 * runs AsyncTasks inline on the calling thread.
 */
package com.meldaro.diaries.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.fragments.share.FeedbackFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.WebActivity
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.util.ReflectionHelpers
import q.rorbin.badgeview.QBadgeView
import java.util.Calendar

/** J33 share, J34 feedback and J35 about and news: the menu tab's pages. */
@RunWith(RobolectricTestRunner::class)
class MenuPagesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned by openFromMenu or by the news test itself; screen and started read it, so it must
     * be set before either is called.
     */
    private lateinit var main: MainActivity

    @Before
    fun passTutorial() {
        // Runs before any activity is built, so MainActivity starts with the tutorial flag already
        // set.
        AppPreferences.setTutorialShown(app)
        // FileProvider keeps the roots it read in a static cache, but each test has its own data folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Each AsyncTask body runs synchronously on the thread that executes it, so its results
        // are in place before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Runs every task queued on the paused main looper; called after each click or tab switch.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The fragment now in the container; the !! makes a test fail at once if the container is
     * empty.
     */
    private fun screen() = main.supportFragmentManager.findFragmentById(R.id.container)!!

    /** Main screen, menu tab, then the menu's entry. */
    private fun openFromMenu(key: Int) {
        // setup() takes the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        (screen() as BasePreferenceFragment).findPreference(app.getString(key)).performClick()
        idle()
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call consumes one, and
     * checks its title extra; with nothing started the intent is null and the test fails.
     */
    private fun started(title: Int): Intent {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(app.getString(title), intent.getStringExtra("com.meldaro.diaries.title"))
        return intent
    }

    @Test
    fun firstShareSendsImageAndTextAndAddsThePreinstalledTasksOnce() {
        openFromMenu(R.string.key_menu_share)
        // The task list is for the coming year from November on.
        val year = DiaryUtils.getCurrentYear()
        // Before the first share the text is the share_dialog string formatted with the year.
        assertEquals(app.getString(R.string.share_dialog, year), screen().view!!.findViewById<TextView>(R.id.share_text_main).text)

        // Sharing twice proves each press sends the same chooser and that the preinstalled tasks
        // are added only once.
        repeat(2) {
            screen().view!!.findViewById<View>(R.id.share_button).performClick()
            idle()
            // The started activity is a chooser; the actual send intent is its EXTRA_INTENT.
            val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("image/png", send.type)
            // The image is a FileProvider content URI for share.png in the cache root, which is
            // why setup clears the provider's cached roots.
            assertEquals("content://com.meldaro.diaries.habitstracker.file.provider/cache/share.png",
                    send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.meldaro.diaries.habitstracker"))
        }

        // Once shared, the text switches to share_text_main without the year.
        assertEquals(app.getString(R.string.share_text_main), screen().view!!.findViewById<TextView>(R.id.share_text_main).text)
        // single() fails if the year's profile is missing or was created twice.
        val profile = HelperFactory.helper.profiles.single { it.name == year.toString() }
        val tasks = HelperFactory.helper.getAll(Event::class).filter { it.profile?.id == profile.id }
        // Exactly ten tasks, numbered 2 to 11 in position order; a second copy would break this
        // list.
        assertEquals((2..11).map { "Preinstalled task $it" }, tasks.sortedBy { it.position }.map { it.text })
        assertTrue(tasks.all { it.status == EventStatus.WithoutDate })
    }

    @Test
    fun feedbackOpensAMailWithTopicMessageAndDeviceLines() {
        openFromMenu(R.string.key_menu_feedback)
        val feedback = screen() as FeedbackFragment
        // Row 1 is the topic that the subject below names as a bug report.
        feedback.view!!.findViewById<Spinner>(R.id.feedback_topic_spinner).setSelection(1)
        feedback.view!!.findViewById<EditText>(R.id.feedback_message).setText("Alarm is late")

        // Calls the menu handler directly with a fake item, so no options menu needs to be
        // inflated.
        feedback.onOptionsItemSelected(RoboMenuItem(R.id.send))
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // For the mail data URI the scheme-specific part is the recipient address.
        assertEquals("support@app.example", mail.data!!.schemeSpecificPart)
        assertEquals("Habits Tracker: Bug report (${DateFormatter.formatDate(Calendar.getInstance().time)})",
                mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // Body layout: the message, a blank line, device and Android lines from Build, a blank
        // line, version and build lines, a blank line, then the package name.
        assertEquals("Alarm is late\n\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}\nAndroid: ${Build.VERSION.RELEASE}\n\n" +
                "Version: 2.2.3.1\nBuild: 84\n\ncom.meldaro.diaries.habitstracker", mail.getStringExtra(Intent.EXTRA_TEXT))

        // A Pro user's version line says so.
        AppPreferences.getPrefs(app).edit().putBoolean(app.getString(R.string.key_purchased), true).commit()
        // commit() wrote the flag synchronously, so this second send already reads the purchase.
        feedback.onOptionsItemSelected(RoboMenuItem(R.id.send))
        val pro = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(pro.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Version: 2.2.3.1 (Premium)\n"))
    }

    @Test
    fun aboutShowsVersionAndOpensOurAppsAndPrivacyPages() {
        openFromMenu(R.string.key_menu_about)
        val about = screen() as BasePreferenceFragment
        // The summary is the version name followed by the build number in parentheses.
        assertEquals("2.2.3.1 (84)", about.findPreference(app.getString(R.string.prefs_key_version)).summary)

        // Our apps opens WebActivity with the page link in its extra and the entry's title.
        about.findPreference(app.getString(R.string.key_menu_our_apps)).performClick()
        val apps = started(R.string.navigation_menu_our_apps)
        assertEquals(WebActivity::class.java.name, apps.component!!.className)
        assertEquals(app.getString(R.string.link_our_apps), apps.getStringExtra("com.meldaro.diaries.web_link"))

        // The privacy entry follows the same path as our apps, with its own link and title.
        about.findPreference(app.getString(R.string.prefs_key_privacy)).performClick()
        val privacy = started(R.string.settings_privacy_policy)
        assertEquals(WebActivity::class.java.name, privacy.component!!.className)
        assertEquals(app.getString(R.string.link_privacy_policy), privacy.getStringExtra("com.meldaro.diaries.web_link"))
    }

    /**
     * Depth-first walk of the view tree collecting every QBadgeView; a view that is neither a
     * badge nor a group adds nothing.
     */
    private fun badges(view: View): List<QBadgeView> = when (view) {
        is QBadgeView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { badges(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun newNewsShowsABadgeUntilTheNewsPageIsOpened() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the activity's startup work finish before the news value is written.
        idle()
        // The remote config reported news the app has not shown yet.
        AppPreferences.setNewsRemote(app, 3.0)
        // The tab is opened only after the news value is set, so the menu is built with unseen
        // news.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        val menu = screen() as BasePreferenceFragment
        // single() demands exactly one badge in the list; isShown also needs every ancestor to be
        // visible.
        assertTrue(badges(menu.listView).single().isShown)

        menu.findPreference(app.getString(R.string.key_menu_news)).performClick()
        idle()
        // Opening the news page records the news as seen.
        assertFalse(AppPreferences.hasNewsChanged(app))
        // The badge may stay in the tree, but none may be visible.
        assertTrue(badges(menu.listView).none { it.isShown })
        assertEquals("https://app.example/news/en/diaryhabits", started(R.string.navigation_menu_news).getStringExtra("com.meldaro.diaries.web_link"))
    }
}
