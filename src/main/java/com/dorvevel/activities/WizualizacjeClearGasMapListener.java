/*
 * Dialog button listener that asks the activity's service to clear the gas map; appService is read
 * at click time, so it must be set by then.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class WizualizacjeClearGasMapListener implements DialogInterface.OnClickListener{
    final WizualizacjeActivity activity;

    WizualizacjeClearGasMapListener(WizualizacjeActivity activity) {
        this.activity = activity;
    }

    /**
     * Has the service clear the gas map; id is ignored.
     */
    public void onClick(DialogInterface dialog, int id) {
        activity.appService.clearGasMap();
    }
}
