/*
 * Host callbacks: refresh after each filter change, bindAppBar after setup.
 */
package com.meldaro.diaries.filterbar

import android.view.View

interface FilterBarListener {
    fun bindAppBar(appBar: View)

    fun refresh()
}
