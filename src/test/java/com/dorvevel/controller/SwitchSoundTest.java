/*
 * Checks the switching sound screen. Its two setting rows show settings 39 and 180 from
 * host.controller, a new choice on the second row is written back, and the button below the rows
 * makes the controller sound its buzzer.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.DzwiekPrzelaczaniaActivity;

import org.junit.Test;

public class SwitchSoundTest extends ScreenTest {

    /**
     * Returns the spinner of the setting row at index row; rows 0 and 1 hold settings 39 and 180.
     */
    private static Spinner choice(DzwiekPrzelaczaniaActivity screen, int row) {
        View setting = ((LinearLayout) screen.findViewById(R.id.llNastawy)).getChildAt(row);
        return (Spinner) setting.findViewById(R.id.spNastawaWybor);
    }

    @Test
    public void itsTwoRowsShowAndChangeTheControllersSettingsAndTheBuzzerSounds() throws Exception {
        host.controller.set("setting.39", 1);
        host.controller.set("setting.180", 2);
        host.connect();
        DzwiekPrzelaczaniaActivity sound = host.launch(DzwiekPrzelaczaniaActivity.class);

        // The spinner items are Integer values, so the selected item compares equal to the boxed
        // setting value.
        assertEquals(1, choice(sound, 0).getSelectedItem());
        assertEquals(2, choice(sound, 1).getSelectedItem());

        // Index 3 writes the value 3, so on this row an item's index and its value match.
        choice(sound, 1).setSelection(3);
        // Idling runs the spinner's selection listener on the main looper, and that listener sends
        // the write.
        AppHost.idle();
        awaitController("setting.180", 3);

        View nastawy = sound.findViewById(R.id.llNastawy);
        // the test button below the rows
        ((ViewGroup) nastawy.getParent()).getChildAt(1).performClick();
        awaitController("test.buzzer", 1);
    }
}
