/*
 * Turns a SoundType ordinal into a case number: USER_SOUND is 1, DEFAULT is 2, NONE is 3 and
 * APP_SOUND is 4. Unlisted constants read 0.
 */
package com.meldaro.diaries.ui.activities.sound;

public final class SoundTypeSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    
    static {
        $EnumSwitchMapping$0 = new int[SoundType.values().length];
        $EnumSwitchMapping$0[SoundType.USER_SOUND.ordinal()] = 1;
        $EnumSwitchMapping$0[SoundType.DEFAULT.ordinal()] = 2;
        $EnumSwitchMapping$0[SoundType.NONE.ordinal()] = 3;
        $EnumSwitchMapping$0[SoundType.APP_SOUND.ordinal()] = 4;
    }
}
