/*
 * Shows which bank, 1 or 2, each of up to eight injectors belongs to, as two rows of cells, and
 * lets the user reassign injectors by tapping. onCreate finds the sixteen cells by building the
 * resource names tvWtrNB1 and tvWtrNB2 for N from 1 to 8. updateCells then hides cells past the
 * injector count held in setting 1 and highlights each injector's current bank; it runs on data
 * ids 16 and 17, after ActivityHelper's shared handling. Taps reach service.setInjectorBank
 * through onWtryskClick, but only while editing is allowed. The service is bound in onStart, and
 * in onStop edit mode is turned off before unbinding.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class WtryskiDoBankowActivity extends AppCompatActivity implements DataCallback {
    /**
     * The current bank's cell gets this light green background with black text, and the other
     * bank's cell is set to transparent with white text.
     */
    private int highlightColor = Color.rgb(223, 248, 226);
    /**
     * Index 0 to 7 stands for injectors 1 to 8; both arrays are filled once in onCreate.
     */
    private TextView[] b1Cells = null;
    private TextView[] b2Cells = null;

    SerwisAplikacji service = new SerwisAplikacji();
    /**
     * Taken from bindService's result, so unbind does nothing after a failed bind.
     */
    boolean bound = false;
    ServiceConnection connection = new WtryskiDoBankowServiceConnection(this);

    private void bind() {
        if (!bound) {
            Intent intent = new Intent(this, SerwisAplikacji.class);
            bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * bound is cleared before unbindService, so a repeated call returns early.
     */
    private void unbind() {
        if (bound) {
            bound = false;
            unbindService(connection);
            service.unregisterClient(this, getClass().getName());
        }
    }

    /**
     * Injector n sits at index n-1 and is shown when n is at most the setting-1 value, so with 6
     * injectors indexes 6 and 7 are GONE. Bank 1 highlights the B1 cell and clears B2, and bank 2
     * does the reverse. Any other bank value leaves both cells' colours as they were. Hidden cells
     * still have their colours set.
     */
    final void updateCells() {
        int injectorCount = service.controller.getSetting(1).getValue();

        for (int i = 0; i < 8; i++) {
            if (i + 1 > injectorCount) {
                b1Cells[i].setVisibility(View.GONE);
                b2Cells[i].setVisibility(View.GONE);
            } else {
                b1Cells[i].setVisibility(View.VISIBLE);
                b2Cells[i].setVisibility(View.VISIBLE);
            }

            // The service takes 1-based injector numbers, hence i + 1.
            int bank = service.getInjectorBank(i + 1);

            if (bank == 1) {
                b1Cells[i].setBackgroundColor(highlightColor);
                b1Cells[i].setTextColor(Color.BLACK);
                b2Cells[i].setBackgroundColor(Color.TRANSPARENT);
                b2Cells[i].setTextColor(Color.WHITE);
            } else if (bank == 2) {
                b2Cells[i].setBackgroundColor(highlightColor);
                b2Cells[i].setTextColor(Color.BLACK);
                b1Cells[i].setBackgroundColor(Color.TRANSPARENT);
                b1Cells[i].setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onDataReceived(final int id, final byte[] data) {
        ActivityHelper.handleData(id, data, this, service);

        switch (id) {
        case 16:
        case 17:
            updateCells();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.prepareActivity(this);

        setContentView(R.layout.activity_wtryski_banki);

        // Fixed at eight, the same bound that the loop in updateCells uses, so the layout must
        // hold eight pairs of cells.
        final int injectors = 8;
        b1Cells = new TextView[injectors];
        b2Cells = new TextView[injectors];

        for (int i = 0; i < injectors; i++) {
            // Cells are found by name: for example, i=2 looks up tvWtr3B1 and then tvWtr3B2.
            int id = getResources().getIdentifier(
                    "tvWtr" + String.valueOf(i + 1) + "B1", "id",
                    getPackageName());
            b1Cells[i] = (TextView) findViewById(id);

            id = getResources().getIdentifier(
                    "tvWtr" + String.valueOf(i + 1) + "B2", "id",
                    getPackageName());
            b2Cells[i] = (TextView) findViewById(id);
        }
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
        ActivityHelper.handleOptionsItem(item, this, service);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.onActivityPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        bind();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Edit mode is switched off before unbinding, so it does not outlast the screen, unless
        // Android lost the service.
        if (service != null) {
            service.setEditMode(false);
        }
        unbind();
    }

    // Tags 1-8 assign an injector to bank 1, tags 9-16 to bank 2
    public void onWtryskClick(View v) {

        // Taps are ignored unless the service allows editing.
        if (!service.isEditAllowed()) {
            return;
        }

        // The view's tag must be a numeric string, since Integer.parseInt throws on anything else.
        String tag = (String) v.getTag();
        int injector = Integer.parseInt(tag);
        int bank = 0;

        // For example, tag 3 gives bank 1 with injector 3, and tag 11 gives bank 2 with injector
        // 3.
        if (injector <= 8) {
            bank = 1;
        } else if (injector >= 9) {
            bank = 2;
            injector -= 8;
        }

        service.setInjectorBank(injector, bank);
    }
}
