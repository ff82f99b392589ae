/*
 * Wraps an optional stored Profile as a tutorial card, copying its id, name, type and avatar and
 * keeping the chosen photo bitmap with it.
 */
package com.meldaro.diaries.ui.activities.tutorial.ui

import android.graphics.Bitmap
import com.meldaro.diaries.entities.Profile

class TutorialProfileItem(profile: Profile? = null) : Profile() {

    var profile: Profile? = profile

    init {
        profile?.let {
            id = it.id
            name = it.name
            type = it.type
            avatar = it.avatar
        }
    }

    var photo: Bitmap? = null
}
