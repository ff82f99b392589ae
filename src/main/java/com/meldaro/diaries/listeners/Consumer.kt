package com.meldaro.diaries.listeners

/**
 * Accepts a value without returning a result.
 * @param T type of the accepted value.
 */
fun interface Consumer<T> {
    /**
     * Handles one item; no result is returned to the caller.
     */
    fun accept(item: T)
}
