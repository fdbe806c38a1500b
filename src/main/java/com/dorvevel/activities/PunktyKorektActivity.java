/*
 * Shows and edits one group of a controller's correction points, held by the bound
 * SerwisAplikacji. The group is chosen by the "id" extra of the starting intent. onStart binds the
 * service through a PunktyKorektServiceConnection, and onStop unbinds it and unregisters this
 * activity. In between, onDataReceived gets command frames, and command 16 rebuilds eight layout
 * rows through showCorrections. Each row pairs a point setting with its correction setting;
 * createRow copies the limits of the first pair onto it and records the view so releaseButtons can
 * detach its buttons before the next rebuild.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.ControllerSetting;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.LongClickButton;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements DataCallback so the service can hand each command frame to onDataReceived.
 */
public class PunktyKorektActivity extends AppCompatActivity implements DataCallback {

    /**
     * Assigned in onCreate and passed by createRow to the service to inflate rows, so no row can
     * be built before onCreate.
     */
    LayoutInflater inflater = null;

    /**
     * Lista widokow przedstawiajacych dane
     */
    private List views = new LinkedList();
    /**
     * Instancja interfejsu aplikcji
     */
    SerwisAplikacji service = new SerwisAplikacji();
    /**
     * Flaga okreslajca czy serwis aplikacji jest powiazany z aktywnoscia
     */
    boolean bound = false;

    /**
     * Polaczenie do serwisu
     */
    ServiceConnection connection = new PunktyKorektServiceConnection(this);

    /**
     * Tworzenie wiersza z danymi korekcji
     *
     * @param type Typ widoku
     * @param pid  Identyfikator parametru
     * @param desc Opis
     * @return Wiersz z danymi
     */
    private View createRow(int type, int pid, String desc) {
        // The settings reply gives limits only to the first point, 128 (place) and 129
        // (correction); every point takes them.
        ControllerSetting first = service.controller.getSetting(128 + pid % 2);
        // Worked example: pid 147 is odd, so 128 + 1 = 129 and the limits of the first correction
        // value are copied; pid 146 is even and takes the limits of 128. The copy runs on every
        // rebuild and overwrites whatever limits the setting held.
        service.controller.getSetting(pid).setLowerLimit(first.lowerLimit);
        service.controller.getSetting(pid).setUpperLimit(first.upperLimit);
        // The row is built from the setting after its limits are set, so the copy above must come
        // first.
        View result = service.createSettingRow(this, inflater, type, pid, desc);
        // A weight of 1.0 shares each layout row equally between its point view and its correction
        // view.
        result.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // Kept so releaseButtons can reach this row's buttons before the next rebuild.
        views.add(result);
        return result;
    }

