/*
 * Lets the user choose the alarm sound and stores the choice as two preferences: a file path under
 * prefs_key_sound and a display name under prefs_key_sound_name. setupViews builds a list in a
 * fixed order (user file, default, none, then bundled sounds) and hands it to SoundListAdapter.
 * When a row is tapped, the adapter calls back into the public select methods. Bundled sounds are
 * copied from raw resources into filesDir, and an imported file is copied there too once the
 * system content picker returns through onActivityResult. Preview playback belongs to the adapter
 * and is stopped when the activity pauses or stops.
 */
package com.meldaro.diaries.ui.activities.sound

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.BaseActivity
import com.meldaro.library.utils.FileUtils
import kotlinx.android.synthetic.main.activity_custom_sound_picker.*
import java.io.File

class CustomSoundPickerActivity : BaseActivity() {

    /**
     * Created in setupViews, so it stays null until then; every use goes through ?. for that
     * reason.
     */
    private var soundAdapter: SoundListAdapter? = null

    override fun getLayoutId() = R.layout.activity_custom_sound_picker

    override fun setupViews() {
        custom_sounds.layoutManager = LinearLayoutManager(this)
        val soundsList: MutableList<SoundItem> = mutableListOf()
        // Row 0 must stay the USER_SOUND entry, because SoundListAdapter.selectCustomSound
        // hard-codes index 0 and selectDefaultSound hard-codes index 1 for the DEFAULT row below.
        soundsList.add(
                SoundItem(getString(R.string.settings_sound_custom),
                        AppPreferences.getString(this, getString(R.string.prefs_key_sound), null),
                        SoundType.USER_SOUND)
        )
        soundsList.add(SoundItem(getString(R.string.settings_sound_default), "", SoundType.DEFAULT))
        soundsList.add(SoundItem(getString(R.string.settings_sound_none), "", SoundType.NONE))
        // Titles come from R.array.sounds and keys from R.array.sounds_names by the same index, so
        // sounds_names must be at least as long as sounds.
        for (i in resources.getStringArray(R.array.sounds).indices) {
            soundsList.add(SoundItem(resources.getStringArray(R.array.sounds)[i],
                    resources.getStringArray(R.array.sounds_names)[i],
                    SoundType.APP_SOUND)
            )
        }
        // Indexes into custom_sounds_names by position in the set's array form, so that array must
        // be at least as long as the set.
        val customDefaultSounds = mutableSetOf<String>()
        customDefaultSounds.addAll(resources.getStringArray(R.array.custom_sounds))
        if (customDefaultSounds.isNotEmpty()) {
            for (i in customDefaultSounds.indices) {
                soundsList.add(SoundItem(customDefaultSounds.toTypedArray()[i],
                        resources.getStringArray(R.array.custom_sounds_names)[i],
                        SoundType.APP_SOUND)
                )
            }
        }

        // The starting value 1 points at the DEFAULT row and stays there when no title matches.
        // The stored name is compared with each title in order. For example, a stored name equal
        // to settings_sound_none stops the loop at index 2.
        var selectedPosition = 1
        for (i in 0 until soundsList.size) {
            if (soundsList[i].title == AppPreferences.getString(this, getString(R.string.prefs_key_sound_name), null)) {
                selectedPosition = i
                break
            }
        }
        soundAdapter = SoundListAdapter(this, soundsList, selectedPosition)
        custom_sounds.adapter = soundAdapter
    }

    /**
     * Both onPause and onStop release the player; the second call does nothing because
     * stopPlayback nulls the reference.
     */
    override fun onPause() {
        soundAdapter?.stopPlayback()
        super.onPause()
    }

    override fun onStop() {
        soundAdapter?.stopPlayback()
        super.onStop()
    }

