/*
 * Fixed set of profile kinds, each paired with an avatar drawable and a title string resource.
 * userProperty is null for every kind.
 */
package com.meldaro.diaries.entities

import android.content.Context

import com.meldaro.diaries.habitstracker.R

enum class ProfileType(
        val imageRes: Int,
        val titleRes: Int,
        val userProperty: String?
) {

    Health(R.drawable.ava_health, R.string.tutorial_type_1, null),
    Mood(R.drawable.ava_mood, R.string.tutorial_type_2, null),
    Sport(R.drawable.ava_sport, R.string.tutorial_type_3, null),
    Body(R.drawable.ava_form, R.string.tutorial_type_4, null),
    Productivity(R.drawable.ava_productivity, R.string.tutorial_type_5, null),
    Other(R.drawable.ava_default, R.string.tutorial_type_6, null);

    companion object {
        /**
         * Returns all constants in declaration order as a new mutable list.
         */
        fun valuesForEditor(): List<ProfileType> = values().toMutableList()
    }

    /**
     * Reads the avatar name array from resources. The result is the same for every constant.
     */
    fun getAvas(context: Context): List<String> = context.resources.getStringArray(R.array.profile_avatars).toList()

}
