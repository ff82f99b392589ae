/*
 * Looks up a case number by SyncResult ordinal. Success maps to 1, InvalidDB maps to 2, and any
 * other result reads 0 from the array default.
 */
package com.meldaro.diaries.backup.cloud;

import com.meldaro.diaries.backup.core.model.SyncResult;

public final class DbResultSwitchMap {

    public static final int[] $EnumSwitchMapping$0;
    
    static {
        $EnumSwitchMapping$0 = new int[SyncResult.values().length];
        $EnumSwitchMapping$0[SyncResult.Success.ordinal()] = 1;
        $EnumSwitchMapping$0[SyncResult.InvalidDB.ordinal()] = 2;
    }
}
