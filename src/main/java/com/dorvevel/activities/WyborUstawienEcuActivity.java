/*
 * Settings menu screen that opens a settings screen for each tapped entry, with a confirmation
 * dialog before factory settings. The application service is bound from onStart to onStop through
 * WyborUstawienEcuServiceConnection. Incoming data packets are handed to ActivityHelper together
 * with the service, and the options menu and pause handling are also delegated to ActivityHelper.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;

public class WyborUstawienEcuActivity extends AppCompatActivity implements DataCallback {

    SerwisAplikacji service = new SerwisAplikacji();
    boolean bound = false;

    ServiceConnection serviceConnection = new WyborUstawienEcuServiceConnection(this);

    // Implementacja inteferjsu DataCallback

    @Override
    public void onDataReceived(int ID, byte[] buffer) { com.dorvevel.utils.ActivityHelper.handleData(ID, buffer, this, service); }

    // Inne

    public void odpalFunkcjeMenu(View v) {

        // Each entry has an image and a text label, and both ids lead to the same action; a view
        // matching none of the ids does nothing.
        if( (v.getId() == R.id.imgUstawieniaSamochodu) || (v.getId() == R.id.tvUstawieniaSamochodu) ) {

            Intent intencja = new Intent(this, NastawyActivity.class);
            // NastawyActivity gets its section number through the "id" extra: 1, 2, 3, 4 and 8 for
            // the five entries that open it.
            intencja.putExtra("id", 1);
            startActivity(intencja);

        } else if( (v.getId() == R.id.imgKonfiguracjaInstalacji) || (v.getId() == R.id.tvKonfiguracjaInstalacji) ) {

            Intent intencja = new Intent(this, NastawyActivity.class);
            intencja.putExtra("id", 2);
            startActivity(intencja);

        } else if( (v.getId() == R.id.imgPrzelaczenieLPG) || (v.getId() == R.id.tvPrzelaczenieLPG) ) {

            Intent intencja = new Intent(this, NastawyActivity.class);
            intencja.putExtra("id", 3);
            startActivity(intencja);

        } else if( (v.getId() == R.id.imgPrzelaczeniePB) || (v.getId() == R.id.tvPrzelaczeniePB) ) {

            Intent intencja = new Intent(this, NastawyActivity.class);
            intencja.putExtra("id", 4);
            startActivity(intencja);

        } else if( (v.getId() == R.id.imgCzujniki) || (v.getId() == R.id.tvCzujniki) ) {

            Intent intencja = new Intent(this, NastawyActivity.class);
            intencja.putExtra("id", 8);
            startActivity(intencja);

        } else if( (v.getId() == R.id.imgWtryskiwacze) || (v.getId() == R.id.tvWtryskiwacze) ) {

            // The injector entry opens a different screen, started from the base context, and
            // passes id 9.
            Intent intencja = new Intent(getBaseContext(), WtryskiwaczGazuActivity.class);
            intencja.putExtra("id", 9);
            startActivity(intencja);

        } else if( (v.getId() == R.id.imgUstawieniaFabryczne) || (v.getId() == R.id.tvUstawieniaFabryczne) ) {

            // Factory settings are offered only while the service reports a connection; otherwise
            // the tap is ignored. The positive button hands off to EcuChoiceDialogClickListener,
            // and the negative button has no listener, so it only closes the dialog.
            if (service.isConnected()) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("GASDROID").
                        setMessage(R.string.ustawieniaFabrycznePytanie).
                        setPositiveButton(R.string.tak, new EcuChoiceDialogClickListener(this)).
                        setNegativeButton(R.string.nie, null).show();
            }
        }
    }

    private void connectService() {
        if (!bound) {
            Intent intencja = new Intent(this, SerwisAplikacji.class);
            // bound takes bindService's result, so it becomes true as soon as the bind request
            // succeeds, before the connection callback has run.
            bound = bindService(intencja, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void disconnectService() {
        if (bound) {
            // Both steps are needed because unbindService does not call onServiceDisconnected;
            // clearing bound first makes a repeated call do nothing.
            bound = false;
            unbindService(serviceConnection);
            service.unregisterClient(this, this.getClass().getName());
        }
    }

    // Cykl zycia Androida

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getText(R.string.btnNastawy));
        com.dorvevel.utils.ActivityHelper.prepareActivity(this);
        setContentView(R.layout.activity_wybor_ustawien_ecu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the menu built by the helper visible.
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
    protected void onPause() {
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
