/*
 * Robolectric tests for the main activity: profile switching, the bottom navigation tabs, the
 * floating create buttons, launch and new-intent extras, the profile editor's result and the
 * purchase check at start. Setup marks the tutorial as shown, runs AsyncTasks inline, opens the
 * Picasso content provider once, and creates a second profile named Work at position 1. Every test
 * goes through launch, which replaces the shared controller. The tests idle the main looper after
 * each click or tab change before reading views.
 */
package com.meldaro.diaries.ui.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.dashboard.main.MainDashboardFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.edit.EditNoteActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import com.meldaro.diaries.ui.lists.NotesListFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import vending.billing.inapp.aidl.InAppBillingService
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned by launch. Building the activity again replaces it, so main always refers to the
     * latest activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    private lateinit var work: Profile

    @Before
    fun passTutorialWithASecondProfile() {
        AppPreferences.setTutorialShown(context)
        // The lists load in AsyncTasks: run them in place so the test waits for them.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Android starts the manifest's providers with the process, Robolectric on first use: Picasso's
        // provider hands it the context the avatars load with.
        context.contentResolver.acquireContentProviderClient("${context.packageName}.com.squareup.picasso")!!.close()
        // Position 1 places Work after the default profile in the switcher, as the expected name
        // lists show.
        work = Profile("Work", position = 1)
        HelperFactory.helper.create(work, Profile::class)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through create, start and resume. The idle then runs the list loads
     * and fragment work that these post.
     */
    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
    }

    /**
     * Reads names only from the switcher's attached child rows, in layout order.
     */
    private fun switcherNames(): List<String> {
        val switcher = main.findViewById<RecyclerView>(R.id.profile_switcher)
        return (0 until switcher.childCount).map { switcher.getChildAt(it).findViewById<TextView>(R.id.profile_name).text.toString() }
    }

    private fun screen() = main.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun switcherSetsTheProfileTheTabsShowAndTheFabMenuOpensTheEditors() {
        // The note belongs to Work, so the notes list for the default profile starts empty.
        HelperFactory.helper.create(Note(work, "Plan", "Week plan", Date()), Note::class)
        launch()
        assertEquals(listOf(context.getString(R.string.default_profile_name), "Work"), switcherNames())
        assertTrue(screen() is MainDashboardFragment)

        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        val notes = main.findViewById<RecyclerView>(R.id.entity_recycler)
        assertTrue(screen() is NotesListFragment)
        assertEquals(0, notes.adapter!!.itemCount)
        // Child 1 is Work's row. Clicking it saves Work as the current profile, and the notes list
        // reloads to show its one note.
        main.findViewById<RecyclerView>(R.id.profile_switcher).getChildAt(1).performClick()
        idle()
        assertEquals(work.id, AppPreferences.getCurrentProfile(context))
        assertEquals(1, notes.adapter!!.itemCount)

        main.findViewById<View>(R.id.fab_create_note).performClick()
        // The note editor is started for a result with request code 106, while the reminder and
        // task buttons start their editor without a result.
        val note = shadowOf(main).nextStartedActivityForResult
        assertEquals(EditNoteActivity::class.java.name, note.intent.component!!.className)
        assertEquals(106, note.requestCode)
        main.findViewById<View>(R.id.fab_create_reminder).performClick()
        val reminder = shadowOf(main).nextStartedActivity
        assertEquals(EditReminderActivity::class.java.name, reminder.component!!.className)
        // A plain reminder carries no without_date_event extra. The task button passes an Event
        // with status WithoutDate that belongs to the current profile.
        assertFalse(reminder.hasExtra("without_date_event"))
        main.findViewById<View>(R.id.fab_create_task).performClick()
        val task = shadowOf(main).nextStartedActivity.getSerializableExtra("without_date_event") as Event
        assertEquals(work.id, task.profile!!.id)
        assertEquals(EventStatus.WithoutDate, task.status)
    }

    @Test
    fun notificationExtrasSelectTheProfileOpenThePurchaseAndToday() {
        launch(Intent(context, MainActivity::class.java)
                .putExtra("com.meldaro.diaries.profile_id", work.id)
                .putExtra("com.meldaro.diaries.start_purchase", true)
                .putExtra("com.meldaro.diaries.event_id", 7L))
        // The profile_id extra switches the current profile, and start_purchase starts
        // PurchaseActivity during launch.
        assertEquals(work.id, AppPreferences.getCurrentProfile(context))
        assertEquals(PurchaseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Switching to the notes tab first makes the later change visible. show_today, sent
        // through newIntent, returns the navigation to the main tab and the dashboard.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        controller.newIntent(Intent(context, MainActivity::class.java)
                .putExtra("com.meldaro.diaries.show_today", true)
                .putExtra("com.meldaro.diaries.date", "2024-05-01 08:00:00"))
        idle()
        assertEquals(R.id.navigation_main, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertTrue(screen() is MainDashboardFragment)
    }

    @Test
    fun theProfileEditorsResultRefreshesTheProfiles() {
        launch()
        // The profile editor (request 101) saved a profile.
        HelperFactory.helper.create(Profile("Home", position = 2), Profile::class)
        // The result is delivered by hand with no data. It alone makes the activity reload the
        // profiles, and Home, at position 2, lands last.
        shadowOf(main).callOnActivityResult(101, Activity.RESULT_OK, null)
        idle()
        assertEquals(listOf(context.getString(R.string.default_profile_name), "Work", "Home"), switcherNames())

    }

    @Test
    fun theProCheckAtStartFollowsThePlayPurchases() {
        // Play's billing service, bound by the test in place of the stand-in, owns the Pro version.
        val play = object : InAppBillingService.Stub() {
            override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String) = Bundle()
            override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) = Bundle().apply {
                putInt("RESPONSE_CODE", 0)
                putStringArrayList("INAPP_PURCHASE_DATA_LIST", arrayListOf("{\"productId\":\"pro_version\",\"purchaseToken\":\"t\"}"))
            }
        }
        // Binding the vending package's billing BIND intent now returns this stub, so the check at
        // launch sees the purchase and stores the Pro flag.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                ComponentName("com.android.vending", "Billing"), play)
        launch()
        assertTrue(AppPreferences.isPurchased(context))
        // The first activity is taken through destroy before the second launch builds a new one.
        controller.pause().stop().destroy()

        // Without it the stand-in answers unpaid, and the stored Pro flag is withdrawn.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                ComponentName("com.android.vending", "Billing"), null)
        launch()
        assertFalse(AppPreferences.isPurchased(context))
    }
}
