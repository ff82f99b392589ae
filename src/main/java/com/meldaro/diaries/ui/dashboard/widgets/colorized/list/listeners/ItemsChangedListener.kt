/*
 * Callback that receives the changed items; the list may be null.
 */
package com.meldaro.diaries.ui.dashboard.widgets.colorized.list.listeners

interface ItemsChangedListener<T> {
    fun onItemsChanged(list: List<T>?)
}
