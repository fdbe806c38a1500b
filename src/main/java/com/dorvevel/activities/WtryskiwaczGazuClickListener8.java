package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuClickListener8 implements View.OnClickListener {

    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuClickListener8(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on this view reports injector 8 to the service.
     */
    public void onClick(View v) {
        activity.service.injectorClicked(8);
    }

}
