/*
 * Menu screen that launches visualizations and corrections. A tap on an image or its label opens
 * WizualizacjeActivity or KorektyActivity, passing the ordinal of a VisualizationType value in the
 * "id" extra. The application service is bound from onStart to onStop. Every data packet is first
 * handed to ActivityHelper, and a packet with ID 17 also rechecks whether the OBD table entry
 * should be shown.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.VisualizationType;

public class WyborWizualizacjiActivity extends AppCompatActivity implements DataCallback {

    SerwisAplikacji service = new SerwisAplikacji();
    boolean bound = false;

    ServiceConnection serviceConnection = new WyborWizualizacjiServiceConnection(this);

    // Metody glowne dzialajace w waatku UI

    public void odpalFunkcjeMenu(View v) {

        // Image and label ids are paired so both open the same target. Five entries go to the
        // visualization screen and four to the corrections screen, and unmatched views do nothing.
        if( (v.getId() == R.id.tvWizualizacjaTabelka) || (v.getId() == R.id.imgWizualizacjeTabelka) ) {

            // Ordinals are sent, so the id each entry sends follows the declaration order of
            // VisualizationType; reordering its constants changes what the target screen receives.
            openVisualization(VisualizationType.rwTabela.ordinal());

        } else if( (v.getId() == R.id.tvWizualizacjaSlupki) || (v.getId() == R.id.imgWizualizacjaSlupki) ) {

            openVisualization(VisualizationType.rwSlupki.ordinal());

        } else if( (v.getId() == R.id.tvWizualizacjaWykres2D) || (v.getId() == R.id.imgWizualizacjaWykres2D) ) {

            openVisualization(VisualizationType.rwWykresy2d.ordinal());

        } else if( (v.getId() == R.id.tvWizualizacjaWykresCzasy) || (v.getId() == R.id.imgWizualizacjaWykresCzasy) ) {

            openVisualization(VisualizationType.rwCzasy.ordinal());

        } else if( (v.getId() == R.id.tvWizualizacjeTabelaOBD) || (v.getId() == R.id.imgWizualizacjeTabelaOBD) ) {

            openVisualization(VisualizationType.rwTabelaOBD.ordinal());

        } else if( (v.getId() == R.id.tvKorektaObroty) || (v.getId() == R.id.imgKorektaObroty) ) {

            openCorrections(VisualizationType.rwKorektaObroty.ordinal());

        } else if( (v.getId() == R.id.tvKorektaOdTempRed) || (v.getId() == R.id.imgKorektaOdTempRed) ) {

            openCorrections(VisualizationType.rwKorektaTempRed.ordinal());

        } else if( (v.getId() == R.id.tvKorektaOdTempGazu) || (v.getId() == R.id.imgKorektaOdTempGazu) ) {

            openCorrections(VisualizationType.rwKorektaTempGazu.ordinal());

        } else if( (v.getId() == R.id.tvKorektaOdCisGazu) || (v.getId() == R.id.imgKorektaOdCisGazu) ) {

            openCorrections(VisualizationType.rwKorektaCisGazu.ordinal());

        }
    }

    /**
     * Shows or hides the OBD table icon and label together, depending on the service's
     * isObdEnabled.
     */
    final void updateTableObdVisibility() {

        ImageView tableIcon = (ImageView)findViewById(R.id.imgWizualizacjeTabelaOBD);
        TextView tableText  = (TextView) findViewById(R.id.tvWizualizacjeTabelaOBD);

        if(service.isObdEnabled()) {

            tableIcon.setVisibility(View.VISIBLE);
            tableText.setVisibility(View.VISIBLE);

        } else {

            // GONE rather than INVISIBLE, so the hidden entry takes no space in the layout.
            tableIcon.setVisibility(View.GONE);
            tableText.setVisibility(View.GONE);
        }
    }

    // Implementacja interfejsu DataCallback

    @Override
    public void onDataReceived(int ID, byte[] buffer) {

        // The shared handling runs first for every ID; only ID 17 also refreshes the OBD table
        // entry.
        com.dorvevel.utils.ActivityHelper.handleData(ID, buffer, this, service);

        switch (ID) {

            case 17:

                updateTableObdVisibility();

            break;
        }
    }

    // Otwarcie wybranej wizualizacji

    private void openVisualization(int visualizationId) {

        // Both open helpers build the same kind of intent and differ only in the target screen;
        // the choice travels in the "id" extra.
        Intent intent = new Intent(this, WizualizacjeActivity.class);
        intent.putExtra("id", visualizationId);
        startActivity(intent);
    }

    // Otwarcie wybranych korekt

    private void openCorrections(int visualizationId) {

        Intent intent = new Intent(this, KorektyActivity.class);
        intent.putExtra("id", visualizationId);
        startActivity(intent);
    }

    // Polaczenia serwisu (Service) z activity

    private void connectService() {
        if (!bound) {
            Intent intent = new Intent(this, SerwisAplikacji.class);
            // bound takes bindService's result, so a failed bind leaves it false and the next
            // onStart tries again.
            bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void disconnectService() {
        if (bound) {
            // unbindService does not trigger onServiceDisconnected, so the client is unregistered
            // here directly; bound is cleared first so a repeated call does nothing.
            bound = false;
            unbindService(serviceConnection);
            service.unregisterClient(this, this.getClass().getName());
        }
    }

    // Cykl zycia Androida

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getText(R.string.wyborWizualizacji));
        com.dorvevel.utils.ActivityHelper.prepareActivity(this);
        setContentView(R.layout.activity_wybor_wizualizacji);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        com.dorvevel.utils.ActivityHelper.createOptionsMenu(menu, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Every item is reported as handled, whatever the helper did with it.
        com.dorvevel.utils.ActivityHelper.handleOptionsItem(item, this, service);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        com.dorvevel.utils.ActivityHelper.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding here and unbinding in onStop keep the service bound only while the screen is
        // visible.
        connectService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disconnectService();
    }
}
