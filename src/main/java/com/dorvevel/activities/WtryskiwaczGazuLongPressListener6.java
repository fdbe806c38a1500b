package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuLongPressListener6 implements View.OnLongClickListener {
    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuLongPressListener6(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports a long press on injector 6. Returning true consumes it, so no click follows.
     */
    public boolean onLongClick(View v) {

        activity.service.injectorLongClicked(6);
        return true;
    }
}
