/*
 * Reports a position change, passing only the position held before it.
 */
package com.meldaro.diaries.listeners

interface PositionCallback {
    fun onPositionChanged(oldPosition: Int)
}
