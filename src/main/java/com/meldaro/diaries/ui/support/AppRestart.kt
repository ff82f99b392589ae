package com.meldaro.diaries.ui.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Process

/**
 * Restarts the app: starts the launcher activity in a fresh task and ends the current process, so
 * everything is loaded anew (e.g. after a database restore).
 */
object AppRestart {

    fun restart(context: Context) {
        // Throws when the package has no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // CLEAR_TASK only works together with NEW_TASK; with both, the launcher starts alone and
        // the old activities are dropped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        if (context is Activity) context.finish()
        Process.killProcess(Process.myPid())
    }
}
