/*
 * Forwards taps as injector 5 to the activity's service, which is read at click time, so the
 * service must be set before any tap.
 */
package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuInjector5ClickListener implements View.OnClickListener {

    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuInjector5ClickListener(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on this view reports injector 5 to the service.
     */
    public void onClick(View v) {
        activity.service.injectorClicked(5);
    }

}
