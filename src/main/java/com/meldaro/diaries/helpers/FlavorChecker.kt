/*
 * Answers flavor questions by comparing fixed strings. isHabitsOrOctoalarm and isHabitsTracker
 * always return true, and isPetsFlavor always returns false.
 */
package com.meldaro.diaries.helpers

// the flavor of this build is "habitstracker"
object FlavorChecker {
    val instance get() = this
    fun isHabitsOrOctoalarm(): Boolean {
        return "habitstracker" == "habitstracker" || "habitstracker" == "octoalarm"
    }

    fun isPetsFlavor(): Boolean {
        return "habitstracker" == "pets"
    }

    fun isHabitsTracker(): Boolean {
        return "habitstracker" == "habitstracker"
    }
}
