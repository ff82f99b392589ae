/*
 * Drives the app under Robolectric to check the purchase flow and when ads start. Each test
 * launches MainActivity through a helper that idles the paused main looper, so work posted during
 * the launch has run before any assertion. The purchase test follows the menu item into
 * PurchaseActivity and then feeds that screen activity results. The ads test reads AdManager's
 * private started flag while the stored consent decision and the purchase flag change between
 * launches.
 */
package com.meldaro.diaries.purchase

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.ads.AdManager
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.PurchaseActivity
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
import org.robolectric.shadows.ShadowPausedAsyncTask
import android.content.DialogInterface

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    /**
     * A getter rather than a stored value, so each use asks Robolectric for the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so every launch below finds the tutorial flag already set and
     * AsyncTask work running inline.
     */
    @Before
    fun passTutorial() {
        AppPreferences.setTutorialShown(app)
        // Every AsyncTask runs synchronously on the calling thread, so its result is in place by
        // the time idle() returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Acquiring a client makes Robolectric create the content provider registered under this
        // authority, and the client is closed again at once; the !! fails the setup when no
        // provider answers to it.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")!!.close()
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock forward, so
     * delayed posts stay pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards lets the
     * work it posted run.
     */
    private fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /**
     * Switches the bottom navigation to the menu tab and returns the fragment then in the
     * container; the cast throws if that tab shows another kind of fragment.
     */
    private fun menu(main: MainActivity): BasePreferenceFragment {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        return main.supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly; any
     * other kind of view ends its branch with false.
     */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    // J29: the menu's purchase item opens the purchase screen; the billing stand-in's answer leaves the app free,
    // Play's cancelled answer keeps it free with its message, and a bought one makes it Pro and closes the screen.
    @Test
    fun menuPurchaseOpensThePurchaseScreenAndBuyingEndsUnpaid() {
        val main = launchMain().get()
        assertFalse(AppPreferences.isPurchased(app))
        menu(main).findPreference(app.getString(R.string.key_menu_purchase)).performClick()
        // The purchase screen is started for a result, so its intent is taken from the
        // started-for-result queue rather than from nextStartedActivity.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(PurchaseActivity::class.java.name, started.intent.component!!.className)

        // Built from the recorded intent, because Robolectric records the start but does not
        // create the activity itself.
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, started.intent).setup().get()
        idle()
        assertTrue(purchase.findViewById<TextView>(R.id.purchase_features).text.contains("Unlimited profiles"))
        purchase.findViewById<View>(R.id.purchase_buy_button).performClick()
        idle()
        assertFalse(AppPreferences.isPurchased(app))
        assertFalse(purchase.isFinishing)

        // Both results use the same request code and carry only the RESPONSE_CODE extra; the test
        // expects 1 to show the cancelled message and leave the app free.
        shadowOf(purchase).callOnActivityResult(181, Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 1))
        idle()
        assertTrue(shows(purchase.window.decorView, app.getString(R.string.purchase_cancelled)))
        assertFalse(AppPreferences.isPurchased(app))

        // With RESPONSE_CODE 0 the screen records the purchase, sets RESULT_OK and finishes.
        shadowOf(purchase).callOnActivityResult(181, Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 0))
        idle()
        assertTrue(AppPreferences.isPurchased(app))
        assertTrue(purchase.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).resultCode)
    }

    /**
     * Reads the private initialized field of the AdManager object by reflection, passing the
     * object itself as the receiver; a renamed field makes this throw NoSuchFieldException.
     */
    private fun adsStarted() = AdManager::class.java.getDeclaredField("initialized").run {
        isAccessible = true
        getBoolean(AdManager)
    }

    // J30, J32: ads start on the main screen only once consent is decided, and never for Pro.
    @Test
    fun adsStartOnlyWithConsentAndWithoutPro() {
        // A main screen of an earlier test may have left them running.
        AdManager.destroy()
        val first = launchMain()
        assertFalse(adsStarted())
        // Opens the consent dialog on the first screen; declining it stores a decision that allows
        // no personalised ads.
        GdprConsent.checkConsent(first.get(), true, GdprConsent.showScreenSettingsKey, null)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(GdprConsent.isConsentDecided(app))
        assertFalse(GdprConsent.isPersonalizedAllowed(app))
        // The first screen is torn down, so the second launch shows whether ads start from the
        // stored decision alone.
        first.pause().stop().destroy()

        val second = launchMain()
        assertTrue(adsStarted())
        second.pause().stop().destroy()
        // Destroying the main screen stops the ads again, so the purchase check begins with ads
        // off.
        assertFalse(adsStarted())

        // the purchase, as only a test may make it
        AppPreferences.saveBoolean(app, app.getString(R.string.key_purchased), true)
        // The purchase flag is written straight into preferences under its key, with no billing
        // flow involved.
        launchMain()
        assertFalse(adsStarted())
    }
}
