package com.meldaro.diaries.backup.core.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.helpers.DebugLogger
import java.io.File
import java.io.FileOutputStream

/**
 * Moves profile avatars out of database blobs into files under filesDir.
 */
class AvatarSyncer(private val context: Context) {

    fun migrateAvatars() {
        for (profile in HelperFactory.helper.getAll(Profile::class)) {
            // Profiles with a null or empty blob have nothing to migrate and are left unchanged.
            if (profile.imageBlob != null && profile.imageBlob!!.isNotEmpty()) {
                saveAvatar(profile)
            }
        }
    }

    // Moves the avatar stored in the database blob into a file and clears the blob.
    private fun saveAvatar(profile: Profile) {
        val bitmap = BitmapFactory.decodeByteArray(profile.imageBlob, 0, profile.imageBlob!!.size)
        // Written to a temporary file first and renamed into place, so a failed write does not
        // replace the existing avatar and keeps the blob.
        if (!writeTempPhoto(bitmap)) return
        // File name is derived from the profile id, for example id 7 gives "ava_7".
        profile.avatar = "ava_" + profile.id
        val oldAva = File(context.filesDir, profile.avatar!!)
        if (oldAva.exists()) {
            oldAva.delete()
        }
        if (!tempPhotoFile.renameTo(oldAva)) return
        // The blob is cleared only after the file is moved, and it is persisted so the migration
        // does not repeat.
        profile.imageBlob = null
        HelperFactory.helper.update(profile, Profile::class)
    }

    private fun writeTempPhoto(bitmap: Bitmap): Boolean {
        try {
            val tempFile = tempPhotoFile
            if (tempFile.exists()) {
                tempFile.delete()
            }
            val fos = FileOutputStream(tempFile)
            // PNG ignores the quality value; 100 is only passed to satisfy the signature.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            return true
        } catch (ex: Exception) {
            DebugLogger.instance.logError(ex)
            return false
        }
    }

    private val tempPhotoFile: File
        get() = File(context.filesDir, "profile_photo_temp")
}
