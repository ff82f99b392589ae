/*
 * Adds list-screen hooks and a broadcast receiver: the prolonged action broadcast and resume()
 * both lead to onProlonged. The receiver is registered on the host activity in onAttach and
 * unregistered in onDetach, so those two calls must stay paired.
 */
package com.meldaro.diaries.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.meldaro.diaries.listeners.lifecycle.Resumable

abstract class BaseListFragment : BaseFragment(), Resumable {

    /**
     * The intent's contents are ignored; each matching broadcast simply triggers onProlonged.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onProlonged()
        }
    }

    open fun onProlonged() {}

    open fun refreshAdapter() {}

    open fun onListLoaded() {}

    open fun isFilterAvailable() = false

    open fun hasCustomTitle() = false

    open fun reloadWidgets() {}

    open fun clearViewCache() {}

    override fun resume() {
        onProlonged()
    }

    override fun onAttach(context: Context) {
        // Registration happens before the base onAttach, so it comes before the locale and title
        // work.
        activity?.registerReceiver(receiver, IntentFilter("com.meldaro.diaries.habitstracker.ACTION_PROLONGED"))
        super.onAttach(context)
    }

    override fun onDetach() {
        activity?.unregisterReceiver(receiver)
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewsDestroyed()
    }
}
