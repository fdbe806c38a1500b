package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuClickListener6 implements View.OnClickListener {

    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuClickListener6(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on this view reports injector 6 to the service.
     */
    public void onClick(View v) {
        activity.service.injectorClicked(6);
    }

}
