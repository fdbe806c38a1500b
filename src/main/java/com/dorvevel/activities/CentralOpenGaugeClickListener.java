/*
 * Click handler on CentralkaActivity that opens WskaznikGazuActivity through an explicit intent
 * built on the activity's base context.
 */
package com.dorvevel.activities;

import android.content.Intent;
import android.view.View;

class CentralOpenGaugeClickListener implements View.OnClickListener {
	final CentralkaActivity activity;

	CentralOpenGaugeClickListener(CentralkaActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View view) {
		Intent lIntent = new Intent(activity.getBaseContext(), WskaznikGazuActivity.class);
		activity.startActivity(lIntent);
	}
}
