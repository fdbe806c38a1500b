/*
 * Shows a live oscilloscope chart whose channels are built from the connected controller's info.
 * The activity binds to SerwisAplikacji while started and unbinds when stopped. Incoming messages
 * arrive through onDataReceived, where one message type rebuilds the channel list via loadChannels
 * and addChannel, and another appends sample bytes to the chart. Each channel combines fixed
 * address, type, scale and conversion values with per-channel color, visibility, position and gain
 * read from the "pOscylskop" preferences. The options menu opens related screens, switches work
 * mode or defers to ActivityHelper.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvevel.ChannelConfig;
import com.dorvevel.ChannelType;
import com.dorvevel.ChartLayout;
import com.dorvevel.ColorScheme;
import com.dorvevel.DataCallback;
import com.dorvevel.DisplayDefaults;
import com.dorvevel.OscilloscopeView;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.PrefKeys;

/**
 * Contains a chart that acts as an oscilloscope and shows the readings delivered by the service.
 */
public class OscyloskopActivity extends AppCompatActivity implements DataCallback {

    /**
     * Created in onCreate; addChannel, loadChannels and onDataReceived all dereference it, so they
     * rely on onCreate having run first.
     */
    OscilloscopeView chartView = null;
    SerwisAplikacji service = new SerwisAplikacji();
    /**
     * True only after a successful bindService call with no matching unbind since; it guards both
     * connectService and disconnectService against running twice.
     */
    boolean bound = false;
    /**
     * Built with this activity so the connection callbacks can reach it; the same instance must be
     * passed to both bindService and unbindService.
     */
    ServiceConnection connection = new OscyloskopServiceConnection(OscyloskopActivity.this);


    /**
     * Builds one channel and appends it to the chart. Fixed values come from the caller. Color,
     * visibility and vertical position are read from preferences under a key made of the channel
     * number, the chart's current color scheme and a field key, so each color scheme keeps its own
     * settings. When nothing is stored, they fall back to the chart's default chart for that
     * number. Gain falls back to 1, and the double conversion factor is narrowed to float.
     */
    private void addChannel(int nr, ChannelType channelType, int ramAddress, float channelBuffer, String displayFormat, String channelTitle, double conversionFactor, int offset) {
        ChannelConfig channelCfg = new ChannelConfig();

        channelCfg.setNumber(nr);
        channelCfg.setType(channelType);
        channelCfg.setAddress(ramAddress);
        channelCfg.setScale(channelBuffer);
        // stored per-channel settings, falling back to the chart's defaults
        channelCfg.setColor(getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt(ActivityHelper.channelPrefKey(nr, chartView.getKolorystyka(), PrefKeys.pKolor), chartView.createChart(nr).getColor()));
        channelCfg.setVisible(getSharedPreferences("pOscylskop", MODE_PRIVATE).getBoolean(ActivityHelper.channelPrefKey(nr, chartView.getKolorystyka(), PrefKeys.pWidoczny), chartView.createChart(nr).isVisible()));
        channelCfg.setPositionY(getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt(ActivityHelper.channelPrefKey(nr, chartView.getKolorystyka(), PrefKeys.pPozycjaY), chartView.createChart(nr).getPositionY()));
        channelCfg.setGain(getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt(ActivityHelper.channelPrefKey(nr, chartView.getKolorystyka(), PrefKeys.pWzmocnienie), 1));
        channelCfg.setFormat(displayFormat);
        channelCfg.setLabel(channelTitle);
        channelCfg.setEnabled(true);
        channelCfg.setFactor((float) conversionFactor);
        channelCfg.setOffset(offset);

        chartView.addChart(channelCfg);

    }


