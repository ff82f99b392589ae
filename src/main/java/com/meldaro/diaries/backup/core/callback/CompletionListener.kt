/*
 * Reports with a single flag whether an asynchronous operation finished successfully.
 */
package com.meldaro.diaries.backup.core.callback

interface CompletionListener {

    fun onCompleted(success: Boolean)
}
