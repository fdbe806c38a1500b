package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuClickListener5 implements View.OnClickListener {

    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuClickListener5(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on this view reports injector 5 to the service.
     */
    public void onClick(View v) {
        activity.service.injectorClicked(5);
    }

}