    /**
     * Metoda służąca do powiązania aktywności z serwisem
     */
    private void bindAppService() {
        // Binds only while bound is false, and sets it as soon as the binding is made.
        if (!this.bound) {
            Intent i = new Intent(this, SerwisAplikacji.class);
            // bindService returns false when the service cannot be bound; the flag then stays
            // false and the next onStart tries again.
            this.bound = bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Metoda odłaczająca aktywnosć od serwisu
     */
    private void unbindAppService() {
        // The flag is cleared first, so a second call does nothing. After unbinding,
        // unregisterClient gets this activity and its class name.
        if (this.bound) {
            this.bound = false;
            unbindService(connection);
            service.unregisterClient(this, this.getClass().getName());
        }
    }

    /**
     * Zwalnianie zasobow przyciskow
     */
    private void releaseButtons() {
        // Walks every row built since the last clear and skips null entries.
        for (int i = 0; i < views.size(); i++) {
            View row = (View) views.get(i);
            if (row != null) {
                // Each row is searched for its up and down buttons by id. Both lose their
                // listeners and are released before the old views are discarded.
                LongClickButton upButton = (LongClickButton) row.findViewById(R.id.knstedtGora);
                LongClickButton downButton = (LongClickButton) row.findViewById(R.id.knstedtDol);
                upButton.setOnLongClickEventListener(null);
                upButton.setOnClickListener2(null);
                upButton.release();
                downButton.setOnLongClickEventListener(null);
                downButton.setOnClickListener2(null);
                downButton.release();
            }
        }
    }

    /**
     * Metoda wywolywana w przypadku otrzymania danych z serwisu
     *
     * @param cmd  Polecenie
     * @param data Odebrane dane
     */
    @Override
    public void onDataReceived(int cmd, byte[] data) {

        // Shared handling runs for every command. Only command 16 also rebuilds the rows and the
        // curve.
        ActivityHelper.handleData(cmd, data, this, this.service);
        // Every other command gets only the shared handling above.
        switch (cmd) {
            case 16:
                // Example: id 1 builds pids 160 to 175 and then passes 160, the first pid of that
                // group, to updateCorrectionPoints. Id 0 passes 144 and id 2 passes 128. The array
                // has entries for ids 0 to 2 only.
                this.showCorrections(this.getIntent().getExtras().getInt("id"));
                // the points as the controller now holds them make its curve again
                this.service.updateCorrectionPoints(new int[] {144, 160, 128}[this.getIntent().getExtras()
                        .getInt("id")], 0, 8, 0);
                break;
        }
    }

    /**
     * Wyświetlanie korekt
     *
     * @param lvl Rodzaj korekt
     */
    void showCorrections(int lvl) {

        // Buttons are released before views is cleared, because the list is the only reference
        // this method has to the old rows.
        this.releaseButtons();
        this.views.clear();
        // Eight fixed layout rows, one for each point pair, indexed 0 to 7.
        LinearLayout
            llRow0 = (LinearLayout) findViewById(R.id.llPK0),
            llRow1 = (LinearLayout) findViewById(R.id.llPK1),
            llRow2 = (LinearLayout) findViewById(R.id.llPK2),
            llRow3 = (LinearLayout) findViewById(R.id.llPK3),
            llRow4 = (LinearLayout) findViewById(R.id.llPK4),
            llRow5 = (LinearLayout) findViewById(R.id.llPK5),
            llRow6 = (LinearLayout) findViewById(R.id.llPK6),
            llRow7 = (LinearLayout) findViewById(R.id.llPK7);
        // All rows are emptied first, so a rebuild replaces the rows rather than adding to them.
        // For an lvl other than 0 to 2 they stay empty.
        llRow0.removeAllViews();
        llRow1.removeAllViews();
        llRow2.removeAllViews();
        llRow3.removeAllViews();
        llRow4.removeAllViews();
        llRow5.removeAllViews();
        llRow6.removeAllViews();
        llRow7.removeAllViews();
        // lvl 0 uses pids 144 to 159: each even pid is a point, and the odd pid after it is that
        // point's correction value.
        if (lvl == 0) {
            // The first and last pairs always appear, with their point row built as type 5. The
            // inner pairs use type 2.
            llRow0.addView(this.createRow(5, 144, this.getString(R.string.temperatura)));
            llRow0.addView(this.createRow(2, 145, this.getString(R.string.wartoscKorekty)));
            // Inner pairs 1 to 6 appear only when the point setting's value is non-zero, so a zero
            // point hides both its point and its correction. Example: if pid 148 holds 0, row 2
            // stays empty while rows 3 to 6 are still checked.
            if (this.service.controller.getSetting(146).value != 0) {
                llRow1.addView(this.createRow(2, 146, this.getString(R.string.temperatura)));
                llRow1.addView(this.createRow(2, 147, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(148).value != 0) {
                llRow2.addView(this.createRow(2, 148, this.getString(R.string.temperatura)));
                llRow2.addView(this.createRow(2, 149, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(150).value != 0) {
                llRow3.addView(this.createRow(2, 150, this.getString(R.string.temperatura)));
                llRow3.addView(this.createRow(2, 151, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(152).value != 0) {
                llRow4.addView(this.createRow(2, 152, this.getString(R.string.temperatura)));
                llRow4.addView(this.createRow(2, 153, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(154).value != 0) {
                llRow5.addView(this.createRow(2, 154, this.getString(R.string.temperatura)));
                llRow5.addView(this.createRow(2, 155, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(156).value != 0) {
                llRow6.addView(this.createRow(2, 156, this.getString(R.string.temperatura)));
                llRow6.addView(this.createRow(2, 157, this.getString(R.string.wartoscKorekty)));
            }
            llRow7.addView(this.createRow(5, 158, this.getString(R.string.temperatura)));
            llRow7.addView(this.createRow(2, 159, this.getString(R.string.wartoscKorekty)));
        } else if (lvl == 1) {
            // Same layout as lvl 0 shifted by 16, using pids 160 to 175, with points also labelled
            // as temperature.
            llRow0.addView(this.createRow(5, 160, this.getString(R.string.temperatura)));
            llRow0.addView(this.createRow(2, 161, this.getString(R.string.wartoscKorekty)));
            if (this.service.controller.getSetting(162).value != 0) {
                llRow1.addView(this.createRow(2, 162, this.getString(R.string.temperatura)));
                llRow1.addView(this.createRow(2, 163, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(164).value != 0) {
                llRow2.addView(this.createRow(2, 164, this.getString(R.string.temperatura)));
                llRow2.addView(this.createRow(2, 165, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(166).value != 0) {
                llRow3.addView(this.createRow(2, 166, this.getString(R.string.temperatura)));
                llRow3.addView(this.createRow(2, 167, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(168).value != 0) {
                llRow4.addView(this.createRow(2, 168, this.getString(R.string.temperatura)));
                llRow4.addView(this.createRow(2, 169, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(170).value != 0) {
                llRow5.addView(this.createRow(2, 170, this.getString(R.string.temperatura)));
                llRow5.addView(this.createRow(2, 171, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(172).value != 0) {
                llRow6.addView(this.createRow(2, 172, this.getString(R.string.temperatura)));
                llRow6.addView(this.createRow(2, 173, this.getString(R.string.wartoscKorekty)));
            }
            llRow7.addView(this.createRow(5, 174, this.getString(R.string.temperatura)));
            llRow7.addView(this.createRow(2, 175, this.getString(R.string.wartoscKorekty)));
        } else if (lvl == 2) {
            // Pressure points use pids 128 to 143. This is the pair whose limits createRow copies
            // to every group.
            llRow0.addView(this.createRow(5, 128, this.getString(R.string.cisnienie)));
            llRow0.addView(this.createRow(2, 129, this.getString(R.string.wartoscKorekty)));
            if (this.service.controller.getSetting(130).value != 0) {
                llRow1.addView(this.createRow(2, 130, this.getString(R.string.cisnienie)));
                llRow1.addView(this.createRow(2, 131, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(132).value != 0) {
                llRow2.addView(this.createRow(2, 132, this.getString(R.string.cisnienie)));
                llRow2.addView(this.createRow(2, 133, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(134).value != 0) {
                llRow3.addView(this.createRow(2, 134, this.getString(R.string.cisnienie)));
                llRow3.addView(this.createRow(2, 135, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(136).value != 0) {
                llRow4.addView(this.createRow(2, 136, this.getString(R.string.cisnienie)));
                llRow4.addView(this.createRow(2, 137, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(138).value != 0) {
                llRow5.addView(this.createRow(2, 138, this.getString(R.string.cisnienie)));
                llRow5.addView(this.createRow(2, 139, this.getString(R.string.wartoscKorekty)));
            }
            if (this.service.controller.getSetting(140).value != 0) {
                llRow6.addView(this.createRow(2, 140, this.getString(R.string.cisnienie)));
                llRow6.addView(this.createRow(2, 141, this.getString(R.string.wartoscKorekty)));
            }
            llRow7.addView(this.createRow(5, 142, this.getString(R.string.cisnienie)));
            llRow7.addView(this.createRow(2, 143, this.getString(R.string.wartoscKorekty)));
        }
    }

    /**
     * Metoda wywoływana w momencie tworzenia aktywności
     *
     * @param savedInstanceState The last saved instance state of the Activity, or null if none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.prepareActivity(this);
        // The inflater is set before the layout, and before any frame can trigger createRow.
        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContentView(R.layout.activity_punkty_korekty);
    }

    /**
     * Metoda wywoływana w momencie żądania wyswietlenia menu
     *
     * @param menu Menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActivityHelper.createOptionsMenu(menu, this);
        // Returning true lets the menu filled by the helper be shown.
        return true;
    }

    /**
     * Metoda wywoływana po wybraniu jednej z pozycji w menu
     *
     * @param item Wybrana pozycja
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        ActivityHelper.handleOptionsItem(item, this, this.service);
        // Returns true whichever item was picked, so every selection counts as consumed.
        return true;
    }

    /**
     * Metoda wywoływana w momencie pauzowania aktywności
     */
    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.onActivityPause(this);
    }

    /**
     * MEtoda wywoływana w momencie uruchamiania aktywności
     */
    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart pairs with unbinding in onStop, so the service connection is held
        // only while the activity is visible.
        this.bindAppService();
    }

    /**
     * Metoda wywoływana w momencie zatrzymywania aktywności
     */
    @Override
    public void onStop() {
        super.onStop();
        this.unbindAppService();
    }
}
