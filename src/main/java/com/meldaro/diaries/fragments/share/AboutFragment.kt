/*
 * Builds the about screen from a preference XML resource and wires three of its rows: a version
 * row that shows the version name and code and cannot be selected, a row that opens a link through
 * AppUtils, and a privacy row that launches WebActivity with a link and a title passed as extras.
 */
package com.meldaro.diaries.fragments.share

import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.preference.Preference
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.habitstracker.BuildConfig
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.ui.activities.WebActivity

class AboutFragment : BasePreferenceFragment() {

    @StringRes
    override fun getTitle(): Int {
        return R.string.navigation_menu_about
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.about, rootKey)

        // The key must exist in the XML loaded above; a missing key gives a null that fails on the
        // next property access.
        val version = findPreference(getString(R.string.prefs_key_version))
        // For example, version name 2.1 with code 45 shows as "2.1 (45)".
        version.summary = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
        version.isSelectable = false

        val ourApps = findPreference(getString(R.string.key_menu_our_apps))
        // Returning true marks the click as handled.
        ourApps.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            AppUtils.openLinkByResId(context!!, R.string.link_our_apps, R.string.navigation_menu_our_apps)
            true
        }

        val privacy = findPreference(getString(R.string.prefs_key_privacy))
        privacy.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val intent = Intent(context, WebActivity::class.java)
            // The extra keys are literal strings, so the receiving activity has to read exactly
            // these keys.
            intent.putExtra("com.meldaro.diaries.web_link", getString(R.string.link_privacy_policy))
            intent.putExtra("com.meldaro.diaries.title", getString(R.string.settings_privacy_policy))
            startActivity(intent)
            true
        }
    }
}
