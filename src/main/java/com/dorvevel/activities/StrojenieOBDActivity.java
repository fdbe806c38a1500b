/*
 * Shows live OBD gauges, together with mixture and idle-speed editors, for the controller held by
 * the bound SerwisAplikacji. onStart binds the service through a StrojenieServiceConnection, and
 * onStop unbinds it and unregisters this activity. onDataReceived handles four commands: 5
 * refreshes gauge texts and the state text, 17 refreshes the editors and the gauges, 33 refreshes
 * only the editors, and 51 rebuilds the gauges and clears busy. rebuildGauges refills pids from
 * the active OBD parameters, inflates the gauges into three rows and records each one in views,
 * which command 5 walks. onCreate must run first, because it assigns the rows, the editors and
 * pids.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Receives service frames through DataCallback.
 */
public class StrojenieOBDActivity extends AppCompatActivity implements DataCallback {

    /**
     * Gauge rows: the first holds pid 3, the second pids 6 and 7, and the third pids 8 and 9.
     */
    LinearLayout
            firstRow,
            secondRow;

    /**
     * Looked up again in rebuildGauges and passed to the service by updateStateText.
     */
    TextView stateText = null;

    SerwisAplikacji service = new SerwisAplikacji();
    List views = new LinkedList();
    boolean bound = false;
    /**
     * Gauge ids, which are OBD parameter numbers plus 1000, refilled from scratch by
     * rebuildGauges.
     */
    private ArrayList pids = null;
    LayoutInflater inflater = null;
    LinearLayout thirdRow = null;


    private EditText
            mixtureEdit = null,
            idleEdit = null;

    /**
     * Cleared when command 51 arrives and on every resume.
     */
    boolean busy = false;

    ServiceConnection connection = new StrojenieServiceConnection(this);

