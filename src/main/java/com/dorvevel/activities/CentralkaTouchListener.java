/*
 * Swaps the button image on press and release, choosing between two image pairs by whether the
 * activity's type is spSzary. Returning false leaves the touch unconsumed, so the view's own
 * handling, such as clicks, still runs.
 */
package com.dorvevel.activities;

import android.view.MotionEvent;
import android.view.View;

import com.dorvevel.R;
import com.dorvevel.fuel.StatusColor;

class CentralkaTouchListener implements View.OnTouchListener {

    final CentralkaActivity activity;

    CentralkaTouchListener( CentralkaActivity activity ){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up change the image; every other action leaves it as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.getCentralkaType() == StatusColor.spSzary) {
                activity.buttonImage.setImageResource(R.drawable.centralka_on_off);
            } else {
                activity.buttonImage.setImageResource(R.drawable.centralka_on_on);
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (activity.getCentralkaType() == StatusColor.spSzary) {
                activity.buttonImage.setImageResource(R.drawable.centralka_off_off);
            } else {
                activity.buttonImage.setImageResource(R.drawable.centralka_off_on);
            }
        }
        return false;
    }
}
