package com.dorvevel.activities;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.R;

/**
 * Sizes every gauge's value text by the measured value-panel height of the first
 * gauge divided by 3.5.
 */
class StrojenieTextSizeRunnable implements Runnable {

	final StrojenieOBDActivity activity;

	StrojenieTextSizeRunnable(final StrojenieOBDActivity parent) {
		activity = parent;
	}

	public void run() {
		// Only the first view is measured and the rest reuse its size. A 70 px panel gives 20 px
		// values.
		float valueSize = 0;
		for (int i = 0; i < activity.views.size(); i++) {
			final View view = (View) activity.views.get(i);
			final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llTrybProstyWartosc);
			final TextView textView = (TextView) view.findViewById(R.id.tvParametrWskaznika);
			if(i == 0) {
				// wszystkie powinny mieć taką samą wysokość
				valueSize = linearLayout.getMeasuredHeight();
				// ustaw rozmiar
				valueSize = valueSize / 3.5f;
			}
			// The unit is raw pixels, so the title tracks the measured height directly.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
		}
	}
}
