package com.dorvevel.activities;

import android.content.DialogInterface;

import com.dorvevel.CorrectionType;

/**
 * Akcja przycisku kasowania korekty
 */

class KorektyCisGazuClickListener implements DialogInterface.OnClickListener {

    /**
     * Chart must already exist when the dialog button is pressed.
     */
    final KorektyActivity activity;

    KorektyCisGazuClickListener(KorektyActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The button index is ignored; this listener always resets the gas pressure correction.
        activity.chart.setCorrectionType(CorrectionType.rkCisGazu);
    }
}
