/*
 * Prepares app-wide state once per process: it records the first launch time, applies the saved or
 * detected UI language, sets analytics collection from the user's preference, installs the
 * database helper and creates notification channels. The language is applied again on each
 * configuration change, and the helper installed in onCreate is released in onTerminate.
 */
package com.meldaro.diaries

import android.content.res.Configuration
import androidx.multidex.MultiDexApplication
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.library.utils.LocaleUtils
import java.util.Calendar

class DiaryApplication : MultiDexApplication() {

    /**
     * The current time is read on every start but written only when no first-start value exists
     * yet, so the earliest launch is the one kept.
     */
    private fun saveFirstStartDate() {
        val firstStart = Calendar.getInstance().time
        if (!AppPreferences.hasKey(this, getString(R.string.key_first_start))) {
            AppPreferences.saveString(this, getString(R.string.key_first_start),
                    DateFormatter.formatDateTimeWithSeconds(firstStart))
        }
    }

    private fun initLocale() {
        val locale: String
        // On first run, the best supported code from R.array.lang_codes, or the default language,
        // is chosen and saved. Later runs reuse the saved code, and the !! makes a stored null
        // throw.
        if (!AppPreferences.hasKey(this, getString(R.string.key_locale))) {
            locale = LocaleUtils.getSupportedLocale(this, R.array.lang_codes, getString(R.string.default_lang))
            AppPreferences.saveString(this, getString(R.string.key_locale), locale)
        } else {
            locale = AppPreferences.getLocale(this)!!
        }
        LocaleUtils.setAppLocale(this, locale)
    }

    /**
     * A configuration change can carry a different system locale, so the saved language is applied
     * again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        initLocale()
    }

    override fun onCreate() {
        super.onCreate()
        saveFirstStartDate()
        initLocale()
        Analytics.setCollectionEnabled(this, AppPreferences.shouldShowHelpDevelopers(this))
        HelperFactory.setHelper(applicationContext)
        AppUtils.createNotificationChannels(this)
    }

    override fun onTerminate() {
        HelperFactory.releaseHelper()
        super.onTerminate()
    }
}
