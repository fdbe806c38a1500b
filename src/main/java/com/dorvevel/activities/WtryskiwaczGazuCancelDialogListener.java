/*
 * Handles a dialog button by only cancelling the dialog; unlike dismissing, cancelling also runs
 * any cancel listener set on it.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class WtryskiwaczGazuCancelDialogListener implements DialogInterface.OnClickListener{
    final WtryskiwaczGazuActivity activity;

    WtryskiwaczGazuCancelDialogListener(WtryskiwaczGazuActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

    }
}
