package com.dorvevel.activities;

import android.content.DialogInterface;

class MainReconnectClickListener implements DialogInterface.OnClickListener {

    /**
     * Held so that the click can end the app.
     */
    final MainActivity activity;

    MainReconnectClickListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // The button index is ignored; this listener only calls exitApp.
        activity.exitApp();
    }
}
