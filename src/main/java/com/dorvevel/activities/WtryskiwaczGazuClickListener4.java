package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuClickListener4 implements View.OnClickListener {

    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuClickListener4(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on this view reports injector 4 to the service.
     */
    public void onClick(View v) {
        activity.service.injectorClicked(4);
    }

}
