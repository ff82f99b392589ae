// Stand-in for the maker's unpublished library class com.meldaro.library.utils.SettingsBus: posts a setting as an in-app broadcast.
package com.meldaro.library.utils;

import android.app.Activity;
import android.content.Intent;

import com.meldaro.library.utils.values.Setting;

/**
 * A setting goes out as a broadcast limited to this app: the action is the setting's key and the
 * value rides in an extra under the same key. Receivers register for the key as the action.
 */
public final class SettingsBus {

    private SettingsBus() {
    }

    public static void post(Activity activity, Setting setting) {
        Intent intent = new Intent(setting.getKey());
        intent.setPackage(activity.getPackageName());
        switch (setting.getType()) {
            case BOOLEAN:
                intent.putExtra(setting.getKey(), (Boolean) setting.getValue());
                break;
        }
        activity.sendBroadcast(intent);
    }
}
