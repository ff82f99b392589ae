/*
 * Base for persisted entities. The generated id starts at -1 until the database assigns one; the
 * id also serves as the item id and decides whether an entity is new.
 */
package com.meldaro.diaries.entities

import com.j256.ormlite.field.DatabaseField
import com.meldaro.diaries.listeners.ItemIdProvider

import java.io.Serializable

abstract class Entity(
        @DatabaseField(generatedId = true)
        var id: Long = -1
) : Serializable, ItemIdProvider {

    open override val itemId: Long
        get() = id

    val isNew: Boolean
        get() = id == -1L

    companion object {

        /**
         * True when both are null, or both are non-null with equal ids. One null and one non-null
         * gives false.
         */
        fun isTheSameId(e1: Entity?, e2: Entity?): Boolean {
            if ((e1 == null && e2 == null)
                    || (e1 != null && e2 != null && (e1.id == e2.id))) {
                return true
            }
            return false
        }
    }
}