    /**
     * Rebuilds the chart's channels for the given chart type. Only type 0 adds anything; any other
     * value leaves the chart empty after the clear. Within type 0, channels 7 and 8 are skipped
     * when lambda is disabled, and injector channels are added only for device types 8 and 12.
     */
    void loadChannels(int rodzajWykresu) {

        // Clearing first means every call starts from an empty chart, so the channel set reflects
        // only the current controller info.
        chartView.clearCharts();

        switch (rodzajWykresu) {
            case 0:
                // Each call fixes number, data width, address, scale, display format, title,
                // conversion factor and offset; channels 2 and 9 read one byte, the rest two.
                addChannel(1, ChannelType.twAnalogowy2Bajty, 12, 0.05f, getString(R.string.format_obroty_0pp), getString(R.string.oscObroty), 10, 0);
                addChannel(2, ChannelType.twAnalogowy1Bajt, 14, 0.1f, getString(R.string.format_procenty_0pp), getString(R.string.oscObciazenie), 1, 0);
                addChannel(3, ChannelType.twAnalogowy2Bajty, 19, 0.1f, getString(R.string.format_cisnienie_2pp), getString(R.string.oscCisKol), 0.01, 0);
                addChannel(4, ChannelType.twAnalogowy2Bajty, 21, 0.1f, getString(R.string.format_cisnienie_2pp), getString(R.string.oscCisGazu), 0.01, 0);
                if (!service.controller.info.isLambdaDisabled()) {
                    addChannel(7, ChannelType.twAnalogowy2Bajty, 23, 0.1f, getString(R.string.format_volty_2pp), getString(R.string.oscL1), 0.005, 0);//napiecie l1
                    addChannel(8, ChannelType.twAnalogowy2Bajty, 25, 0.1f, getString(R.string.format_volty_2pp), getString(R.string.oscL2), 0.005, 0);//napiecie l2
                }
                addChannel(9, ChannelType.twAnalogowy1Bajt, 27, 0.1f, getString(R.string.format_volty_2pp), getString(R.string.oscPoziomGazu), 0.02, 0);//poziom zbiornika gazu
                // Channels are added in call order, not by number, so 5 and 6 come after 9. Both
                // temperature channels pass an offset of 128.
                addChannel(5, ChannelType.twAnalogowy2Bajty, 29, 0.1f, getString(R.string.format_temp_0pp), getString(R.string.oscTempRed), 1, 128);
                addChannel(6, ChannelType.twAnalogowy2Bajty, 31, 0.1f, getString(R.string.format_temp_0pp), getString(R.string.oscTempGaz), 1, 128);
                switch (service.controller.info.getDeviceType()) {
                    // Eight injector channels, numbers 13 to 20, sit on even addresses 36 to 50
                    // and alternate scale A and scale B factors. For example, a scale A of 4 gives
                    // a factor of 0.001 × 4 = 0.004.
                    case 8:
                        addChannel(13, ChannelType.twAnalogowy2Bajty, 36, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB1), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(14, ChannelType.twAnalogowy2Bajty, 38, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG1), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        addChannel(15, ChannelType.twAnalogowy2Bajty, 40, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB2), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(16, ChannelType.twAnalogowy2Bajty, 42, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG2), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        addChannel(17, ChannelType.twAnalogowy2Bajty, 44, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB3), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(18, ChannelType.twAnalogowy2Bajty, 46, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG3), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        addChannel(19, ChannelType.twAnalogowy2Bajty, 48, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB4), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(20, ChannelType.twAnalogowy2Bajty, 50, 0.1f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG4), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        break;
                    // Same channel numbers, but on addresses 44 to 58, with scale 0.01 for A
                    // channels and 0.5 for B channels. Setting 1 adds more pairs: above 4 adds
                    // channels 21 to 24, and above 6 also adds 25 to 28. So a value of 6 yields 12
                    // injector channels and a value of 8 yields 16.
                    case 12:
                        addChannel(13, ChannelType.twAnalogowy2Bajty, 44, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB1), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(14, ChannelType.twAnalogowy2Bajty, 46, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG1), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        addChannel(15, ChannelType.twAnalogowy2Bajty, 48, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB2), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(16, ChannelType.twAnalogowy2Bajty, 50, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG2), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        addChannel(17, ChannelType.twAnalogowy2Bajty, 52, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB3), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(18, ChannelType.twAnalogowy2Bajty, 54, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG3), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        addChannel(19, ChannelType.twAnalogowy2Bajty, 56, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB4), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                        addChannel(20, ChannelType.twAnalogowy2Bajty, 58, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG4), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        if (service.controller.getSetting(1).getValue() > 4) {
                            addChannel(21, ChannelType.twAnalogowy2Bajty, 60, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB5), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                            addChannel(22, ChannelType.twAnalogowy2Bajty, 62, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG5), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                            addChannel(23, ChannelType.twAnalogowy2Bajty, 64, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB6), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                            addChannel(24, ChannelType.twAnalogowy2Bajty, 66, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG6), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        }
                        if (service.controller.getSetting(1).getValue() > 6) {
                            addChannel(25, ChannelType.twAnalogowy2Bajty, 68, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB7), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                            addChannel(26, ChannelType.twAnalogowy2Bajty, 70, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG7), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                            addChannel(27, ChannelType.twAnalogowy2Bajty, 72, 0.01f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTB8), 0.001 * service.controller.info.getInjectorScaleA(), 0);
                            addChannel(28, ChannelType.twAnalogowy2Bajty, 74, 0.5f, getString(R.string.format_milisekundy_2pp), getString(R.string.pbTG8), 0.001 * service.controller.info.getInjectorScaleB(), 0);
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Binds only when not already bound. The bound flag takes bindService's result, so a failed
     * bind stays false and is retried on the next onStart.
     */
    private void connectService() {
        if (!bound) {
            Intent aplikacja = new Intent(this, SerwisAplikacji.class);
            bound = bindService(aplikacja, connection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * The bound flag is cleared before unbinding, so a second call does nothing. The client is
     * then unregistered from the service under this class's name.
     */
    private void disconnectService() {
        if (bound) {
            bound = false;
            unbindService(connection);
            service.unregisterClient(this, getClass().getName());
        }
    }


    /**
     * Every message first goes to ActivityHelper.handleData. Type 5 passes the raw bytes to the
     * chart as samples. Type 9 rebuilds the channels from the controller's chart type and then
     * applies its chart interval and length. All other types get only the shared handling.
     */
    @Override
    public void onDataReceived(final int messageType, byte[] data) {

        ActivityHelper.handleData(messageType, data, this, service);

        switch (messageType) {
            case 5:
                chartView.appendSamples(data);
                break;
            case 9:
                loadChannels(service.controller.info.getChartType());
                chartView.configure(service.controller.info.getChartInterval(), service.controller.info.getChartLength());
                break;
        }

    }


    /**
     * Layout and color scheme are stored as enum ordinals, so a stored value outside an enum's
     * range would throw ArrayIndexOutOfBoundsException when indexed. The grid defaults to visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.oscyloskop));
        ActivityHelper.prepareActivity(this);

        chartView = new OscilloscopeView(this);
        chartView.setRozmieszczenie(ChartLayout.values()[getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt("pOscylskopPolozenieWykresow", DisplayDefaults.DEFAULT_RW_MODE)]);
        chartView.setColorScheme(ColorScheme.values()[getSharedPreferences("pOscylskop", MODE_PRIVATE).getInt("pOscylskopKolorystyka", DisplayDefaults.DEFAULT_DISPLAY_MODE)], false);
        chartView.setGridVisible(getSharedPreferences("pOscylskop", MODE_PRIVATE).getBoolean("pOscylskopSiatka", true), false);

        this.setContentView(chartView);

        registerForContextMenu(chartView);
    }


    /**
     * Ids 1 to 3 are handled by this activity, while 1000 to 1002 fall through to ActivityHelper
     * in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 1, getString(R.string.ustawienia_oscyloskopu));
        menu.add(0, 2, 2, getString(R.string.suwaki));
        menu.add(0, 3, 3, getString(R.string.zmienTrybPracy));
        menu.add(0, 1000, 4, getString(R.string.Polacz));
        menu.add(0, 1001, 5, getString(R.string.Rozlacz));
        menu.add(0, 1002, 6, getString(R.string.ustawienia));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Any id other than 1, 2 or 3 goes to ActivityHelper. The method returns true for every
        // item, whether handled or not.
        if (item.getItemId() == 2) {
            startActivity(new Intent(this, SuwakiActivity.class));
        } else if (item.getItemId() == 3) {
            service.changeWorkMode();
        } else if (item.getItemId() == 1) {
            // This runs before startActivity, so the service already holds the chart when the
            // settings screen starts.
            service.setOscilloscopeView(chartView);
            startActivity(new Intent(this, UstawieniaOscyloskopuActivity.class));
        } else {
            ActivityHelper.handleOptionsItem(item, this, service);
        }

        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        ActivityHelper.onActivityPause(this);
    }


    /**
     * The service binding spans onStart to onStop, paired with disconnectService in onStop.
     */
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
