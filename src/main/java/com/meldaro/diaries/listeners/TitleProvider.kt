/*
 * Adds a Context-dependent title string to an item that has an id.
 */
package com.meldaro.diaries.listeners

import android.content.Context

interface TitleProvider : ItemIdProvider {
    fun titleFor(context: Context): String
}
