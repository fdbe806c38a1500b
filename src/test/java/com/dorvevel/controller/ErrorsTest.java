/*
 * Checks the faults screen: current and registered fault lists built from host.controller's fault
 * flags and counters, a re-read when the header is tapped, and clearing after a confirmation
 * dialog. It also covers simple mode without a clear button, teardown after the service drops, and
 * no dialog when nothing is connected. texts joins every row of a list so that a whole list
 * compares as one string.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.R;
import com.dorvevel.activities.BledyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ErrorsTest extends ScreenTest {

    /**
     * Every child of the list is cast, so each must be a TextView. Each text gets a trailing
     * newline: one row "x" gives "x\n", and an empty list gives the empty string, which the last
     * wait of the first test relies on.
     */
    private static String texts(BledyActivity screen, int list) {
        LinearLayout rows = screen.findViewById(list);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            all.append(((TextView) rows.getChildAt(i)).getText()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void listsTheFaultsReadsThemOnTapAndClearsThemAfterConfirmation() {
        // active: switched to petrol below the minimum gas temperature (temperature group, bit 7)
        host.controller.set("faultFlags.2", 0x80);
        host.connect();
        final BledyActivity errors = host.launch(BledyActivity.class);
        // Rows arrive asynchronously after launch, so the main looper is idled until the current
        // list has a row, for up to 5 s.
        AppHost.idleUntil(() -> ((LinearLayout) errors.findViewById(R.id.llBledyBiezace)).getChildCount() > 0, 5000);

        assertEquals(errors.getString(R.string.przelaczenieNaPBPonizejMinTempGazu) + "\n",
                texts(errors, R.id.llBledyBiezace));
        // registered twice: battery voltage too low
        assertEquals(errors.getString(R.string.zaNiskieNapAk) + "\n", texts(errors, R.id.llBledyZarejestrowane));

        // This new fault flag is set only on host.controller; the screen shows it only after the
        // tap below makes it read the faults again.
        host.controller.set("faultFlags.0", 0x02);
        errors.findViewById(R.id.tvbledyBledy).performClick();
        AppHost.idleUntil(() -> texts(errors, R.id.llBledyBiezace).contains(errors.getString(R.string.brakNapZasCen)), 1000);

        errors.findViewById(R.id.btnBledyKasujBledy).performClick();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // First waits for the registered count to reach 0 in the controller, then checks that the
        // active flags were cleared too.
        AppHost.idleUntil(() -> host.controller.get("faultCount.1", -1) == 0, 5000);
        assertEquals(0, host.controller.get("faultFlags.2", -1));
        // The screen updates after the controller does, so the emptied lists and the header's
        // switch to the no-faults text are awaited on their own.
        AppHost.idleUntil(() -> texts(errors, R.id.llBledyZarejestrowane).isEmpty()
                && texts(errors, R.id.llBledyBiezace).isEmpty()
                && text(errors, R.id.tvbledyBledy).equals(errors.getString(R.string.brak_bledow)), 5000);
    }

    @Test
    public void fromSimpleModeOffersNoClearing() {
        // There is no connect here; the tryb_prosty extra alone is enough to hide the clear
        // button.
        BledyActivity errors = host.launch(BledyActivity.class, new Intent().putExtra("tryb_prosty", true));

        assertEquals(View.GONE, errors.findViewById(R.id.btnBledyKasujBledy).getVisibility());
    }

    @Test
    public void closesAfterLosingTheService() {
        // Only the service is started, with no controller connected, so the activity binds to it
        // and can then lose it.
        host.startService();
        ActivityController<BledyActivity> errors = Robolectric.buildActivity(BledyActivity.class).setup();
        AppHost.idle();

        // as Android tells it when the service's process ends
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        // There is no assertion: the test passes if the disconnect and the lifecycle through
        // destroy run without an exception.
        errors.pause().stop().destroy();
    }

    @Test
    public void asksNothingWithoutAController() {
        BledyActivity errors = host.launch(BledyActivity.class);

        errors.findViewById(R.id.btnBledyKasujBledy).performClick();

        // Without a connected controller, the clear button must not open any dialog.
        assertTrue(ShadowAlertDialog.getLatestDialog() == null);
    }
}