    /**
     * Also called from onRequestPermissionsResult once storage access is granted. The chosen file
     * comes back through onActivityResult.
     */
    fun openSoundPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        // 182: request code of the audio file picker
        startActivityForResult(intent, 182)
    }

    /**
     * Used only when an import fails. It resets both preferences and moves the checkmark to row 1,
     * and unlike resetSoundSelection it updates the adapter and logs an analytics event.
     */
    private fun restoreDefaultSound() {
        AppPreferences.removePref(this, getString(R.string.prefs_key_sound))
        AppPreferences.saveString(this, getString(R.string.prefs_key_sound_name), getString(R.string.settings_sound_default))
        soundAdapter?.selectDefaultSound()
        Analytics.trackEvent(this, "sound",
                AppUtils.createArgsBundle("select", "alarm_sound_default"))
    }

    /**
     * Deletes the previously imported file before dropping its path, so the old copy does not stay
     * in storage. The adapter calls this from the DEFAULT row, which has already moved its own
     * checkmark. onActivityResult calls it before each import.
     */
    fun resetSoundSelection() {
        FileUtils.deleteFile(AppPreferences.getString(this, getString(R.string.prefs_key_sound), null))
        AppPreferences.removePref(this, getString(R.string.prefs_key_sound))
        AppPreferences.saveString(this, getString(R.string.prefs_key_sound_name), getString(R.string.settings_sound_default))
    }

    fun selectNoneSound() {
        // Unlike the default choice, the path key is kept with an empty value rather than removed.
        AppPreferences.saveString(this, getString(R.string.prefs_key_sound), "")
        AppPreferences.saveString(this, getString(R.string.prefs_key_sound_name), getString(R.string.settings_sound_none))
        Analytics.trackEvent(this, "sound",
                AppUtils.createArgsBundle("select", "alarm_sound_none"))
    }

    fun selectRawSound(id: Int, name: String) {
        val uri = Uri.parse("android.resource://$packageName/raw/$id")
        val file = File(filesDir, FileUtils.getFileName(this, uri))
        FileUtils.writeStreamToFile(contentResolver.openInputStream(uri), file)
        AppPreferences.saveString(this, getString(R.string.prefs_key_sound), file.absolutePath)
        AppPreferences.saveString(this, getString(R.string.prefs_key_sound_name), name)
        Analytics.trackEvent(this, "sound",
                AppUtils.createArgsBundle("select", "alarm_sound_list"))
    }

    /**
     * Keeps only the last path segment of name, then rejects any result whose canonical path does
     * not start with filesDir plus a separator. The exception is caught in onActivityResult, which
     * falls back to the default sound.
     */
    private fun fileInFilesDir(name: String?): File {
        val file = File(filesDir, File(name ?: "").name)
        val base = filesDir.canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(base)) {
            throw IllegalArgumentException("Invalid sound file name: $name")
        }
        return file
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The picker opens only when the first result is a grant. A denial or an empty results
        // array does nothing.
        when (requestCode) {
            // 102: storage permission request made by the sound list
            102 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openSoundPicker()
                }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes go to the superclass. A cancelled pick (any result other
        // than RESULT_OK) leaves the preferences unchanged.
        if (requestCode == 182) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data!!.data
                DebugLogger.log("!!! Sound: $uri")
                if (uri != null) {
                    try {
                        // Clears the old file and path first. If copying then throws, the catch
                        // block sets the default sound, so the path preference never points at a
                        // half-written choice.
                        resetSoundSelection()
                        val file = fileInFilesDir(FileUtils.getFileName(this, uri))
                        FileUtils.writeStreamToFile(contentResolver.openInputStream(uri), file)
                        AppPreferences.saveString(this, getString(R.string.prefs_key_sound), file.absolutePath)
                        AppPreferences.saveString(this, getString(R.string.prefs_key_sound_name), getString(R.string.settings_sound_custom))
                        soundAdapter?.selectCustomSound()
                        Analytics.trackEvent(this, "sound",
                                AppUtils.createArgsBundle("select", "alarm_sound_custom"))
                    } catch (e: Exception) {
                        DebugLogger.logError(e)
                        restoreDefaultSound()
                    }
                } else {
                    // A successful result with no URI is treated like a failed import.
                    restoreDefaultSound()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
