/*
 * Keeps one shared DatabaseHelper obtained from ORMLite's OpenHelperManager. setHelper must run
 * before helper or getHelper, which throw when no helper is set. setHelper releases any previous
 * helper first, and releaseHelper both releases the helper and clears it.
 */
package com.meldaro.diaries.db.support

import android.content.Context
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.meldaro.diaries.db.DatabaseHelper

object HelperFactory {

        private var databaseHelper: DatabaseHelper? = null

        val helper: DatabaseHelper
            @JvmName("helper") get() {
                return databaseHelper!!
            }

        fun getHelper() = helper

        fun releaseHelper() {
            OpenHelperManager.releaseHelper()
            databaseHelper = null
        }

        fun setHelper(context: Context) {
            if (databaseHelper != null)
                releaseHelper()
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper::class.java)
        }
}
