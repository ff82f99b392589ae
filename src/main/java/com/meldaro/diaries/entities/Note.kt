package com.meldaro.diaries.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import java.io.File
import java.util.Date

/**
 * The photo fields only mark which slots are used; the files themselves are
 * dataDir/notes/<note id>/photo1.jpg to photo4.jpg.
 */
data class Note(
        @DatabaseField(columnName = "profile_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1")
        var profile: Profile? = null,

        @DatabaseField
        var title: String? = null,

        @DatabaseField
        var description: String? = null,

        @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
        var date: Date? = null,

        @DatabaseField(columnName = "category_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1")
        var category: Category? = null,

        @DatabaseField(columnName = "photo_first")
        var photoFirst: String? = null,

        @DatabaseField(columnName = "photo_second")
        var photoSecond: String? = null,

        @DatabaseField(columnName = "photo_third")
        var photoThird: String? = null,

        @DatabaseField(columnName = "photo_fourth")
        var photoFourth: String? = null
) : Entity() {

    /**
     * Takes the folder itself, so removing it needs no Note instance.
     */
    companion object {

        /**
         * Deletes the folder with everything in it; a missing folder is left as it is.
         */
        fun deleteNoteFolder(folder: File) {
            // deleteRecursively removes children before their folder and keeps going past entries
            // it cannot delete.
            folder.deleteRecursively()
        }
    }
}
