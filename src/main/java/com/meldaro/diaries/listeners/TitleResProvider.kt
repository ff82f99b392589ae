/*
 * Returns a title as an Int, unlike TitleProvider's Context-built string.
 */
package com.meldaro.diaries.listeners

interface TitleResProvider {
    fun getTitle(): Int
}
