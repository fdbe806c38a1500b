/*
 * Forwards taps as injector 8 to the activity's service, which is read at click time, so the
 * service must be set before any tap.
 */
package com.dorvevel.activities;

import android.view.View;

class WtryskiwaczGazuInjector8ClickListener implements View.OnClickListener {

    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuInjector8ClickListener(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on this view reports injector 8 to the service.
     */
    public void onClick(View v) {
        activity.service.injectorClicked(8);
    }

}
