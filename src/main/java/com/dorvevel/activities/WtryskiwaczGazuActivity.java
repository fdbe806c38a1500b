/*
 * Shows gas-injector settings and live injection times for up to eight injectors, and opens the
 * correction, bank-assignment and help screens. The service is bound in onStart and unbound in
 * onStop. Every packet first goes through ActivityHelper.handleData, then onDataReceived acts by
 * id. Id 17 runs updateScreen, which rebuilds the setting rows into itemViews and the time rows
 * into injectionViews and re-points the timeRowN fields. Id 5 then fills the visible time rows
 * with petrol and gas values, 16 refreshes the setting rows, 31 redraws injector states and
 * vibrates, and 32 shows a dialog. Until updateScreen has run, injectionViews is empty and the
 * timeRowN fields are null.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

import java.util.LinkedList;
import java.util.List;

public class WtryskiwaczGazuActivity extends AppCompatActivity implements DataCallback {
    Button banksButton = null;
    TextView stateText = null;

    /**
     * Setting rows made by createItemView; the list is cleared on each updateScreen and passed to
     * refreshSettingRows on id 16.
     */
    private List<View> itemViews = new LinkedList<View>();
    /**
     * Time rows made by createTimeRow; the id-5 handler walks this list to fill in live values.
     */
    private List<View> injectionViews = new LinkedList<View>();

    SerwisAplikacji service = new SerwisAplikacji();
    private LayoutInflater inflater = null;
    boolean bound = false;

    /**
     * Found once in onCreate; updateScreen only empties and refills these containers, so it relies
     * on onCreate having run first.
     */
    private LinearLayout nozzleLayout = null;
    private LinearLayout blockLayout = null;

    private LinearLayout timesLayout = null;

    /**
     * Fixed injector views from the main layout; bindInjectorViews passes them to
     * showInjectorStates, each layout paired with the image of the same number.
     */
    private LinearLayout injector1Layout = null;
    private LinearLayout injector2Layout = null;
    private LinearLayout injector3Layout = null;
    private LinearLayout injector4Layout = null;
    private LinearLayout injector5Layout = null;
    private LinearLayout injector6Layout = null;
    private LinearLayout injector7Layout = null;
    private LinearLayout injector8Layout = null;

    /**
     * Each image gets a click listener and a long-press listener in onCreate.
     */
    private ImageView injector1Image = null;
    private ImageView injector2Image = null;
    private ImageView injector3Image = null;
    private ImageView injector4Image = null;
    private ImageView injector5Image = null;
    private ImageView injector6Image = null;
    private ImageView injector7Image = null;
    private ImageView injector8Image = null;

    /**
     * Filled only by createTimeRow, which picks the field from its gasId argument.
     */
    private LinearLayout timeRow1Layout = null;
    /**
     * Rows 5 to 8 are stored only when setting 1 is large enough for updateScreen to build those
     * rows.
     */
    private LinearLayout timeRow2Layout = null;
    private LinearLayout timeRow3Layout = null;
    private LinearLayout timeRow4Layout = null;
    private LinearLayout timeRow5Layout = null;
    private LinearLayout timeRow6Layout = null;
    private LinearLayout timeRow7Layout = null;
    private LinearLayout timeRow8Layout = null;

    /**
     * These images come from the time rows, not the main layout, and go to the same
     * showInjectorStates call as the injector images.
     */
    private ImageView timeRow1Image = null;
    private ImageView timeRow2Image = null;
    private ImageView timeRow3Image = null;
    private ImageView timeRow4Image = null;
    private ImageView timeRow5Image = null;
    private ImageView timeRow6Image = null;
    private ImageView timeRow7Image = null;
    private ImageView timeRow8Image = null;

    /**
     * The connection object holds this activity.
     */
    ServiceConnection connection = new WtryskiwaczGazuServiceConnection(this);

    /**
     * Builds one setting row through the service and records it in itemViews so later refreshes
     * reach it; the caller must still add it to a layout.
     */
    private View createItemView(final int imageId, final int row,
            final String text) {
        final View v = service.createSettingRow(this, inflater, imageId, row, text);
        itemViews.add(v);
        return v;
    }

    /**
     * The row's view id is the value id read for petrol on data id 5, and id + 1 is read for gas.
     * gasId picks which timeRowN field gets the row's layout and image: row n = (gasId - 12) / 2,
     * so 14 gives row 1 and 28 gives row 8. Any other value stores nothing. In every call here
     * gasId equals id + 1.
     */
    private View createTimeRow(final int id, final String petrolName,
            final int gasId, final String gasName) {

        // Inflated with no parent, so the caller adds it to timesLayout, and layout params from
        // the XML root are not applied.
        final View v = inflater.inflate(R.layout.pb_kontrolka_czasy_wtrysku,
                null);
        final TextView petrolNameText = (TextView) v.findViewById(R.id.tvBNazwa);
        petrolNameText.setText(petrolName);
        final TextView gasNameText = (TextView) v.findViewById(R.id.tvGNazwa);
        gasNameText.setText(gasName);
        v.setId(id);

        // Every row is added, whatever gasId is, so the id-5 handler fills each one.
        injectionViews.add(v);

        if (gasId == 14) {
            timeRow1Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow1Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        } else if (gasId == 16) {
            timeRow2Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow2Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        } else if (gasId == 18) {
            timeRow3Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow3Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        } else if (gasId == 20) {
            timeRow4Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow4Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        } else if (gasId == 22) {
            timeRow5Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow5Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        } else if (gasId == 24) {
            timeRow6Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow6Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        } else if (gasId == 26) {
            timeRow7Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow7Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        } else if (gasId == 28) {
            timeRow8Layout = (LinearLayout) v
                    .findViewById(R.id.llCzasyWtryskuLayoutWtryskiwacza);
            timeRow8Image = (ImageView) v
                    .findViewById(R.id.imgCzasyWtryskuWtryskiwacz);
        }
        return v;
    }

    /**
     * Length is in milliseconds; when the system returns no vibrator, nothing happens.
     */
    private void vibrate(final int length) {
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(length);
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
     * Refreshing is switched off and bound cleared before the connection is released, so a second
     * call returns at once.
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
     * Rebuilds the lower screen. Nozzle rows 9 and 11 sit side by side, row 29 goes in the
     * blocking container, rows 30 and 241 sit side by side in llUstawienia, and then come the time
     * rows. It ends by re-pointing the injector and time views at the service and refreshing the
     * work-state text.
     */
    final void updateScreen() {
        // stateText is assigned only here, not in onCreate.
        stateText = (TextView) findViewById(R.id.tvStanPracy);
        // Cleared first so refreshSettingRows sees only the rows built in this pass.
        itemViews.clear();

        nozzleLayout.removeAllViews();
        blockLayout.removeAllViews();

        View v1 = createItemView(1, 9,
                getString(R.string.nWtryskiwaczGazowy));
        View v2 = createItemView(2, 11,
                getString(R.string.nSrednicaDyszy));

        // Each view of a pair gets weight 1, so the two split the container equally.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        v1.setLayoutParams(params);
        v2.setLayoutParams(params);

        nozzleLayout.addView(v1);
        nozzleLayout.addView(v2);

        v1 = createItemView(2, 29,
                getString(R.string.blokada_dotryskow));
        blockLayout.addView(v1);

        final LinearLayout llUstawienia = (LinearLayout) findViewById(R.id.llUstawienia);
        llUstawienia.removeAllViews();

        v1 = createItemView(1, 30,
                getString(R.string.nMinCzasWtryskuGazu));
        v2 = createItemView(2, 241,
                getString(R.string.nMinCzasWtryskuGazuWartosc));

        v1.setLayoutParams(params);
        v2.setLayoutParams(params);

        llUstawienia.addView(v1);
        llUstawienia.addView(v2);

        // Time rows are cleared separately from itemViews because id 5 walks injectionViews and id
        // 16 walks itemViews.
        timesLayout.removeAllViews();
        injectionViews.clear();

        // Four time rows are always built; each row's id is the petrol value id, and its gasId is
        // one more.
        v1 = createTimeRow(13,
                getString(R.string.pbTB1), 14,
                getString(R.string.pbTG1));
        timesLayout.addView(v1);

        v1 = createTimeRow(15,
                getString(R.string.pbTB2), 16,
                getString(R.string.pbTG2));
        timesLayout.addView(v1);

        v1 = createTimeRow(17,
                getString(R.string.pbTB3), 18,
                getString(R.string.pbTG3));
        timesLayout.addView(v1);

        v1 = createTimeRow(19,
                getString(R.string.pbTB4), 20,
                getString(R.string.pbTG4));
        timesLayout.addView(v1);

        // Rows 5 and 6 need setting 1 above 4, and rows 7 and 8 need it above 6, so a value of 6
        // gives six rows and 8 gives all eight.
        if (service.controller.getSetting(1).getValue() > 4) {
            v1 = createTimeRow(21,
                    getString(R.string.pbTB5), 22,
                    getString(R.string.pbTG5));
            timesLayout.addView(v1);

            v1 = createTimeRow(23,
                    getString(R.string.pbTB6), 24,
                    getString(R.string.pbTG6));
            timesLayout.addView(v1);
        }

        if (service.controller.getSetting(1).getValue() > 6) {

            v1 = createTimeRow(25,
                    getString(R.string.pbTB7), 26,
                    getString(R.string.pbTG7));
            timesLayout.addView(v1);

            v1 = createTimeRow(27,
                    getString(R.string.pbTB8), 28,
                    getString(R.string.pbTG8));
            timesLayout.addView(v1);
        }

        // The bank-assignment button is shown only when the controller reports a second RPM map.
        if (service.controller.hasSecondRpmMap()) {
            banksButton.setVisibility(View.VISIBLE);
        } else {
            banksButton.setVisibility(View.GONE);
        }

        // Runs after the time rows exist, so the timeRowN fields point at the rows just built.
        bindInjectorViews();
        bindTimeViews();
        updateStateText();
    }

    /**
     * Passes the eight fixed injector views to the service, all layouts first and then all images,
     * in matching order.
     */
    private void bindInjectorViews() {
        service.showInjectorStates(injector1Layout, injector2Layout, injector3Layout,
                injector4Layout, injector5Layout, injector6Layout,
                injector7Layout, injector8Layout, injector1Image,
                injector2Image, injector3Image, injector4Image,
                injector5Image, injector6Image, injector7Image,
                injector8Image);
    }

    /**
     * Same service call, but with the time-row views createTimeRow stored; fields for rows never
     * built stay null.
     */
    private void bindTimeViews() {
        service.showInjectorStates(timeRow1Layout, timeRow2Layout,
                timeRow3Layout, timeRow4Layout,
                timeRow5Layout, timeRow6Layout,
                timeRow7Layout, timeRow8Layout,
                timeRow1Image, timeRow2Image,
                timeRow3Image, timeRow4Image,
                timeRow5Image, timeRow6Image,
                timeRow7Image, timeRow8Image);
    }

    /**
     * Writes the service's work state into the text found by updateScreen.
     */
    private void updateStateText() {
        service.showWorkState(stateText);
    }

    @Override
    public void onDataReceived(final int id, final byte[] data) {
        // Shared handling runs first for every id; the switch below only adds this screen's
        // updates.
        ActivityHelper.handleData(id, data, this, service);

        switch (id) {
        case 5:
            // Only non-null, visible rows are filled. For example, the first row has id 13, so it
            // shows parameter 13 as petrol and parameter 14 as gas.
            for (int i = 0; i < injectionViews.size(); i++) {
                final View view = injectionViews.get(i);

                if ((view != null) && (view.getVisibility() == View.VISIBLE)) {
                    final TextView bValue = (TextView) view
                            .findViewById(R.id.tvBWartosc);
                    final TextView gValue = (TextView) view
                            .findViewById(R.id.tvGWartosc);
                    // The row id holds the petrol value id, the gas value id follows it
                    final int bId = view.getId();
                    final int gId = bId + 1;

                    bValue.setText(service.getParameterText(bId));
                    gValue.setText(service.getParameterText(gId));
                }
            }
            // The work-state text is refreshed on every id-5 packet as well.
            updateStateText();
            break;
        // Rebuilds every row, and with it both view lists and the timeRowN fields.
        case 17:
            updateScreen();
            break;
        case 16:
            // Refreshes only the setting rows; time rows are left to id 5.
            service.refreshSettingRows(itemViews);
            break;
        // Redraws injector and time-row states and gives a 500 ms vibration as feedback.
        case 31:
            bindInjectorViews();
            bindTimeViews();
            vibrate(500);
            break;
        case 32:
            // Shows an alert with a fixed title and the funkcjaNiedostepna message; its button
            // listener holds this activity.
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("GASDROID")
            .setMessage(R.string.funkcjaNiedostepna)
            .setPositiveButton(R.string.ok,
                    new WtryskiwaczGazuCancelDialogListener(this))
                    .show();
            break;
        default:
            break;
        }
    }

    /**
     * Public with a single View argument, the signature a layout onClick attribute requires; it
     * opens KorektyWtryskiwaczyActivity.
     */
    public void onButtonKorektyClick(View view) {
        Intent intent = new Intent(getBaseContext(),
                KorektyWtryskiwaczyActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.prepareActivity(this);

        setContentView(R.layout.activity_wtryskiwacz_gazu);

        banksButton = (Button) findViewById(R.id.btnWtryskiDoBankow);
        // Must be set before updateScreen builds any row, since both row builders use it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        nozzleLayout = (LinearLayout) findViewById(R.id.llWtryskiwaczDysza);
        blockLayout = (LinearLayout) findViewById(R.id.llBlokadaDotryskow);

        timesLayout = (LinearLayout) findViewById(R.id.llCzasyWtryskuWartosci);

        injector1Layout = (LinearLayout) findViewById(R.id.llWtrysk1);
        injector2Layout = (LinearLayout) findViewById(R.id.llWtrysk2);
        injector3Layout = (LinearLayout) findViewById(R.id.llWtrysk3);
        injector4Layout = (LinearLayout) findViewById(R.id.llWtrysk4);
        injector5Layout = (LinearLayout) findViewById(R.id.llWtrysk5);
        injector6Layout = (LinearLayout) findViewById(R.id.llWtrysk6);
        injector7Layout = (LinearLayout) findViewById(R.id.llWtrysk7);
        injector8Layout = (LinearLayout) findViewById(R.id.llWtrysk8);

        injector1Image = (ImageView) findViewById(R.id.imgViewWtrysk1);
        injector2Image = (ImageView) findViewById(R.id.imgViewWtrysk2);
        injector3Image = (ImageView) findViewById(R.id.imgViewWtrysk3);
        injector4Image = (ImageView) findViewById(R.id.imgViewWtrysk4);
        injector5Image = (ImageView) findViewById(R.id.imgViewWtrysk5);
        injector6Image = (ImageView) findViewById(R.id.imgViewWtrysk6);
        injector7Image = (ImageView) findViewById(R.id.imgViewWtrysk7);
        injector8Image = (ImageView) findViewById(R.id.imgViewWtrysk8);

        // Each injector image gets a click listener and a long-press listener that report a tap or
        // a long press on that injector, each holding this activity.
        injector1Image
                .setOnClickListener(new WtryskiwaczGazuInjector1ClickListener(this));
        injector2Image
                .setOnClickListener(new WtryskiwaczGazuInjector2ClickListener(this));
        injector3Image
                .setOnClickListener(new WtryskiwaczGazuInjector3ClickListener(this));
        injector4Image
                .setOnClickListener(new WtryskiwaczGazuInjector4ClickListener(this));
        injector5Image
                .setOnClickListener(new WtryskiwaczGazuInjector5ClickListener(this));
        injector6Image
                .setOnClickListener(new WtryskiwaczGazuInjector6ClickListener(this));
        injector7Image
                .setOnClickListener(new WtryskiwaczGazuInjector7ClickListener(this));
        injector8Image
                .setOnClickListener(new WtryskiwaczGazuInjector8ClickListener(this));

        injector1Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector1LongClickListener(
                        this));
        injector2Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector2LongClickListener(
                        this));
        injector3Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector3LongClickListener(
                        this));
        injector4Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector4LongClickListener(
                        this));
        injector5Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector5LongClickListener(
                        this));
        injector6Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector6LongClickListener(
                        this));
        injector7Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector7LongClickListener(
                        this));
        injector8Image
                .setOnLongClickListener(new WtryskiwaczGazuInjector8LongClickListener(
                        this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu that ActivityHelper built appear.
        super.onCreateOptionsMenu(menu);
        ActivityHelper.createOptionsMenu(menu, this);
        return true;
    }

    /**
     * Opens the help screen for this activity.
     */
    public void onImgHelpClick(View v) {
        Intent intent = new Intent(getBaseContext(),
                WtryskiwaczGazuHelpActivity.class);
        startActivity(intent);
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
        // Binding here and unbinding in onStop ties the service link to the time the screen is
        // visible.
        super.onStart();
        bind();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbind();
    }

    /**
     * Nothing is redrawn here; the state text is refreshed on later id-5 packets and rebuilds.
     */
    public void onZmianaTrybuPracy(View v) {
        service.changeWorkMode();
    }

    /**
     * Opens the bank-assignment screen, the same one the banksButton visibility in updateScreen
     * refers to.
     */
    public void onbtnWtryskiDoBankowClick(View v) {
        final Intent intent = new Intent(getBaseContext(),
                WtryskiDoBankowActivity.class);
        startActivity(intent);
    }
}
