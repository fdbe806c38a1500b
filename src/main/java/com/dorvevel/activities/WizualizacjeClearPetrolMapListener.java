/*
 * Dialog button listener that asks the activity's service to clear the petrol map; appService is
 * read at click time, so it must be set before the dialog is answered.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class WizualizacjeClearPetrolMapListener implements DialogInterface.OnClickListener {
    final WizualizacjeActivity activity;

    WizualizacjeClearPetrolMapListener(WizualizacjeActivity activity) {
        this.activity = activity;
    }

    /**
     * Has the service clear the petrol map; id is ignored.
     */
    public void onClick(DialogInterface dialog, int id) {
        activity.appService.clearPetrolMap();
    }
}
