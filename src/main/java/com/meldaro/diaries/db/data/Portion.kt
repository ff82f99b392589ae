/*
 * Holds paging state: items per page and the current page, both -1 until set, and whether that
 * page is loaded.
 */
package com.meldaro.diaries.db.data

class Portion {
    var itemsOnPage: Long = -1
    var currentPage: Long = -1
    var isLoaded: Boolean = false

    constructor(){}

    constructor(itemsOnPage: Long, currentPage: Long) {
        this.itemsOnPage = itemsOnPage
        this.currentPage = currentPage
    }
}
