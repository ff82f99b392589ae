/*
 * Runs queryPurchases off the UI thread and stores whether a pro_version purchase exists.
 */
package com.meldaro.diaries.billing

import android.os.AsyncTask

class ProVersionCheckTask(
        private val billing: BillingManager
) : AsyncTask<Void, Void, Boolean>() {

    /**
     * True if any purchase has id pro_version; an empty list gives false.
     */
    override fun doInBackground(vararg voids: Void): Boolean {
        return billing.queryPurchases().any {
            it.productId == "pro_version"
        }
    }

    override fun onPostExecute(haveProPurchase: Boolean) {
        onProStatusChecked(haveProPurchase)
    }

    /**
     * A cancelled check leaves the stored flag unchanged.
     */
    override fun onCancelled() {}

    protected fun onProStatusChecked(haveProPurchase: Boolean) {
        billing.markProPurchased(haveProPurchase)
    }
}
