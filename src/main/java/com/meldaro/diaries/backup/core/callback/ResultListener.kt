/*
 * Delivers the SyncResult outcome of a finished sync operation to its caller.
 */
package com.meldaro.diaries.backup.core.callback

import com.meldaro.diaries.backup.core.model.SyncResult

interface ResultListener {

    fun onResult(result: SyncResult)
}
