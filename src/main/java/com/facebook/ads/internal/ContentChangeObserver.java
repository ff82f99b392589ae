/*
 * Forwards each content change, delivered through the given Handler, to a ChangeListener, and
 * skips changes this observer makes itself.
 */
package com.facebook.ads.internal;

import android.database.ContentObserver;
import android.os.Handler;

class ContentChangeObserver extends ContentObserver {

  private final ChangeListener callback;

  ContentChangeObserver(Handler handler, ChangeListener listener) {
    super(handler);
    callback = listener;
  }

  @Override
  public boolean deliverSelfNotifications() {
    return false;
  }

  @Override
  public void onChange(boolean selfChange) {
    // The selfChange flag is not passed on.
    callback.onContentChanged();
  }
}
