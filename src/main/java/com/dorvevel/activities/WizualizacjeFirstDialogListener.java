package com.dorvevel.activities;

import android.content.DialogInterface;

class WizualizacjeFirstDialogListener implements DialogInterface.OnClickListener {
    final WizualizacjeActivity activity;

    WizualizacjeFirstDialogListener(WizualizacjeActivity activity) {
        this.activity = activity;
    }

    /**
     * Any button press is forwarded as the first choice; id is ignored.
     */
    public void onClick(DialogInterface dialog, int id) {
        activity.appService.handleFirstChoice();
    }
}
