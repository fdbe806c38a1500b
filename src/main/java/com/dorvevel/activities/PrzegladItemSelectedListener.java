package com.dorvevel.activities;

import android.view.View;
import android.widget.AdapterView;

import com.dorvevel.ItemAdapter;

/**
 * Passes the selected inspection item to the service and then moves the
 * selection to the first item whose value is zero.
 */
class PrzegladItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final PrzegladInstalacjiActivity activity;
	private final ItemAdapter adapter;

	/**
	 * żeby nie reagować na pierwszy raz, po wejściu to zdarza się
	 */
	int selectionCount;

	PrzegladItemSelectedListener(final PrzegladInstalacjiActivity parent, final ItemAdapter incomingAdapter) {
		activity = parent;
		adapter = incomingAdapter;
		selectionCount = 0;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
		// Programmatic setSelection calls below also arrive here and are counted.
		if(selectionCount > 0) {
			// Id 1 resets the value to zero. Items above id 1 must have text that parses as an
			// integer.
			if(activity.inspectionSpinner.getSelectedItemId() == 1) {
				// wybrano pierwszy
				activity.service.setInspectionDistance(0, 0);
			} else if(activity.inspectionSpinner.getSelectedItemId() > 1) {
				activity.service.setInspectionDistance(Integer.valueOf(activity.inspectionSpinner.getSelectedItem().toString()), activity.distancePerHour);
				// zaznacz pierwszy z wartością zero
				for (int i = 0; i < activity.inspectionSpinner.getCount(); i++) {
					// Stops at the first zero entry. If there is none, the selection stays where
					// it is.
					if(adapter.getItemAt(i).getValue() == 0) {
						activity.inspectionSpinner.setSelection(i);
						break;
					}
				}
			}
		}
		selectionCount++;
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
