/*
 * Turns a ProfileType ordinal into a case number from 1 to 6.
 */
package com.meldaro.diaries.ui.activities.setup;

import com.meldaro.diaries.entities.ProfileType;

public final class ProfileTypeSwitchMap {
    
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Each of the six listed types gets its own number in the order Health, Mood, Sport, Body,
        // Productivity, Other. Any type not listed keeps 0.
        $EnumSwitchMapping$0 = new int[ProfileType.values().length];
        $EnumSwitchMapping$0[ProfileType.Health.ordinal()] = 1;
        $EnumSwitchMapping$0[ProfileType.Mood.ordinal()] = 2;
        $EnumSwitchMapping$0[ProfileType.Sport.ordinal()] = 3;
        $EnumSwitchMapping$0[ProfileType.Body.ordinal()] = 4;
        $EnumSwitchMapping$0[ProfileType.Productivity.ordinal()] = 5;
        $EnumSwitchMapping$0[ProfileType.Other.ordinal()] = 6;
    }
}
