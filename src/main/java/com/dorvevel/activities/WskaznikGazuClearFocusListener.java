/*
 * A long press takes focus from the activity's message text; returning false leaves the long press
 * unconsumed.
 */
package com.dorvevel.activities;

import android.view.View;

class WskaznikGazuClearFocusListener implements View.OnLongClickListener {
    final WskaznikGazuActivity activity;

    WskaznikGazuClearFocusListener(WskaznikGazuActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View v) {
        activity.messageText.clearFocus();
        return false;
    }
}
