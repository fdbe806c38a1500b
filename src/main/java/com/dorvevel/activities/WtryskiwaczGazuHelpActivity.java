/*
 * Help screen that shows a fixed layout and keeps the application service bound from onStart to
 * onStop through WtryskiwaczGazuHelpServiceConnection. Data callbacks are accepted but ignored.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;

public class WtryskiwaczGazuHelpActivity extends AppCompatActivity implements DataCallback {

    SerwisAplikacji service = new SerwisAplikacji();
    boolean bound = false;

    ServiceConnection serviceConnection = new WtryskiwaczGazuHelpServiceConnection(this);

    // Implementacja inteferjsu DataCallback

    @Override
    public void onDataReceived(int ID, byte[] buffer) {
    }

    // Inne akcje implementujące ekran

    private void connectService() {
        if (!bound) {
            Intent intencja = new Intent(this, SerwisAplikacji.class);
            // bound takes bindService's return value, so a failed bind leaves it false and the
            // next onStart tries again.
            bound = bindService(intencja, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void disconnectService() {
        if (bound) {
            // unbindService does not trigger onServiceDisconnected, so the client is unregistered
            // here directly; bound is cleared first so a second call does nothing.
            bound = false;
            unbindService(serviceConnection);
            service.unregisterClient(this, "WtryskiwaczGazuHelpActivity");
        }
    }

    // Cykl zycia Androida

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.dorvevel.utils.ActivityHelper.prepareActivity(this);
        setContentView(R.layout.activity_wtryskiwacz_gaz_help);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        disconnectService();
    }
}
