/*
 * Routes crash reporting and Firebase Analytics calls through one object. setCollectionEnabled
 * switches collection for both services at once. The property, event and screen methods send data
 * only when AppPreferences.shouldShowHelpDevelopers allows it, and they log any exception from
 * Firebase instead of rethrowing it.
 */
package com.meldaro.diaries.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.firebase.analytics.FirebaseAnalytics
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.preferences.AppPreferences
import io.fabric.sdk.android.Fabric
import kotlin.reflect.KClass

object Analytics {

    private fun initCrashlytics(context: Context, enabled: Boolean) {
        // Fabric is set up only once per process, so the enabled flag from the first call decides
        // whether the Crashlytics core is disabled, and later calls do not change it.
        if (!Fabric.isInitialized()) {
            val crashlyticsKit = Crashlytics.Builder()
                    .core(CrashlyticsCore.Builder().disabled(!enabled).build())
                    .build()
            Fabric.with(context, crashlyticsKit)
        }
    }

    fun setCollectionEnabled(context: Context, enabled: Boolean) {
        initCrashlytics(context, enabled)
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enabled)
    }

    fun setProfileProperty(context: Context, profileType: ProfileType, hasDataOfType: Boolean) {
        if (AppPreferences.instance.shouldShowHelpDevelopers(context)) {
            // Profile types with no user property are skipped. The others are recorded as "1" when
            // data of that type exists and as "0" otherwise.
            profileType.userProperty?.let {
                try {
                    val value: String = if (hasDataOfType) "1" else "0"
                    FirebaseAnalytics.getInstance(context).setUserProperty(it, value)
                } catch (e: Exception) {
                    DebugLogger.instance.logError(e)
                }
            }
        }
    }

    fun trackEvent(context: Context, eventName: String, params: Bundle?) {
        DebugLogger.instance.log("Analytics trackEvent: $eventName $params")
        if (AppPreferences.instance.shouldShowHelpDevelopers(context)) {
            try {
                FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
            } catch (e: Exception) {
                DebugLogger.instance.logError(e)
            }
        }
    }

    fun trackScreen(context: Activity, screenName: String, fragmentClass: KClass<out Fragment>) {
        if (AppPreferences.instance.shouldShowHelpDevelopers(context)) {
            try {
                // The fragment's simple class name is passed as the screen class override, so
                // screens are grouped by fragment type.
                FirebaseAnalytics.getInstance(context).setCurrentScreen(context, screenName, fragmentClass.java.simpleName)
            } catch (e: Exception) {
                DebugLogger.instance.logError(e)
            }
        }
    }
}
