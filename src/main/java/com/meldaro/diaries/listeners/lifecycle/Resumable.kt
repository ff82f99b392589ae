/*
 * Marks an object that can be told to resume.
 */
package com.meldaro.diaries.listeners.lifecycle

interface Resumable {
    fun resume()
}
