/*
 * Holds one picker row: its title, sound key, and kind.
 */
package com.meldaro.diaries.ui.activities.sound

class SoundItem constructor(var title: String, val key: String?, val type: SoundType)
