package com.dorvevel.activities;

import android.content.DialogInterface;

class WizualizacjeSecondDialogListener implements DialogInterface.OnClickListener{
    final WizualizacjeActivity activity;

    WizualizacjeSecondDialogListener(WizualizacjeActivity activity) {
        this.activity = activity;
    }

    /**
     * Any button press is forwarded as the second choice; id is ignored.
     */
    public void onClick(DialogInterface dialog, int id) {
        activity.appService.handleSecondChoice();
    }
}
