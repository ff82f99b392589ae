/*
 * Marks an object that can be asked to refresh itself.
 */
package com.meldaro.diaries.listeners

interface Refreshable {
    fun refresh()
}
