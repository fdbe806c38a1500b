/*
 * Maps the checked layout radio button to a ChartLayout value on chartConfig and saves that
 * value's ordinal as pOscylskopPolozenieWykresow; while chartConfig is null, nothing is applied or
 * stored.
 */
package com.dorvevel.activities;

import android.widget.RadioGroup;

import com.dorvevel.ChartLayout;
import com.dorvevel.R;

/**
 * Applies the chart layout chosen in the oscilloscope settings – automatic,
 * all on one, or individual – and persists the choice.
 */
class UstawieniaOscyloskopuLayoutListener implements RadioGroup.OnCheckedChangeListener {

	final UstawieniaOscyloskopuActivity activity;

	UstawieniaOscyloskopuLayoutListener(final UstawieniaOscyloskopuActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		if(activity.chartConfig != null) {
			// An unmatched id keeps the current layout, and its ordinal is still saved below;
			// because ordinals are stored, reordering the ChartLayout constants would change what
			// the saved numbers mean.
			switch (checkedId) {
                case R.id.rdbtRozmiesczenieAuto:
                    activity.chartConfig.setRozmieszczenie(ChartLayout.rwAutomatycznie);
                    break;
                case R.id.rdbtRozmiesczenie1Linia:
                    activity.chartConfig.setRozmieszczenie(ChartLayout.rwWszystkieNaJedynym);
                    break;
                case R.id.rdbtRozmiesczenieReczne:
                    activity.chartConfig.setRozmieszczenie(ChartLayout.rwIndywidualnie);
                    break;
            }
            // zapisuj jako właściwość
            activity.savePreferenceInt("pOscylskop", "pOscylskopPolozenieWykresow", activity.chartConfig.getRozmieczenieWykresow().ordinal());
		}
	}
}
