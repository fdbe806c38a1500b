/*
 * Sends the OBD type picked in ObdUstawieniaActivity's radio group to the service, mapping each of
 * three radio ids to one ObdType value.
 */
package com.dorvevel.activities;

import android.widget.RadioGroup;

import com.dorvevel.ObdType;
import com.dorvevel.R;

class ObdUstawieniaCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

	final ObdUstawieniaActivity activity;

	ObdUstawieniaCheckedChangeListener(ObdUstawieniaActivity activity) {

		this.activity = activity;
	}

    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// While updating is true every check change is ignored, so buttons set from code are not
		// written back to the service; an id matching no case also does nothing.
		if( !activity.updating ) {

			switch(checkedId) {

				case R.id.rdbtbSterownikOBD:

                    activity.service.setObdType(ObdType.obdSterownik);

				break;


				case R.id.rdbtnModulOBD:

                    activity.service.setObdType(ObdType.obdModul);

				break;

				case R.id.rdbtnBrakOBD:

                    activity.service.setObdType(ObdType.obdBrak);

				break;
			}
		}
	}
}
