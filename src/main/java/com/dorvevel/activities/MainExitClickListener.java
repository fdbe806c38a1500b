/*
 * Dialog button listener that ends the app through MainActivity.exitApp, so attach it only to the
 * button that should exit.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class MainExitClickListener implements DialogInterface.OnClickListener {

    /**
     * Held so that the click can end the app.
     */
    final MainActivity activity;

    MainExitClickListener(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // The button index is ignored; this listener only calls exitApp.
        activity.exitApp();
    }
}
