/*
 * Hosts the purchase fragment and owns a BillingManager. The manager is created and bound in
 * setupViews and released in onDestroy. showMessage forwards its string to launchPurchase. Results
 * under request code 181 go back to the manager. A pro-status change returns RESULT_OK and closes
 * the activity.
 */
package com.meldaro.diaries.ui.activities

import android.app.Activity
import android.content.Intent
import com.meldaro.diaries.billing.BillingListener
import com.meldaro.diaries.billing.BillingManager
import com.meldaro.diaries.purchase.PurchaseFragment
import com.meldaro.diaries.habitstracker.R

/**
 * Purchase activity.
 *
 */
class PurchaseActivity : BaseActivity(), BillingListener {

    /**
     * Assigned in setupViews, which BaseActivity.onCreate calls, so it is set before
     * onActivityResult or onDestroy can run.
     */
    private lateinit var purchaseManager: BillingManager

    override fun onProVersionChanged(isPro: Boolean) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getLayoutId() = R.layout.activity_container

    override fun setupViews() {
        purchaseManager = BillingManager(this)
        purchaseManager.bindBillingService()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportFragmentManager.beginTransaction()
                .replace(R.id.container, PurchaseFragment())
                .commit()
    }

    override fun showMessage(message: String) {
        purchaseManager.launchPurchase(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only request code 181 is handed to the billing manager; every other code goes to the
            // superclass.
            181 -> purchaseManager.onPurchaseResult(data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        purchaseManager.release()
        super.onDestroy()
    }
}
