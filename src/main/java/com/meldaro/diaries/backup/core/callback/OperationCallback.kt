/*
 * Callback with separate success and failure methods, for operations that produce no result value.
 */
package com.meldaro.diaries.backup.core.callback

interface OperationCallback {

    fun success()

    fun failed()
}
