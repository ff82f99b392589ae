/*
 * Gives fragments shared lifecycle wiring: it inflates the subclass layout, applies the saved
 * locale and the title on attach, and calls setupViews once the view exists. Subclass hooks run in
 * a fixed order: hideBottomNavigation before inflation, setupViews after view creation, and
 * onViewsDestroyed after the superclass tears the view down. One Handler lives as long as the
 * fragment, and its queue is emptied whenever the view is destroyed.
 */
package com.meldaro.diaries.ui.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.meldaro.diaries.listeners.ReadyCheck
import com.meldaro.diaries.listeners.TitleResProvider
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.library.utils.LocaleUtils

abstract class BaseFragment : Fragment(), TitleResProvider, ReadyCheck {

    private val handler: Handler = Handler()

    fun getHandler() = handler

    fun rootView(): View = requireView()

    abstract fun getLayoutId(): Int

    open fun setupViews() {}

    open fun onViewsDestroyed() {}

    open fun hideBottomNavigation() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        hideBottomNavigation()
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onAttach(context: Context) {
        LocaleUtils.setLocale(context, AppPreferences.getLocale(context))
        activity?.let {
            // A title of 0 means the subclass has none, so the activity title is left unchanged.
            if (getTitle() != 0) it.setTitle(getTitle())
        }
        super.onAttach(context)
    }

    override fun onDestroyView() {
        // The null token clears every pending callback and message, so posted work cannot run
        // after the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        onViewsDestroyed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
    }

    /**
     * Subclasses report not ready unless they override this.
     */
    override fun isReady() = false
}
