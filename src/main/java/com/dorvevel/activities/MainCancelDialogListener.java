package com.dorvevel.activities;

import android.content.DialogInterface;

class MainCancelDialogListener implements DialogInterface.OnClickListener {

    /**
     * Stored but never read; the click only dismisses the dialog.
     */
    final MainActivity activity;

    MainCancelDialogListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The button index is ignored, so every button closes the dialog.
        dialog.dismiss();
    }
}
