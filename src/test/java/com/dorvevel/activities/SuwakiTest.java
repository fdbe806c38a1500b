/*
 * Checks the sliders screen: the mixture and idle-speed controls write to controller settings 65
 * and 56, and their fields show what the controller then holds. The mixture starts at 130, and the
 * screen opens with the nozzle message hidden and the idle-speed row visible.
 */
package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.dorvevel.AppHost;
import com.dorvevel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuwakiTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void movesTheMixtureAndIdleSpeedOnTheControllerAndShowsWhatItHolds() throws Exception {
        host = new AppHost();
        host.controller.set("setting.65", 130);
        host.connect();
        final SuwakiActivity screen = host.launch(SuwakiActivity.class);
        final EditText mixture = screen.findViewById(R.id.edSuwakMieszankiWartosc);
        final EditText idle = screen.findViewById(R.id.edtSuwakWolneObrotyWartosc);
        View nozzles = screen.findViewById(R.id.llKomunikatDysze);
        assertEquals("130 %", mixture.getText().toString());
        assertEquals(View.GONE, nozzles.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSuwakWolneObroty).getVisibility());

        // The click handler is called directly with a null view; one step up should make setting
        // 65 read 131 and the field "131 %", and at that value the nozzle message appears.
        screen.btnMieszankaGoraClick(null);
        // Waits on both the controller and the field, since the field is expected to follow what
        // the controller holds, not the click.
        AppHost.idleUntil(() -> host.controller.get("setting.65", 0) == 131
                && mixture.getText().toString().equals("131 %"), 5000);
        assertEquals(View.VISIBLE, nozzles.getVisibility());
        assertEquals(screen.getString(R.string.KomunikatDyszeZaMale),
                ((EditText) screen.findViewById(R.id.edtKomunikatDysze)).getText().toString());

        screen.btnWolneObrotyDolClick(null);
        // One step down on idle speed is expected to leave 127 both in setting 56 and in the
        // field.
        AppHost.idleUntil(() -> host.controller.get("setting.56", 0) == 127
                && idle.getText().toString().equals("127"), 5000);
    }
}
