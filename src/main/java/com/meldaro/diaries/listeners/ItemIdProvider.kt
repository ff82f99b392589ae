/*
 * Exposes a single read-only Long identifier for an implementing item.
 */
package com.meldaro.diaries.listeners

interface ItemIdProvider {

    val itemId: Long
}
