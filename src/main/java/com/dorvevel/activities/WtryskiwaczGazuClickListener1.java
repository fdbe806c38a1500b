package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuClickListener1 implements View.OnClickListener {

    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuClickListener1(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on this view reports injector 1 to the service.
     */
    public void onClick(View v) {
        activity.service.injectorClicked(1);
    }

}
