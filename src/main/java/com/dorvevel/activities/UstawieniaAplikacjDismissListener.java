/*
 * Handles the OK button of the alert saying the interface cannot be changed while connected; it
 * only closes the dialog.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

/**
 * Dismisses the "change interface" dialog without doing anything else.
 */
class UstawieniaAplikacjDismissListener implements DialogInterface.OnClickListener {

    /**
     * Kept as a link to the click listener that built this one; onClick does not read it.
     */
    final UstawieniaAplikacjInterfaceClickListener parent;

	UstawieniaAplikacjDismissListener(final UstawieniaAplikacjInterfaceClickListener ustawieniaAplikacjInterfaceClickListener) {
		this.parent = ustawieniaAplikacjInterfaceClickListener;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
