package com.meldaro.diaries.listeners

interface ItemIdProvider {

    /**
     * Identifier of the item this object stands for.
     */
    fun getItemId(): Long
}
