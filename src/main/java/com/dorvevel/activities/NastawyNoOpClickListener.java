/*
 * Dialog button listener for NastawyActivity whose click handler is empty, so any effect of the
 * press comes from the dialog itself.
 */
package com.dorvevel.activities;

import android.content.DialogInterface;

class NastawyNoOpClickListener implements DialogInterface.OnClickListener {

	@SuppressWarnings("unused")
	final NastawyActivity activity;
	
	NastawyNoOpClickListener(NastawyActivity activity) {

		this.activity = activity;
	}
    
	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
