/*
 * Long-press listener for injector 3. It reads the activity's service at press time, so that field
 * must be set before the view can be long-pressed.
 */
package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuInjector3LongClickListener implements View.OnLongClickListener {
    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuInjector3LongClickListener(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports a long press on injector 3. Returning true consumes it, so no click follows.
     */
    public boolean onLongClick(View v) {

        activity.service.injectorLongClicked(3);
        return true;
    }
}
