package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuLongPressListener2 implements View.OnLongClickListener {
    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuLongPressListener2(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports a long press on injector 2. Returning true consumes it, so no click follows.
     */
    public boolean onLongClick(View v) {

        activity.service.injectorLongClicked(2);
        return true;
    }
}
