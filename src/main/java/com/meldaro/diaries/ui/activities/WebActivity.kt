/*
 * Shows a web page in a WebView, taking the URL from the intent data or, if that is empty, from
 * the web_link extra. The URL is used as a format pattern. A background task fills in the stored
 * locale and checks whether the page is reachable. If not, it falls back to "ru" for Cyrillic
 * languages or "en" otherwise, and the result is loaded on the main thread. Offline, the WebView
 * is hidden and an animated empty view appears. A connectivity receiver, registered between
 * onStart and onStop, retries loading on each connectivity broadcast.
 */
package com.meldaro.diaries.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.library.utils.LocaleUtils
import com.meldaro.library.utils.NetworkUtils
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Activity to display content from web
 *
 */
open class WebActivity : BaseActivity() {

    // Kept as a format pattern rather than a final address; null or empty means there is nothing
    // to load.
    private var url: String? = null

    // Every connectivity broadcast reruns loadContent, so a page missed while offline loads once
    // the network returns.
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadContent(this@WebActivity)
        }
    }

    override fun getLayoutId() = R.layout.activity_web

    override fun setupViews() {
        if (intent.hasExtra("com.meldaro.diaries.title")) {
            supportActionBar?.title = intent.getStringExtra("com.meldaro.diaries.title")
        } else {
            supportActionBar?.setTitle(R.string.app_name)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.button_close))
        empty_view_image.setImageResource(R.drawable.error_no_internet)
        // Registering an end callback that calls start again makes the drawable loop; drawables
        // that are neither callback type play once.
        if (empty_view_image.drawable is Animatable) {
            val animatable = empty_view_image.drawable as Animatable
            if (animatable is Animatable2Compat) {
                animatable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        animatable.start()
                    }
                })
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && animatable is Animatable2) {
                animatable.registerAnimationCallback(object : Animatable2.AnimationCallback() {

                    override fun onAnimationEnd(drawable: Drawable) {
                        animatable.start()
                    }
                })
            }
            animatable.start()
        }
        empty_view_text.setText(R.string.error_no_internet)
        webview.settings.javaScriptEnabled = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        // LOAD_NO_CACHE makes each load fetch from the network instead of a cached copy.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The progress bar is shown for any value under 100 while hidden, and hidden at
                // exactly 100; for example, 40 shows it and 100 hides it.
                if (newProgress < 100 && !progress_bar.isShown) {
                    progress_bar.show()
                }
                if (newProgress == 100) {
                    progress_bar.hide()
                }
            }
        }
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Intent data takes priority, and the web_link extra is read only when data is null or
        // empty.
        url = intent.dataString
        if (url == null || url!!.isEmpty()) {
            if (intent.hasExtra("com.meldaro.diaries.web_link")) {
                url = intent.getStringExtra("com.meldaro.diaries.web_link")
                loadContent(this)
            } else {
                // With no URL from either source, only the WebView is hidden.
                webview.visibility = View.GONE
            }
        } else {
            loadContent(this)
        }
    }

    private fun loadContent(context: Context) {
        // Network availability is checked first, and the offline branch shows the error view
        // instead of loading.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!(url.isNullOrEmpty())) {
                webview.visibility = View.VISIBLE
                // Formatting and the reachability check run in the background, and only
                // onPostExecute touches the WebView.
                AppUtils.executeInBackground(object : AsyncTask<Void, Void, String>() {
                    override fun doInBackground(vararg params: Void): String? {
                        val locale = AppPreferences.getLocale(context)
                        // With a pattern such as path/%s/page and a locale of de, the result is
                        // path/de/page.
                        var result = String.format(url!!, locale)
                        // Fall back to a generic language when the localized page is unavailable
                        if (!NetworkUtils.isUrlReachable(result)) {
                            // The fallback narrows the language to two families: a Cyrillic locale
                            // gives path/ru/page, and any other locale gives path/en/page.
                            result = String.format(url!!,
                                    if (LocaleUtils.isCyrillicLanguage(locale)) "ru" else "en")
                        }
                        return result
                    }

                    override fun onPostExecute(s: String?) {
                        webview.loadUrl(s)
                    }
                })
            } else {
                webview.visibility = View.GONE
            }
        } else {
            progress_bar.hide()
            webview.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent goes through the same URL resolution and load as the first one.
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Registration here pairs with unregistration in onStop, so broadcasts arrive only while
        // the activity is visible.
        registerReceiver(connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(connectivityReceiver)
    }
}
