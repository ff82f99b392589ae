/*
 * Holds the tutorial's profile cards, starting with one blank TutorialProfileItem, and builds each
 * card holder with the hosting ProfileEditActivity and this adapter. selectedItem and imageView
 * are plain stored fields with no logic in their accessors. collectProfiles copies the items into
 * a new list, so later changes to the adapter's list do not alter a result already returned.
 */
package com.meldaro.diaries.tutorial.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.adapters.BaseListAdapter
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.ui.activities.edit.ProfileEditActivity
import com.meldaro.diaries.ui.activities.tutorial.ui.TutorialProfileItem

class ProfileCardAdapter(private val editHost: ProfileEditActivity) :
        BaseListAdapter<TutorialProfileItem>(ArrayList()) {

    var selectedItem: TutorialProfileItem? = null
        get() = field
        set(value) {
            field = value
        }

    var imageView: ImageView? = null
        get() = field
        set(value) {
            field = value
        }

    init {
        // One blank card is added at construction, so the adapter never starts empty.
        addItem(TutorialProfileItem())
    }

    /**
     * The cards as profiles, in list order.
     */
    fun collectProfiles(): List<Profile> = ArrayList<Profile>(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialProfileHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_profile_with_type_card, parent, false)
        return TutorialProfileHolder(editHost, this, view, true)
    }
}