    /**
     * Ids under 1000 are controller parameters, and ids of 1000 or more are OBD parameters.
     * Example: 1006 asks getPidText for 6.
     */
    private View createGauge(int id, String title) {
        View gauge = inflater.inflate(R.layout.inc_wskaznik_tryb_prosty, null);
        ((LinearLayout) gauge.findViewById(R.id.llWskaznikRow)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        ((TextView) gauge.findViewById(R.id.tvTytulWskaznika)).setText(title);
        if (id < 1000)
            ((TextView) gauge.findViewById(R.id.tvParametrWskaznika)).setText(service.getParameterText(id));
        else
            ((TextView) gauge.findViewById(R.id.tvParametrWskaznika)).setText(service.getPidText(id - 1000, false));
        ((TextView) gauge.findViewById(R.id.tvParametrWskaznika)).setText("-");
        ((TextView) gauge.findViewById(R.id.tvParametrWskaznika)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // The view id carries the parameter id, so command 5 can tell which text each gauge shows.
        gauge.setId(id);
        // Recorded so command 5 can refresh this gauge's text.
        views.add(gauge);
        return gauge;
    }

    /**
     * Metoda służąca do powiązania aktywności z serwisem
     */
    private void bindAppService() {
        if (!this.bound) {
            Intent i = new Intent(this, SerwisAplikacji.class);
            this.bound = bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Metoda odłaczająca aktywnosć od serwisu
     */
    private void unbindAppService() {
        if (this.bound) {
            this.bound = false;
            unbindService(connection);
            service.unregisterClient(this, this.getClass().getName());
        }
    }

    /**
     * Odswiezanie wskaznikow
     */
    final void rebuildGauges() {
        // The idle-speed slider is shown only when the controller reports idle-speed control. The
        // null check allows layouts that lack the slider.
        LinearLayout llSuwak = this.findViewById(R.id.llStrojenieOBDSuwakWolnychObrotow);
        if (llSuwak != null) {
            if (service.controller.hasIdleSpeedControl())
                llSuwak.setVisibility(View.VISIBLE);
            else
                llSuwak.setVisibility(View.GONE);
        }
        // When OBD is disabled, pids stays empty and no gauges are built.
        this.pids.clear();
        if (this.service.isObdEnabled()) {
            if (this.service.obd.isActive(1))
                this.pids.add(1001);
            if (this.service.obd.isActive(3))
                this.pids.add(1003);
            if (this.service.obd.isActive(6))
                this.pids.add(1006);
            if (this.service.obd.isActive(7))
                this.pids.add(1007);
            if (this.service.obd.isActive(8))
                this.pids.add(1008);
            if (this.service.obd.isActive(9))
                this.pids.add(1009);
        }
        this.stateText = this.findViewById(R.id.tvStanPracy);
        // The rows and views are cleared together, so views holds only the gauges now in the
        // layout.
        firstRow.removeAllViews();
        secondRow.removeAllViews();
        thirdRow.removeAllViews();
        views.clear();

        for (int i = 0; i < this.pids.size(); i++) {
            switch ((int) this.pids.get(i)) {
                // Pid 1 is collected but gets no gauge.
                case 1001:
                    break;
                case 1003:
                    firstRow.addView(this.createGauge(1003, this.getString(R.string.pid0x03)));
                    break;
                case 1006:
                    secondRow.addView(this.createGauge(1006, this.getString(R.string.pid0x06)));
                    break;
                case 1007:
                    secondRow.addView(this.createGauge(1007, this.getString(R.string.pid0x07)));
                    break;
                case 1008:
                    thirdRow.addView(this.createGauge(1008, this.getString(R.string.pid0x08)));
                    break;
                case 1009:
                    thirdRow.addView(this.createGauge(1009, this.getString(R.string.pid0x09)));
                    break;
            }
        }

        // A one-shot Timer task, scheduled 10 ms later, receives this runnable and the timer
        // itself. The gauges above are already added when it runs.
        StrojenieTextSizeRunnable runnable = new StrojenieTextSizeRunnable(this);
        Timer timer = new Timer();
        timer.schedule(new StrojenieRunOnUiTask(this, runnable, timer), 10);
    }

    /**
     * Uaktualnienie tekstu stanu pracy
     */
    final void updateStateText() {
        this.service.showWorkState(stateText);
    }

    /**
     * Uaktualnienie pol edycyjnych
     */
    final void updateEditors() {
        this.mixtureEdit.setText(this.service.getMixtureText());
        int val = this.service.controller.getSetting(0x41).getValue();
        // Values above 130 or below 80 turn the mixture text red, and 80 to 130 inclusive is
        // black. Example: 131 and 79 are red, 130 is black.
        if (val > 130) {
            this.mixtureEdit.setTextColor(Color.RED);
        } else {
            if (val < 80)
                this.mixtureEdit.setTextColor(Color.RED);
            else
                this.mixtureEdit.setTextColor(Color.BLACK);
        }
        this.idleEdit.setText(this.service.getIdleSpeedText());
    }

    /**
     * Metoda wywolywana w przypadku otrzymania danych z serwisu
     *
     * @param cmd  Polecenie
     * @param data Odebrane dane
     */
    @Override
    public void onDataReceived(int cmd, byte[] data) {

        ActivityHelper.handleData(cmd, data, this, this.service);
        switch (cmd) {
            case 5:
                View row;
                TextView tv;
                // Only visible gauges get new text.
                for (int i = 0; i < views.size(); i++) {
                    row = (View) views.get(i);
                    if (row != null && row.getVisibility() == View.VISIBLE) {
                        tv = (TextView) row.findViewById(R.id.tvParametrWskaznika);
                        // Ids above 1000 are OBD gauges. Example: id 1008 asks getPidText for 8.
                        if (row.getId() > 1000) {
                            String txt = service.getPidText(row.getId() - 1000, false);
                            if (tv.getText() != txt)
                                tv.setText(txt);
                        } else {
                            String txt = service.getParameterText(row.getId());
                            if (tv.getText() != txt)
                                tv.setText(txt);
                        }
                    }
                }

                // The state text is refreshed with each status frame, after the gauges.
                this.updateStateText();
                break;
            case 17:
                // The editors are refreshed before the gauges are rebuilt.
                this.updateEditors();
                this.rebuildGauges();
                break;
            case 33:
                this.updateEditors();
                break;
            case 51:
                this.rebuildGauges();
                // busy is cleared only after the rebuild is done.
                busy = false;
                break;
        }
    }

    /**
     * Obsluga przycisku zmniejszania ilosci mieszanki
     *
     * @param v Element interfejsu
     */
    public void btnMieszankaDolClick(View v) {
        // The edit fields are not changed here; updateEditors refreshes them on commands 17 and
        // 33.
        this.service.decreaseMixture();
    }

    /**
     * Obsluga przycisku zwiekszania ilosci mieszanki
     *
     * @param v Element interfejsu
     */
    public void btnMieszankaGoraClick(View v) {
        this.service.increaseMixture();
    }

    /**
     * Obsluga przycisku zmniejszania wolnych obrotow
     *
     * @param v Element interfejsu
     */
    public void btnWolneObrotyDolClick(View v) {
        this.service.decreaseIdleSpeed();
    }

    /**
     * Obsluga przycisku zwiekszania wolnych obrotow
     *
     * @param v Element interfejsu
     */
    public void btnWolneObrotyGoraClick(View v) {
        this.service.increaseIdleSpeed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the lookups below, so findViewById can find the rows and
        // editors.
        this.setContentView(R.layout.activity_strojenie_obd);
        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ActivityHelper.prepareActivity(this);
        // The rows, the editors, the state text and pids are assigned here. rebuildGauges,
        // updateEditors, onResume and a status frame before the first layout use them without
        // null checks.
        this.pids = new ArrayList();
        this.stateText = this.findViewById(R.id.tvStanPracy);
        this.firstRow = this.findViewById(R.id.llRowFirst);
        this.secondRow = this.findViewById(R.id.llRowSecond);
        this.thirdRow = this.findViewById(R.id.llRowThird);
        this.mixtureEdit = this.findViewById(R.id.edSuwakMieszankiWartosc);
        this.idleEdit = this.findViewById(R.id.edtSuwakWolneObrotyWartosc);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        ActivityHelper.createOptionsMenu(menu, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        ActivityHelper.handleOptionsItem(item, this, this.service);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume removes the gauges and makes the rows visible again. Gauges come back only
        // when command 17 or 51 rebuilds them.
        firstRow.removeAllViews();
        secondRow.removeAllViews();
        thirdRow.removeAllViews();

        firstRow.setVisibility(View.VISIBLE);
        secondRow.setVisibility(View.VISIBLE);
        thirdRow.setVisibility(View.VISIBLE);

        busy = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unbind in onStop.
        this.bindAppService();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.unbindAppService();
    }

    /**
     * Obsluga przycisku zmiany trybu pracy
     *
     * @param v Element interfejsu
     */
    public void onZmianaTrybuPracy(View v) {
        this.service.changeWorkMode();
    }

}
