/*
 * Kinds of picker row; SoundListAdapter chooses icon and click handling by these.
 */
package com.meldaro.diaries.ui.activities.sound

enum class SoundType {
    DEFAULT, APP_SOUND, USER_SOUND, NONE
}
