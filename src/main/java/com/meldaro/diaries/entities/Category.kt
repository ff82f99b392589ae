/*
 * Holds a persisted category that may point to a parent category; its text form puts two tabs
 * before the name for each saved ancestor, so nesting depth shows as indentation.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DatabaseField

data class Category(
        @DatabaseField
        var name: String? = null,

        @DatabaseField(columnName = "parent_id", foreign = true, foreignAutoRefresh = true, defaultValue = "-1")
        var parent: Category? = null,

        @DatabaseField
        var comment: String? = null,

        @DatabaseField
        var position: Int = -1
) : Entity() {

    val nameWithPaddings: String
        get() {
            val builder = StringBuilder(name?.toString() ?: "")
            var parentCategory = parent
            // The walk stops at the first unsaved parent (id still -1), which adds no indent. A
            // saved parent with a saved grandparent gives four tabs.
            while (parentCategory != null && !parentCategory.isNew) {
                builder.insert(0, "\t\t")
                parentCategory = parentCategory.parent
            }

            return builder.toString()
        }

    override fun toString(): String {
        return nameWithPaddings
    }
}
