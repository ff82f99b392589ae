// Stand-in for the takisoft preference fix (com.takisoft.fix:preference-v7, not served here): androidx's PreferenceFragmentCompat with onCreatePreferencesFix.
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

public abstract class PreferenceFragmentCompat extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey);

    // The library was built on the support preference package, where findPreference returns a plain
    // Preference that callers use directly: a key missing from the screen fails at the caller.
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Preference findPreference(@NonNull CharSequence key) {
        return super.findPreference(key);
    }
}
