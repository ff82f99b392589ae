/*
 * Persisted profile with a name, an avatar, a type, a list position and optional image bytes. The
 * type is stored as its enum constant name and defaults to Other.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField

open class Profile(
        @DatabaseField
        var name: String? = null,

        @DatabaseField
        var avatar: String? = null,

        @DatabaseField(columnName = "profile_type", dataType = DataType.ENUM_STRING, defaultValue = "Other")
        var type: ProfileType? = null,

        @DatabaseField(columnName = "position")
        var position: Int = 0,

        @DatabaseField(columnName = "image_blob", dataType = DataType.BYTE_ARRAY)
        var imageBlob: ByteArray? = null
) : Entity()
