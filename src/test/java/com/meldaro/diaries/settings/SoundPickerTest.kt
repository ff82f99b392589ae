/*
 * Robolectric tests that drive the alarm sound picker and check what it writes to AppPreferences
 * under the sound path key and the sound name key. The first test reaches the picker the way a
 * user does, through the menu tab and the settings screen. It builds the picker from the intent
 * that the sound preference started, then checks the saved file and the summary shown once the
 * main activity resumes. The other tests build the picker on its own and click its rows by adapter
 * position. Each bundled tone's resource URI must be registered with ShadowMediaPlayer before a
 * row that plays it is clicked.
 */
package com.meldaro.diaries.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.fragments.share.SettingsFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.sound.CustomSoundPickerActivity
import com.meldaro.diaries.ui.activities.sound.SoundListAdapter
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** J18: the alarm sound picker, opened from the settings; the sound picked is the one AlarmActivity reads. */
@RunWith(RobolectricTestRunner::class)
class SoundPickerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These keys are getters, so the string resource is read again from the application on each
     * access. The asserts compare AppPreferences entries stored under these two keys.
     */
    private val soundKey get() = app.getString(R.string.prefs_key_sound)
    private val nameKey get() = app.getString(R.string.prefs_key_sound_name)

    @Before
    fun passTutorial() {
        // Runs before every test so that the tutorial counts as shown when MainActivity or the
        // picker is built.
        AppPreferences.setTutorialShown(app)
    }

    /**
     * Runs the messages queued on the main looper so far. Clicks and tab changes post fragment
     * transactions and RecyclerView layout that must run before views are looked up.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the item view bound at an adapter position. The !! fails the test if that row was
     * not laid out, which is why the callers idle after setup.
     */
    private fun row(picker: CustomSoundPickerActivity, position: Int): View =
            picker.findViewById<RecyclerView>(R.id.custom_sounds).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * A row counts as checked only when its custom_sound_select view is VISIBLE. INVISIBLE and
     * GONE both read as unchecked.
     */
    private fun checked(picker: CustomSoundPickerActivity, position: Int) =
            row(picker, position).findViewById<View>(R.id.custom_sound_select).visibility == View.VISIBLE

    @Test
    fun bundledSoundPickedInSettingsIsSavedForTheAlarm() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Selecting the menu tab swaps a BasePreferenceFragment into the container. The idle lets
        // that transaction commit before findFragmentById reads it.
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        (main.get().supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment)
                .findPreference(app.getString(R.string.key_menu_settings)).performClick()
        idle()
        val settings = main.get().supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
        // With no sound saved yet, the summary shows the default label.
        assertEquals(app.getString(R.string.settings_sound_default), settings.findPreference(soundKey).summary)
        settings.findPreference(soundKey).performClick()
        // The preference click starts the picker through the main activity. The intent is taken
        // from the shadow, so the picker is built with the same intent as in the app.
        val started = shadowOf(main.get()).nextStartedActivity
        // Main is paused while the picker is in front and resumed at the end. The summary check
        // depends on that resume.
        main.pause()
        val picker = Robolectric.buildActivity(CustomSoundPickerActivity::class.java, started).setup().get()
        idle()
        // Row 1, the default row, starts checked because nothing is saved yet.
        assertTrue(checked(picker, 1))

        // Row 4 is the second bundled sound; the media stack of the test host plays it.
        val resId = picker.resources.getIdentifier("tone_high", "raw", picker.packageName)
        // ShadowMediaPlayer needs info registered for each data source it is given. The tone's
        // android.resource URI is registered with a 1000 ms duration so the preview can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${picker.packageName}/$resId"),
                ShadowMediaPlayer.MediaInfo(1000, 0))
        row(picker, 4).performClick()
        idle()

        // The saved value is a file path, not the resource URI. The picker copies the raw tone
        // into filesDir, and the byte comparison checks that copy against the raw resource.
        val saved = File(AppPreferences.getString(app, soundKey, null)!!)
        assertEquals(picker.filesDir, saved.parentFile)
        assertArrayEquals(picker.resources.openRawResource(resId).readBytes(), saved.readBytes())
        assertEquals("High tone", AppPreferences.getString(app, nameKey, null))
        // The check moves to the clicked row and clears from the default row.
        assertTrue(checked(picker, 4))
        assertFalse(checked(picker, 1))

        // Back on the settings, the sound's name is shown.
        main.resume()
        // The summary is expected to change to the saved name only after main resumes.
        assertEquals("High tone", settings.findPreference(soundKey).summary)
    }

    @Test
    fun eachPreviewIsReleasedWhenTheNextStartsAndWhenThePickerLeaves() {
        // Built with no intent, the picker is opened directly rather than from the settings
        // screen.
        val controller = Robolectric.buildActivity(CustomSoundPickerActivity::class.java).setup()
        val picker = controller.get()
        idle()
        for (tone in listOf("tone_low", "tone_high")) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://${picker.packageName}/${picker.resources.getIdentifier(tone, "raw", picker.packageName)}"),
                ShadowMediaPlayer.MediaInfo(1000, 0))
        // Reads SoundListAdapter's private player field by reflection. It holds the preview
        // MediaPlayer of the last clicked row, or null.
        fun player() = SoundListAdapter::class.java.getDeclaredField("player").apply { isAccessible = true }
                .get(picker.findViewById<RecyclerView>(R.id.custom_sounds).adapter) as MediaPlayer?

        row(picker, 3).performClick()
        val low = player()!!
        row(picker, 4).performClick()
        // Clicking a second row must release the first preview. END is the shadow state that
        // release() leaves.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(low).state)
        val high = player()!!
        // Pausing and stopping the picker must release the preview that is still current.
        controller.pause().stop()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(high).state)
    }

    @Test
    fun customNoneAndDefaultRowsSaveTheirChoice() {
        val picker = Robolectric.buildActivity(CustomSoundPickerActivity::class.java).setup().get()
        idle()

        // Row 2, the none row, saves an empty path together with the none label. The default row,
        // by contrast, removes the key.
        row(picker, 2).performClick()
        assertEquals("", AppPreferences.getString(app, soundKey, null))
        assertEquals(app.getString(R.string.settings_sound_none), AppPreferences.getString(app, nameKey, null))

        // The custom row asks for storage, then for an audio file, which is copied into the app's files.
        row(picker, 0).performClick()
        // The custom row only requests the permission at first. The asserted request code 102 is
        // also the one passed back to the callback below.
        assertEquals(102, shadowOf(picker).lastRequestedPermission.requestCode)
        // Robolectric does not answer permission requests by itself. The grant is therefore
        // recorded on the application shadow, and the callback is invoked by hand with a granted
        // result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        picker.onRequestPermissionsResult(102, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Once permission is granted, the picker asks for a GET_CONTENT pick limited to audio
        // types.
        val request = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("audio/*", request.intent.type)
        // A three-byte file in cacheDir is returned as the picked content through a file URI. The
        // copy check then compares exact bytes.
        val song = File(app.cacheDir, "song.mp3").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(song)))
        idle()
        // The copy keeps the source file name and sits directly under filesDir.
        val copy = File(picker.filesDir, "song.mp3")
        assertEquals(copy.absolutePath, AppPreferences.getString(app, soundKey, null))
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        assertEquals(app.getString(R.string.settings_sound_custom), AppPreferences.getString(app, nameKey, null))
        assertTrue(checked(picker, 0))

        // Default removes the sound, and the picked copy with it.
        row(picker, 1).performClick()
        // The default row removes the key rather than writing a value, and it deletes the copied
        // file.
        assertFalse(AppPreferences.getPrefs(app).contains(soundKey))
        assertFalse(copy.exists())
        assertEquals(app.getString(R.string.settings_sound_default), AppPreferences.getString(app, nameKey, null))
    }
}
