package com.dorvevel.activities;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.R;

/**
 * Sets every indicator value's text size to the measured value-panel height
 * of the first indicator divided by 2.5.
 */
class TrybProstyTextSizeRunnable implements Runnable {

	final TrybProstyActivity activity;

	TrybProstyTextSizeRunnable(final TrybProstyActivity parent) {
		this.activity = parent;
	}

	public void run() {
		float valueSize = 0;
		// Only the first view is measured; the others reuse that size. A 50 px panel gives 20 px
		// values.
		for (int i = 0; i < activity.indicatorViews.size(); i++) {
			final View view = (View) activity.indicatorViews.get(i);
			final LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.llTrybProstyWartosc);
			final TextView valueText = (TextView) view.findViewById(R.id.tvParametrWskaznika);
			// wszystkie powinny mieć taką samą wysokość
			if(i == 0) {
				valueSize = mainLayout.getMeasuredHeight();
				valueSize = valueSize / 2.5f;
			}
			// The size is in raw pixels, not sp.
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
		}
	}
}
