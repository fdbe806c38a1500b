/*
 * Shows the oscilloscope settings layout without a title bar and keeps a binding to
 * SerwisAplikacji while the activity is started. The connect and disconnect helpers follow the
 * same bound-flag pattern as the main oscilloscope screen: bind in onStart, then unbind and
 * unregister in onStop.
 */
package com.dorvevel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.Window;

import com.dorvevel.DataCallback;
import com.dorvevel.OscilloscopeView;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

/**
 * Screen showing the oscilloscope settings layout.
 */
public class OscyloskopSettingsActivity extends Activity implements DataCallback {

    OscilloscopeView chartView = null;

    SerwisAplikacji service = new SerwisAplikacji();
    boolean bound = false;
    ServiceConnection connection = new OscyloskopSettingsServiceConnection(OscyloskopSettingsActivity.this);


    /**
     * A failed bind leaves bound false, so the next onStart tries again.
     */
    private void connectService() {
        if (!bound) {
            Intent aplikacja = new Intent(this, SerwisAplikacji.class);
            bound = bindService(aplikacja, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Clearing bound before unbinding makes repeated calls do nothing.
     */
    private void disconnectService() {
        if (bound) {
            bound = false;
            unbindService(connection);
            service.unregisterClient(this, getClass().getName());
        }
    }


    @Override
    public void onDataReceived(final int messageType, byte[] data) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ustawienia_oscyloskopu);
    }


    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.onActivityPause(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        connectService();
    }

    @Override
    public void onStop() {
        super.onStop();
        disconnectService();
    }

}
