/*
 * Robolectric tests for how WebActivity chooses which page URL to load and when to load it. Before
 * each test, the HTTPS proxy system properties point at a loopback port that was opened and then
 * closed, so any HTTPS connection made during the page check fails. AsyncTasks also run inline.
 * The previous property values are put back after each test. One test opens the privacy page
 * through the menu and about screens with a German locale saved. The other starts WebActivity
 * directly with a Russian locale and no active network, then restores a network and broadcasts the
 * change.
 */
package com.meldaro.diaries.settings

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.meldaro.diaries.habitstracker.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.fragments.share.AboutFragment
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.net.ServerSocket

/**
 * J36: the web page viewer. The test host has a network, but the page check must not reach out:
 * HTTPS goes through a proxy on a closed local port, so every page counts as unreachable.
 */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These values are captured when the test instance is created, before noNetworkAccess
     * overwrites them. A null means the property was unset.
     */
    private val saved = listOf("https.proxyHost", "https.proxyPort").associateWith { System.getProperty(it) }

    @Before
    fun noNetworkAccess() {
        AppPreferences.setTutorialShown(app)
        // Port 0 lets the OS pick a free port. Closing the socket at once leaves that port with no
        // listener, so connections through the proxy are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", closedPort.toString())
        // AsyncTask work runs on the calling thread, so the page check has finished by the idle
        // that follows setup.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun restoreProxy() {
        // Each property gets its captured value back, and the ones that were unset are cleared, so
        // later tests do not inherit the closed proxy.
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Shadow of the connectivity service, used to clear or set the active network that WebActivity
     * sees.
     */
    private fun connectivity() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    @Test
    fun unreachableLocalePageFallsBackToTheGenericLanguage() {
        // The user chose German; its page can't be reached, so the English one is loaded.
        AppPreferences.saveString(app, app.getString(R.string.key_locale), "de")
        // The privacy page, as the about page opens it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        (main.supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment)
                .findPreference(app.getString(R.string.key_menu_about)).performClick()
        idle()
        (main.supportFragmentManager.findFragmentById(R.id.container) as AboutFragment)
                .findPreference(app.getString(R.string.prefs_key_privacy)).performClick()
        // WebActivity is built from the intent that the privacy preference started on the main
        // activity.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()

        val webView = web.findViewById<WebView>(R.id.webview)
        assertEquals(View.VISIBLE, webView.visibility)
        // The German page fails through the closed proxy, so the loaded URL is the English privacy
        // page.
        assertEquals("https://app.example/en/privacy", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun withoutNetworkTheErrorShowsAndTheReturningNetworkLoadsThePage() {
        AppPreferences.saveString(app, app.getString(R.string.key_locale), "ru")
        // With no active network, WebActivity shows the empty view and the no-internet text
        // instead of the WebView.
        connectivity().setActiveNetworkInfo(null)
        val intent = Intent(app, WebActivity::class.java).setData(Uri.parse(app.getString(R.string.link_privacy_policy)))
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        idle()
        val webView = web.findViewById<WebView>(R.id.webview)
        assertEquals(View.GONE, webView.visibility)
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(app.getString(R.string.error_no_internet), web.findViewById<TextView>(R.id.empty_view_text).text)
        // Nothing is loaded into the WebView while offline.
        assertNull(shadowOf(webView).lastLoadedUrl)

        // A connected Wi-Fi network is set first, and then CONNECTIVITY_ACTION is broadcast. The
        // idle delivers the broadcast, after which the Russian privacy URL is expected to be
        // loaded and the WebView shown.
        connectivity().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals("https://app.example/ru/privacy", shadowOf(webView).lastLoadedUrl)
    }
}
