/*
 * Callback that hands over a selected Profile to its implementer.
 */
package com.meldaro.diaries.listeners

import com.meldaro.diaries.entities.Profile

interface ProfileCallback {
    fun onProfileSelected(profile: Profile)
}
