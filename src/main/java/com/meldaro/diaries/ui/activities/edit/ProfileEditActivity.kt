/*
 * Edits a Profile through the BaseEditActivity hooks and leaves the layout, the avatar and name
 * views and showProfile to subclasses, whose defaults here supply none. A picked avatar, either a
 * built-in drawable from the sheet or a photo, is written to the temp file and flagged in
 * isAvatarChanged. saveProfile first stores the profile, then moves that file to the id-based name
 * and stores the profile again. Deleting is refused for a new profile or the only one left, and
 * deleting clears the current-profile preference when it pointed at that profile.
 */
package com.meldaro.diaries.ui.activities.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.meldaro.diaries.avatarpicker.AvatarPickerSheet
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.Consumer
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.setup.photo.BitmapSaver
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

/**
 * Profile editor base (also of the tutorial). A picked avatar is kept in a temp file under
 * filesDir until saveProfile moves it to "ava_<profile id>".
 */
open class ProfileEditActivity : BaseEditActivity<Profile>() {

    /**
     * Set by loadAvatar and onAvatarBitmapSelected; saveProfile only touches avatar files when
     * this is true and the temp file exists.
     */
    var isAvatarChanged = false

    open val contentLayoutId: Int
        get() = R.layout.activity_edit_profile_new

    override fun getLayoutId(): Int = contentLayoutId

    /**
     * These defaults return null or do nothing, so the avatar view calls are skipped and isValid
     * leaves the name unchecked.
     */
    open fun getScreenName(): String? = null

    open fun getAvatarView(): CircleImageView? = null

    open fun getNameView(): EditText? = null

    open fun showProfile(profile: Profile) {}

    override fun getEntityClass() = Profile::class

    override fun getEditTitleResId() = R.string.activity_profile_edit

    override fun getNewTitleResId() = R.string.activity_profile_new

    override fun getDeleteMessage(): String = getString(R.string.delete_profile_warning)

    override fun populateViews(entity: Profile) = showProfile(entity)

    /**
     * The last profile cannot be deleted.
     */
    override fun canDelete(entity: Profile) = !entity.isNew && HelperFactory.helper.getProfilesCount() > 1

    override fun isValid(entity: Profile): Boolean {
        val nameView = getNameView()
        if (nameView != null) {
            // isNullOrBlank treats a name of only spaces as empty; the error is shown on the field
            // and nothing is copied into the entity.
            if (nameView.text.isNullOrBlank()) {
                nameView.error = getString(R.string.edit_title_empty)
                return false
            }
            entity.name = nameView.text.toString()
        }
        if (entity.type == null) {
            entity.type = ProfileType.Other
        }
        return true
    }

    override fun persistEntity(entity: Profile) = saveProfile(entity)

    /**
     * createOrUpdate comes first so that a new profile has its id before the avatar name is built,
     * e.g. id 7 gives ava_7 under filesDir.
     */
    protected open fun saveProfile(profile: Profile) {
        HelperFactory.helper.createOrUpdate(profile, Profile::class)
        val tempAvatar = File(filesDir, TEMP_AVATAR)
        if (isAvatarChanged && tempAvatar.exists()) {
            // The file name needs the id, so it is set after the first save.
            profile.avatar = "ava_" + profile.id
            val avatarFile = File(filesDir, profile.avatar!!)
            // The old avatar is removed first so that renameTo finds the name free; the second
            // write below then stores the new avatar name.
            avatarFile.delete()
            tempAvatar.renameTo(avatarFile)
            // Avatars are shown through Picasso, which would keep the old picture of this file.
            Picasso.get().invalidate(avatarFile)
            HelperFactory.helper.update(profile, Profile::class)
        }
    }

    override fun deleteEntity() {
        HelperFactory.helper.deleteProfile(entity)
        // The preference becomes -1 only when the deleted profile was the selected one.
        if (AppPreferences.getCurrentProfile(this) == entity.id) {
            AppPreferences.setCurrentProfile(this, -1)
        }
    }

    fun saveTempAvatar(bitmap: Bitmap) {
        // Write errors are only logged, so callers go on as if the file were written; saveProfile
        // checks that it exists.
        try {
            BitmapSaver.save(bitmap, File(filesDir, TEMP_AVATAR))
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
    }

    /**
     * Shows the avatar saved under filesDir as fileName.
     */
    open fun loadAvatar(fileName: String?) {
        // A null name or a missing file leaves the view and the flag as they are.
        if (fileName != null) {
            val file = File(filesDir, fileName)
            if (file.exists()) {
                getAvatarView()?.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
                isAvatarChanged = true
            }
        }
    }

    open fun onAvatarBitmapSelected(avatarBitmap: Bitmap?) {
        // A null bitmap clears the picture but writes nothing and leaves isAvatarChanged
        // unchanged.
        getAvatarView()?.setImageBitmap(avatarBitmap)
        if (avatarBitmap != null) {
            saveTempAvatar(avatarBitmap)
            isAvatarChanged = true
        }
    }

    /**
     * Opens the avatar grid for the type; its first cell leads to camera or gallery.
     */
    fun showAvatarPicker(view: View, type: ProfileType?) {
        val sheet = AvatarPickerSheet()
        sheet.arguments = Bundle().apply { putSerializable("entity", type) }
        sheet.setListener(object : Consumer<String?> {
            override fun accept(item: String?) {
                // Any pick, a null one included, marks the avatar hint handled.
                AppPreferences.setAvatarHintHandled(this@ProfileEditActivity)
                if (item == CAMERA_AVATAR) {
                    showPhotoPicker()
                } else if (item != null) {
                    // Other picks are drawable names; they are decoded from resources and then
                    // saved like any chosen bitmap.
                    val resId = ViewUtils.getDrawableResId(this@ProfileEditActivity, item)
                    onAvatarBitmapSelected(BitmapFactory.decodeResource(resources, resId))
                }
            }
        })
        sheet.show(supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
    }

    override fun onPhotoPicked(photo: Bitmap) {
        // The photo is written to the temp file, then read back from it to show it and to set the
        // flag.
        saveTempAvatar(photo)
        loadAvatar(TEMP_AVATAR)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without a Profile extra a new profile is edited.
        entity = intent.getSerializableExtra("entity") as? Profile ?: Profile()
        // super.onCreate runs after entity is assigned, so the base setup already sees the
        // profile.
        super.onCreate(savedInstanceState)
    }

    companion object {
        private const val TEMP_AVATAR = "avatar_temp"
        private const val CAMERA_AVATAR = "ava_camera.png"
    }
}
