/*
 * Shows a gas-level screen where five diode images mirror a level read from the controller, a text
 * shows a live value, and containers hold setting rows built by the service. The service is bound
 * in onStart and unbound in onStop. In between, onDataReceived hands every packet to
 * ActivityHelper.handleData and then acts by id: 5 refreshes the text and diodes, 11 and 17
 * rebuild every row, and 16 refreshes the existing rows and the warning. The views list is shared
 * state. rebuildLevelViews fills it and the id-16 path passes it to refreshSettingRows, so it
 * stays empty until id 11 or 17 has arrived.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.fuel.IconIds;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

public class WskaznikGazuActivity extends AppCompatActivity implements DataCallback {
    /**
     * Every data path here goes through this object: controller values are read via
     * service.controller, and setting rows are built and refreshed by it.
     */
    SerwisAplikacji service = new SerwisAplikacji();
    /**
     * Holds every row made by createItemView, in build order, so an id-16 packet can refresh all
     * of them in one call.
     */
    private List<View> views = new LinkedList<>();

    LayoutInflater inflater = null;
    TextView voltageText = null;
    ImageView diode4Image = null;
    ImageView diode3Image = null;
    ImageView diode2Image = null;
    ImageView diode1Image = null;
    ImageView diode0Image = null;
    TextView messageText = null;

    /**
     * Taken from bindService's result, so a failed bind leaves it false and unbind then does
     * nothing.
     */
    boolean bound = false;
    ServiceConnection connection = new WskaznikGazuServiceConnection(this);

    /**
     * Builds one row through the service and records it in views so later refreshes reach it; the
     * caller must still add the returned view to a layout.
     */
    private View createItemView(final int imageId, final int row,
            final String text) {
        View v = service.createSettingRow(this, inflater, imageId, row, text);
        views.add(v);
        return v;
    }

    // Lights the diodes for the given gas level (0 = reserve, 4 = full)
    void showLevel(int level) {

        // Level 0 uses its own reserve icon on diode 0 and turns the rest off. Levels 1 to 4 turn
        // diode 0 off and light diodes 1 up to the level, so 3 lights 1, 2 and 3 and leaves 4 off.
        // A level outside 0 to 4 matches no case and leaves the images unchanged.
        switch (level) {
        case 0:
            diode0Image.setImageResource(IconIds.reserveOn);
            diode1Image.setImageResource(IconIds.diodeOff);
            diode2Image.setImageResource(IconIds.diodeOff);
            diode3Image.setImageResource(IconIds.diodeOff);
            diode4Image.setImageResource(IconIds.diodeOff);
            break;
        case 1:
            diode0Image.setImageResource(IconIds.diodeOff);
            diode1Image.setImageResource(IconIds.levelOn);
            diode2Image.setImageResource(IconIds.diodeOff);
            diode3Image.setImageResource(IconIds.diodeOff);
            diode4Image.setImageResource(IconIds.diodeOff);
            break;
        case 2:
            diode0Image.setImageResource(IconIds.diodeOff);
            diode1Image.setImageResource(IconIds.levelOn);
            diode2Image.setImageResource(IconIds.levelOn);
            diode3Image.setImageResource(IconIds.diodeOff);
            diode4Image.setImageResource(IconIds.diodeOff);
            break;
        case 3:
            diode0Image.setImageResource(IconIds.diodeOff);
            diode1Image.setImageResource(IconIds.levelOn);
            diode2Image.setImageResource(IconIds.levelOn);
            diode3Image.setImageResource(IconIds.levelOn);
            diode4Image.setImageResource(IconIds.diodeOff);
            break;
        case 4:
            diode0Image.setImageResource(IconIds.diodeOff);
            diode1Image.setImageResource(IconIds.levelOn);
            diode2Image.setImageResource(IconIds.levelOn);
            diode3Image.setImageResource(IconIds.levelOn);
            diode4Image.setImageResource(IconIds.levelOn);
            break;
        }
    }

    /**
     * The bound guard keeps a repeated onStart from binding twice.
     */
    private void bind() {
        if (!bound) {
            Intent intent = new Intent(this, SerwisAplikacji.class);
            bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Refreshing is switched off and bound is cleared before the connection is released, so a
     * second call returns at once; the client is then unregistered under this class's name.
     */
    private void unbind() {
        if (bound) {
            service.setRefreshing(false);
            bound = false;
            unbindService(connection);
            service.unregisterClient(this, getClass().getName());
        }
    }

    /**
     * Live value 9 is passed to String.format with this resource as the pattern, so the resource's
     * format specifier must match that value's type.
     */
    final void updateVoltage() {
        voltageText
                .setText(String.format(getString(R.string.napiecieCzujniakaWPG),
                        service.controller.getLiveValue(9)));
    }

    /**
     * Rebuilds all rows. Four level rows (image id 2, rows 16 to 19) go one per diode container,
     * with the top level first, and five setting rows (image id 1) go into llNastawy. It ends by
     * re-checking the warning, which reads settings 15 and 261, the same numbers as two of the
     * rows built here.
     */
    final void rebuildLevelViews() {
        // Without this clear, views would keep the previous, detached rows alongside the new ones.
        views.clear();

        final LinearLayout llDioda4 = (LinearLayout) findViewById(R.id.llDioda4);
        final LinearLayout llDioda3 = (LinearLayout) findViewById(R.id.llDioda3);
        final LinearLayout llDioda2 = (LinearLayout) findViewById(R.id.llDioda2);
        final LinearLayout llDioda1 = (LinearLayout) findViewById(R.id.llDioda1);

        // Containers are emptied first so repeated rebuilds on ids 11 and 17 do not stack
        // duplicate rows.
        llDioda4.removeAllViews();
        llDioda3.removeAllViews();
        llDioda2.removeAllViews();
        llDioda1.removeAllViews();

        View vi = createItemView(2, 16,
                getString(R.string.nPoziom4));
        llDioda4.addView(vi);

        vi = createItemView(2, 17,
                getString(R.string.nPoziom3));
        llDioda3.addView(vi);

        vi = createItemView(2, 18,
                getString(R.string.nPoziom2));
        llDioda2.addView(vi);

        vi = createItemView(2, 19,
                getString(R.string.nPoziom1));
        llDioda1.addView(vi);

        final LinearLayout llNastawy = (LinearLayout) findViewById(R.id.llNastawy);
        llNastawy.removeAllViews();

        vi = createItemView(1, 15,
                getString(R.string.nCzujnikPoziomuGazu));
        llNastawy.addView(vi);

        vi = createItemView(1, 261,
                getString(R.string.nZasilanieHallEZ));
        llNastawy.addView(vi);

        vi = createItemView(1, 112,
                getString(R.string.nRodzjaCentralki));
        llNastawy.addView(vi);

        vi = createItemView(1, 270,
                getString(R.string.nobdCelAdaptacji));
        llNastawy.addView(vi);

        vi = createItemView(1, 271,
                getString(R.string.nobdKorektaOdwrocona));
        llNastawy.addView(vi);

        updateWarningVisibility();
    }

    /**
     * The warning shows only when setting 261 is 1 and setting 15 is 4 or 5. For example, 261=1
     * with 15=5 shows it, while 261=0 with 15=5 hides it. GONE rather than INVISIBLE means the
     * hidden text takes no space.
     */
    private void updateWarningVisibility() {

        int levelSensor = service.controller.getSetting(15).getValue();
        int hallSupply = service.controller.getSetting(261).getValue();
        if ((hallSupply == 1)
                && ((levelSensor == 4)
                || (levelSensor == 5))) {
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataReceived(final int id, final byte[] data) {
        // Shared handling runs first for every id; the switch below only adds this screen's
        // updates.
        ActivityHelper.handleData(id, data, this, service);

        switch (id) {
        case 5:
            updateVoltage();
            showLevel(service.controller.getLedLevel());
            break;

        // Both ids throw away the rows and build them again from scratch.
        case 11:
        case 17: {
            rebuildLevelViews();
            break;
        }
        // Keeps the existing rows and refreshes their contents, then re-checks the warning against
        // the current setting values.
        case 16: {
            service.refreshSettingRows(views);
            updateWarningVisibility();
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.prepareActivity(this);

        setContentView(R.layout.activity_wskaznik_gazu);

        // The inflater must exist before any row is built, because createItemView passes it to the
        // service.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        voltageText = (TextView) findViewById(R.id.tvUstawieniaWPGWartoscNapiecia);
        diode4Image = (ImageView) findViewById(R.id.ivDioda4);
        diode3Image = (ImageView) findViewById(R.id.ivDioda3);
        diode2Image = (ImageView) findViewById(R.id.ivDioda2);
        diode1Image = (ImageView) findViewById(R.id.ivDioda1);
        diode0Image = (ImageView) findViewById(R.id.ivDioda0);

        messageText = (TextView) findViewById(R.id.tvKomunikatWPG);
        // The warning text gets a long-press listener that holds this activity, and it is drawn in
        // red.
        messageText.setCursorVisible(false);
        messageText.setOnLongClickListener(new WskaznikGazuClearFocusListener(
                this));
        messageText.setTextColor(Color.RED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActivityHelper.createOptionsMenu(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        ActivityHelper.handleOptionsItem(item, this, service);
        return false;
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
        unbind();
    }
}
