package com.dorvevel.activities;

import android.widget.CompoundButton;

/**
 * Saves the "colour the notifications" preference and tells the service
 * to refresh its notifications.
 */
class UstawieniaAplikacjColorNotifyListener implements CompoundButton.OnCheckedChangeListener {

    final UstawieniaAplikacjActivity activity;

	UstawieniaAplikacjColorNotifyListener(final UstawieniaAplikacjActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Saved first, then applied. This needs a bound service, because service is dereferenced
        // below.
        activity.savePreference("pOgolne", "pKolorujPowiadomienia", isChecked);

        // zastosuj ustawienie
    	activity.service.refreshNotifications();
	}
}
