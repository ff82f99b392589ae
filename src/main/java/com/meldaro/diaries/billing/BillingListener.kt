/*
 * Callbacks through which a host activity learns of pro-status changes.
 */
package com.meldaro.diaries.billing

interface BillingListener {

    fun onProVersionChanged(pro: Boolean)

    fun showMessage(message: String)

}
