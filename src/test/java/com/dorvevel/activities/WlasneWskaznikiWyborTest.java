/*
 * Checks the indicator picker: checking rows, by checkbox or by row tap, chooses at most six
 * indicators, the choice is stored in the uzywaneWskazniki preferences unless pamietajWskazniki is
 * false, and the preview button opens the display with the chosen ids. List position i stands for
 * indicator i + 1, as the previews of 1 to 6 show.
 */
package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorvevel.AppHost;
import com.dorvevel.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WlasneWskaznikiWyborTest {

    /**
     * The application context, used for strings and for both preference files.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Every test opens the picker through here, which also creates and connects the host that
     * tearDown stops.
     */
    private ListView openPicker() throws Exception {
        host = new AppHost();
        host.connect();
        ListView list = host.launch(WlasneWskaznikiWyborActivity.class).findViewById(R.id.lvListaWskaznikow);
        // Populates the list rows so getChildAt can return each one.
        shadowOf(list).populateItems();
        return list;
    }

    /** Presses the preview button and gives the indicators the display was opened with. */
    private static List<Integer> preview(ListView list) {
        list.getRootView().findViewById(R.id.btPodglad).performClick();
        // Reads the ids from the next started activity, so each call consumes one start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntegerArrayListExtra("wskazniki");
    }

    private static CheckBox row(ListView list, int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.cbWskaznikCheckbox);
    }

    @Test
    public void choosesUpToSixIndicatorsRemembersThemAndPreviewsThem() throws Exception {
        ListView list = openPicker();
        // The seventh click is refused: its box stays unchecked and a toast names the limit of 6,
        // while the sixth, indicator 6, is already stored.
        for (int i = 0; i < 7; i++) {
            row(list, i).performClick();
        }
        assertFalse(row(list, 6).isChecked());
        assertEquals(String.format(app.getString(R.string.wskazniki_max_zaznaczyc), 6), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("uzywaneWskazniki", 0).getBoolean("6", false));

        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), preview(list));
    }

    @Test
    public void aRowTapCountsAgainstTheLimitAsItsCheckboxDoes() throws Exception {
        ListView list = openPicker();
        for (int i = 0; i < 7; i++) {
            // Row taps go through the item-click path, and the seventh is refused in the same way,
            // leaving 1 to 6.
            list.performItemClick(list.getChildAt(i), i, i);
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), preview(list));
    }

    @Test
    public void forgetsTheChoiceWhenTheSettingsSayNotToRememberIt() throws Exception {
        // With remembering off, the box still shows as checked but indicator 1 is not stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pamietajWskazniki", false).commit();
        ListView list = openPicker();
        row(list, 0).performClick();
        assertTrue(row(list, 0).isChecked());
        assertFalse(app.getSharedPreferences("uzywaneWskazniki", 0).getBoolean("1", false));
    }

    @Test
    public void opensThePreviewAtOnceWithTheRememberedIndicatorsThatTheControllerHas() throws Exception {
        // With wyswietlWskazniki on and 1 and 11 stored, opening the picker starts the preview at
        // once with those two ids, in ascending order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wyswietlWskazniki", true).commit();
        app.getSharedPreferences("uzywaneWskazniki", 0).edit().putBoolean("1", true).putBoolean("11", true).commit();
        openPicker();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Arrays.asList(1, 11), preview.getIntegerArrayListExtra("wskazniki"));
    }
}
