/*
 * Connects an activity to the Play in-app billing service over AIDL, reads owned purchases and
 * runs the purchase flow. bindBillingService must be called first; when the connection arrives, a
 * MainActivity host gets a background ProVersionCheckTask that calls queryPurchases and passes the
 * result to markProPurchased. launchPurchase opens the buy screen, and the activity must hand the
 * returned Intent to onPurchaseResult. markProPurchased stores the flag and notifies a
 * BillingListener host, and release unbinds and cancels a pending check.
 */
package com.meldaro.diaries.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import org.json.JSONException
import org.json.JSONObject
import vending.billing.inapp.aidl.InAppBillingService
import com.meldaro.diaries.R as DiariesR

class BillingManager(val activity: Activity) {

    private val apiVersion = 3
    private val itemType = "inapp"

    private var proVersionTask: ProVersionCheckTask? = null

    /**
     * Null until the connection arrives and after a disconnect; calls go through ?. so while
     * unbound queryPurchases returns an empty list and launchPurchase does nothing.
     */
    private var billingService: InAppBillingService? = null
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            billingService = null
        }

        // Only a MainActivity host starts the pro check; the task is kept so release can cancel
        // it.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            billingService = InAppBillingService.Stub.asInterface(service)

            if (activity is MainActivity) {
                proVersionTask = ProVersionCheckTask(this@BillingManager)
                AppUtils.executeInBackground(proVersionTask!!)
            }
        }
    }

    private fun isResponseOk(skuDetails: Bundle?): Boolean {
        val responseCode = skuDetails?.getInt("RESPONSE_CODE") ?: return false
        return responseCode == 0
    }

    /**
     * Code 7 is the service's already-owned answer; a null bundle gives false.
     */
    private fun isAlreadyOwned(skuDetails: Bundle?): Boolean {
        val responseCode = skuDetails?.getInt("RESPONSE_CODE") ?: return false
        return responseCode == 7
    }

    private fun showSnackbar(message: String) {
        Snackbar.make(activity.findViewById<FrameLayout>(DiariesR.id.container), message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Returns the product id and token of each owned in-app item, or an empty list when unbound,
     * on a non-OK response or on RemoteException.
     */
    fun queryPurchases(): List<IapPurchasedProductResponse> {
        val purchases = ArrayList<IapPurchasedProductResponse>()

        try {
            val skuDetails = billingService?.getPurchases(apiVersion, activity.packageName, itemType, null)

            if (isResponseOk(skuDetails)) {

                val purchaseDataList = skuDetails!!
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST")

                // A malformed entry is logged and skipped so the remaining purchases still load.
                purchaseDataList?.forEach { rawPurchaseInfo ->
                    try {
                        val jsonObject = JSONObject(rawPurchaseInfo)
                        val id = jsonObject.getString("productId")
                        val token = jsonObject.getString("purchaseToken")
                        purchases.add(IapPurchasedProductResponse(id, token))
                    } catch (ex: JSONException) {
                        DebugLogger.logError(ex)
                    }
                }
            }
        } catch (ex: RemoteException) {
            DebugLogger.logError(ex)
        }

        return purchases
    }

    /**
     * The result only says whether binding started; the service itself arrives later in
     * onServiceConnected.
     */
    fun bindBillingService(): Boolean {
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.setPackage("com.android.vending")
        return activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Unbinds only while a service is connected, and cancels a pending pro check, interrupting it
     * if running.
     */
    fun release() {
        if (billingService != null) {
            activity.unbindService(serviceConnection)
        }

        if (proVersionTask != null) {
            proVersionTask!!.cancel(true)
        }
    }

    /**
     * Saves the flag under key_purchased before notifying the host, so a listener that reads
     * preferences sees the new value.
     */
    fun markProPurchased(pro: Boolean) {
        AppPreferences
                .saveBoolean(activity, activity.getString(R.string.key_purchased), pro)

        if (activity is BillingListener)
            (activity as BillingListener).onProVersionChanged(pro)
    }

    /**
     * On an OK response the buy screen starts and its result returns to the activity with request
     * code 181; an already-owned answer shows a message and grants pro instead. Other codes do
     * nothing, and exceptions are only logged.
     */
    fun launchPurchase(skuId: String) {
        try {
            val skuDetails = billingService?.getBuyIntent(apiVersion, activity.packageName, skuId, itemType, "DEVELOPER_PAYLOAD")

            when {
                isResponseOk(skuDetails) -> activity.startIntentSenderForResult(skuDetails!!.getParcelable<PendingIntent>("BUY_INTENT")!!.intentSender, 181, null, 0, 0, 0)
                isAlreadyOwned(skuDetails) -> {
                    showSnackbar(activity.getString(R.string.error_purchase_already_owned))
                    markProPurchased(true)
                }
            }
        } catch (ex: Exception) {
            DebugLogger.logError(ex)
        }

    }

    /**
     * A null Intent counts as failure. Code 0 is success (a missing RESPONSE_CODE extra also reads
     * as 0), 1 is cancellation, anything else is failure.
     */
    fun onPurchaseResult(data: Intent?) {
        if (data == null) {
            showSnackbar(activity.getString(R.string.purchase_failed))
            return
        }

        when (data.getIntExtra("RESPONSE_CODE", 0)) {
            // Posted to the app bar so the message, the MainActivity hook and the saved flag run
            // in that order on the UI thread.
            0 -> activity.findViewById<AppBarLayout>(DiariesR.id.app_bar).post(object : Runnable {

                override fun run() {
                    showSnackbar(activity.getString(R.string.purchase_success))
                    (activity as? MainActivity)?.onPurchaseSucceeded()
                    markProPurchased(true)
                }
            })
            1 -> showSnackbar(activity.getString(R.string.purchase_cancelled))
            else -> showSnackbar(activity.getString(R.string.purchase_failed))
        }
    }
}
