/*
 * Robolectric tests of DiaryApplication startup. The runner creates the application before each
 * test, so the first test sees a fresh install's preferences, database and notification channels.
 * The second test seeds preferences and runs onCreate again to act as a later start.
 */
package com.meldaro.diaries

import android.app.NotificationManager
import android.content.Context
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiaryApplicationTest {

    private val app get() = RuntimeEnvironment.getApplication() as DiaryApplication

    @Test
    fun firstStartSavesDateAndLocaleAndMakesTheDatabaseDefaultsAndChannels() {
        assertTrue(AppPreferences.hasKey(app, app.getString(R.string.key_first_start)))
        assertEquals("en", AppPreferences.getLocale(app))

        val profile = HelperFactory.helper.profiles.single()
        assertEquals(app.getString(R.string.default_profile_name) to ProfileType.Other, profile.name to profile.type)
        // A fresh database holds 25 categories, and category 2 sits under Health.
        assertEquals(25L, HelperFactory.helper.sizeOf(Category::class))
        assertEquals("Health", HelperFactory.helper.get(Category::class, 2L)!!.parent!!.name)

        val channels = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notificationChannels.map { it.id }.toSet()
        // Exactly these three channel ids exist, no more.
        assertEquals(setOf("summary", "reminder", "push"), channels)
    }

    @Test
    fun laterStartsKeepTheFirstStartDateAndApplyTheSavedLocale() {
        AppPreferences.saveString(app, app.getString(R.string.key_first_start), "2020-01-01 08:00:00")
        AppPreferences.saveString(app, app.getString(R.string.key_locale), "ru")
        // A second onCreate on the same data stands for a later start.
        app.onCreate()

        assertEquals("2020-01-01 08:00:00", AppPreferences.getString(app, app.getString(R.string.key_first_start), null))
        // The saved locale reaches the resources' configuration.
        assertEquals("ru", app.resources.configuration.locales[0].language)
    }
}
