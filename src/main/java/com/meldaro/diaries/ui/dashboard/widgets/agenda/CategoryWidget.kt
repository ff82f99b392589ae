/*
 * Adds a chosen category id to a colorized dashboard widget and expands it into that category plus
 * its children. The category travels with the color and base data through the same JSON
 * parameters. Subclasses read it back with initializeCustomParameters after setDefaultData.
 */
package com.meldaro.diaries.ui.dashboard.widgets.agenda

import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.helpers.DiaryUtils
import com.meldaro.diaries.ui.dashboard.widgets.WidgetType
import org.json.JSONObject

abstract class CategoryWidget(content: String?, widgetType: WidgetType) : ColorizedWidget(content, widgetType) {
    // -1 stands for all categories
    internal var category : Long = -1L

    /**
     * The chosen category first, then the ids DiaryUtils.collectChildCategoryIds adds for it; empty when
     * all categories are meant.
     */
    val categories : List<Long>
        get() {
            val category = this.category
            if (category != -1L) {
                val populatedCategoriesIds = mutableListOf(category)
                // A fresh copy of the category list is passed in, while populatedCategoriesIds
                // collects the results, so the chosen id stays first.
                DiaryUtils.collectChildCategoryIds(HelperFactory.getHelper().categories.toMutableList(), populatedCategoriesIds, category)
                return populatedCategoriesIds
            }
            return ArrayList()
        }

    override fun getDefaultWidgetParameters(): JSONObject {
        val params = super.getDefaultWidgetParameters()
        // The value -1 is written out too, so every saved widget carries this key.
        params.put(DATA_CATEGORY_KEY, category)
        return params
    }

    open fun initializeCustomParameters(jsonObject: JSONObject) {
        // getLong throws a JSONException when the key is absent, so content saved without a
        // category cannot be loaded.
        this.category = jsonObject.getLong(DATA_CATEGORY_KEY)
    }

    companion object {
        private const val DATA_CATEGORY_KEY = "category"
    }
}
