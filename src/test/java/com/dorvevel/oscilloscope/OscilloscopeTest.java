/*
 * Robolectric tests with native graphics that render OscilloscopeView into Screen, a SurfaceHolder
 * backed by a 400 × 260 bitmap, and then check pixels and the view's state. open() clears the
 * chart list, launches a scope and hands it Screen through surfaceChanged. From then on the view
 * draws with lockCanvas/unlockCanvasAndPost, and next() blocks until a frame drawn wholly after
 * the call has been posted. topRow and count scan those pixels with colour predicates, and pinch
 * sends two-finger gestures through the window. OscilloscopeView.writePosition and the chart list
 * are shared between views, and zoom carries from one scope to the next. For that reason tearDown
 * destroys the surface and clears the charts, and the zoom tests pinch back at their end.
 */
package com.dorvevel.oscilloscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dorvevel.AppHost;
import com.dorvevel.ChannelConfig;
import com.dorvevel.ChartLayout;
import com.dorvevel.ColorScheme;
import com.dorvevel.DeviceInfo;
import com.dorvevel.OscilloscopeView;
import com.dorvevel.R;
import com.dorvevel.activities.KalibracjaPostepActivity;
import com.dorvevel.activities.OscyloskopActivity;
import com.dorvevel.activities.SuwakiActivity;
import com.dorvevel.utils.ActivityHelper;
import com.dorvevel.utils.PrefKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a tablet's screen, wide enough for two fingers 800 px apart
@Config(qualifiers = "w1000dp-h600dp")
public class OscilloscopeTest {

    /**
     * Bitmap size in pixels; topRow also uses W to split a flat pixel index into row and column.
     */
    private static final int W = 400;
    private static final int H = 260;
    private static final int CYAN = 0xFF00FFFF;
    private static final int RED = 0xFFFF0000;
    /** The light scheme's grid, also where a line covers half a pixel of white. */
    private static final IntPredicate LIGHT_GRID = p -> Color.red(p) == Color.green(p)
            && Color.green(p) == Color.blue(p) && Math.abs(Color.red(p) - 0xE2) <= 0x10;

    /**
     * Mode 0 is private mode; the tests seed channel settings here before a scope opens and read
     * back what the settings screen stored.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("pOscylskop", 0);
    private final Screen screen = new Screen();
    private AppHost host;
    private OscilloscopeView view;

    @After
    public void tearDown() {
        // view stays null when a test never opens a scope, as in the first test.
        if (view != null) {
            // Releases the view's surface before its charts are cleared, so the next test's scope
            // begins on an empty list.
            view.surfaceDestroyed(screen);
            view.clearCharts();
        }
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void takesTheChartFromTheStatusFrames() throws Exception {
        host = new AppHost();
        final DeviceInfo info = host.connect().controller.info;
        // The interval is known only once status frames have been read, so the asserts below wait
        // for it to turn positive.
        AppHost.idleUntil(() -> info.getChartInterval() > 0, 5000);

        // one sample is the 255 bytes the service hands on of each frame, as before the first one
        assertEquals(255, info.getChartLength());
        assertEquals(0, info.getChartType());
        assertTrue(info.getChartInterval() < 5000);
    }

    @Test
    public void aScopeOpenedBeforeConnectingDrawsOnceTheLinkIsUp() throws Exception {
        host = new AppHost();
        OscyloskopActivity scope = open();
        // writePosition is static, so its value before connecting is the baseline that later
        // samples are measured against.
        final int written = OscilloscopeView.writePosition;
        // A device must be chosen before the connect menu item can open the link.
        host.chooseBluetoothDevice();

        shadowOf(scope).clickMenuItem(1000); // "Połącz"

        // the status frames' samples reach the chart
        AppHost.idleUntil(() -> OscilloscopeView.writePosition > written + 2, 10000);
    }

    @Test
    public void drawsTheStoredChannelsFromTheStatusFramesZoomsAndSwitchesTheWorkMode() throws Exception {
        host = new AppHost();
        // The device kind must be in memory before connect so that the channel list built at open
        // includes the extra channels.
        host.controller.set("deviceKind", 12);
        host.connect();
        // commit() writes at once, so open() reads channel 1 as cyan, at 90 % height and gain 10
        // in the light scheme with individual layout.
        prefs.edit().putInt("pOscylskopPolozenieWykresow", ChartLayout.rwIndywidualnie.ordinal())
                .putInt(key(1, PrefKeys.pKolor), CYAN).putInt(key(1, PrefKeys.pPozycjaY), 90)
                .putInt(key(1, PrefKeys.pWzmocnienie), 10).commit();
        OscyloskopActivity scope = open();

        // device type 12 adds the injection times of 4 cylinders
        assertEquals(Arrays.asList(1, 2, 3, 4, 7, 8, 9, 5, 6, 13, 14, 15, 16, 17, 18, 19, 20), ids(view));
        final int written = OscilloscopeView.writePosition;
        // Waits for at least three new samples so that the newest one is drawn on the plot.
        AppHost.idleUntil(() -> OscilloscopeView.writePosition > written + 2, 5000);
        // the newest frame is drawn at its place among 100 samples a screen
        int newest = Math.min(OscilloscopeView.writePosition, 100);
        // The 315 px between a 5 px left margin and 80 px on the right hold 100 samples, 3.15 px
        // each; with newest = 3 the columns checked are (int)(5 + 6.3) + 1 = 12 to (int)(5 + 9.45)
        // = 14.
        float step = (W - 5 - 80) / 100f;
        int[] shown = screen.next();
        // rpm 850 is 85 at byte 12: 85 × 0.05 px × gain 10 above its baseline at 90 % of the plot
        // (only a baseline on the plot's top or bottom edge moves 2 px)
        assertEquals(20 + (H - 60) * 9 / 10 - 42.5,
                topRow(shown, near(CYAN), (int) (5 + (newest - 1) * step) + 1, (int) (5 + newest * step)), 1.0);

        // spread two fingers: 4 samples a screen, one grid line a sample from the right edge
        assertTrue(topRow(shown, LIGHT_GRID, 45, 45) >= 0);
        // Span going 200 → 400 → 800 px; afterwards the grid line at column 45 is gone and one
        // shows at 162–163.
        pinch(200, 400, 800);
        shown = screen.next();
        assertEquals(-1, topRow(shown, LIGHT_GRID, 45, 45));
        assertTrue(topRow(shown, LIGHT_GRID, 162, 163) >= 0);
        // Closing back to 300 px restores column 45's grid line, so the next test starts unzoomed.
        pinch(800, 480, 300);
        assertTrue(topRow(screen.next(), LIGHT_GRID, 45, 45) >= 0);

        // Item 2 opens the sliders screen and sets live.mode to 3 at once; item 3 returns it to 0
        // asynchronously, hence the wait.
        shadowOf(scope).clickMenuItem(2);
        assertEquals(SuwakiActivity.class.getName(),
                shadowOf(scope).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, host.controller.get("live.mode", 0));
        shadowOf(scope).clickMenuItem(3);
        AppHost.idleUntil(() -> host.controller.get("live.mode", 0) == 0, 5000);
    }

    @Test
    public void theCalibrationsScopeZoomsToo() throws Exception {
        host = new AppHost();
        KalibracjaPostepActivity calibration = host.launch(KalibracjaPostepActivity.class,
                new Intent().putExtra("tn", false));
        // The calibration screen holds its scope as the first child of llKalibracjaOscyloskop.
        view = (OscilloscopeView) ((ViewGroup) calibration.findViewById(R.id.llKalibracjaOscyloskop)).getChildAt(0);
        // The scope only draws after surfaceChanged gives it Screen at W × H.
        view.surfaceChanged(screen, 0, W, H);
        assertTrue(topRow(screen.next(), LIGHT_GRID, 45, 45) >= 0);

        pinch(200, 400, 800);
        assertEquals(-1, topRow(screen.next(), LIGHT_GRID, 45, 45));
        pinch(800, 480, 300); // the zoom is the scopes' own: back for the next one
    }

    @Test
    public void settingsKeepEachChannelsLookAndTheScopeShowsThem() throws Exception {
        host = new AppHost();
        host.connect();
        OscyloskopActivity scope = open();
        assertTrue(count(screen.next(), near(RED)) > 0); // gas pressure, channel 4

        // Item 1 opens the settings screen, launched in-process so its views can be tapped.
        shadowOf(scope).clickMenuItem(1);
        Activity settings = host.launchStarted();
        // Chooses the dark scheme, manual layout and no grid, then selects list entry 3, the
        // gas-pressure channel (id 4) whose look is checked below.
        settings.findViewById(R.id.rdbtCiemna).performClick();
        settings.findViewById(R.id.rdbtRozmiesczenieReczne).performClick();
        settings.findViewById(R.id.chbxSiatkaOscyloskopu).performClick();
        ((Spinner) settings.findViewById(R.id.spnrWykresyOscyloskopu)).setSelection(3);
        settings.findViewById(R.id.chbxWykresWidoczny).performClick();
        EditText gain = settings.findViewById(R.id.etWzmocnienie);
        // A delete then a 5 turn the gain field into 5, as asserted for channel 4.
        type(gain, KeyEvent.KEYCODE_DEL);
        type(gain, KeyEvent.KEYCODE_5);
        ((SeekBar) settings.findViewById(R.id.sbarPozycjaY)).setProgress(59);
        settings.findViewById(R.id.tvKolor).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        int[] shown = screen.next();
        // No red pixel remains because channel 4 is now hidden, and the bottom-right pixel is the
        // dark scheme's black.
        assertEquals(0, count(shown, near(RED)));
        assertEquals(Color.BLACK, shown[W * H - 1]);

        // a scope opened afresh reads what the settings stored
        OscilloscopeView first = view;
        // The new scope is opened before the old one gives up Screen; both draw into the same
        // bitmap.
        open();
        first.surfaceDestroyed(screen);
        assertEquals(ColorScheme.koCiemna, view.getKolorystyka());
        assertEquals(ChartLayout.rwIndywidualnie, view.getRozmieczenieWykresow());
        assertFalse(view.getRysowanieSiatki());
        ChannelConfig gasPressure = channel(view, 4);
        assertFalse(gasPressure.isEnabled());
        assertEquals(5, gasPressure.getGain());
        assertEquals(60, gasPressure.getPositionY());
        assertEquals(RED, prefs.getInt(ActivityHelper.channelPrefKey(4, ColorScheme.koCiemna, PrefKeys.pKolor), 0));
        assertTrue(channel(view, 3).isEnabled());
    }

    /** Opens the scope on a fresh chart list, with its surface on the screen. */
    private OscyloskopActivity open() {
        // clearCharts on a throwaway view empties the shared chart list, so the launched scope
        // builds it afresh from the stored settings.
        new OscilloscopeView(RuntimeEnvironment.getApplication()).clearCharts();
        OscyloskopActivity scope = host.launch(OscyloskopActivity.class);
        // The scope is the first child of the activity's content view.
        view = (OscilloscopeView) ((ViewGroup) scope.findViewById(android.R.id.content)).getChildAt(0);
        view.surfaceChanged(screen, 0, W, H);
        return scope;
    }

    private static String key(int channel, PrefKeys what) {
        // Keys for the light scheme; the dark-scheme key is built directly where it is needed.
        return ActivityHelper.channelPrefKey(channel, ColorScheme.koJasna, what);
    }

    private static List<Integer> ids(OscilloscopeView view) {
        List<Integer> ids = new ArrayList<Integer>();
        // The chart list holds plain Objects, so each entry is cast to ChannelConfig.
        for (Object chart : view.getWektorWykresow()) {
            ids.add(((ChannelConfig) chart).getId());
        }
        return ids;
    }

    private static ChannelConfig channel(OscilloscopeView view, int id) {
        // An id not in the list gives indexOf −1, and get(−1) throws IndexOutOfBoundsException.
        return (ChannelConfig) view.getWektorWykresow().get(ids(view).indexOf(id));
    }

    private static void type(EditText edit, int keyCode) {
        // A down and an up make one keystroke for the field to handle.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Two fingers on the screen, across the scope's middle, their distance going through spans. */
    private void pinch(float... spans) {
        // Every event of one gesture shares this down time.
        long start = SystemClock.uptimeMillis();
        touch(start, MotionEvent.ACTION_DOWN, spans[0], 1);
        // The second finger goes down with pointer index 1 shifted into the action.
        touch(start, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0], 2);
        // The move list starts at the first span, so the distance is reported before it changes.
        for (float span : spans) {
            touch(start, MotionEvent.ACTION_MOVE, span, 2);
        }
        float last = spans[spans.length - 1];
        // The second finger lifts before the first, and both stay at the last span.
        touch(start, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last, 2);
        touch(start, MotionEvent.ACTION_UP, last, 1);
    }

    private void touch(long start, int action, float span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        int[] at = new int[2];
        // Coordinates are in window terms because the event goes in at the root view.
        view.getLocationInWindow(at);
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit span/2 on either side of the centre; an 800 px span puts them 400 px
            // each way, which is why the class asks for a 1000dp-wide screen.
            coords[i].x = at[0] + view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            coords[i].y = at[1] + view.getHeight() / 2f;
        }
        // The arguments after coords are meta state 0, button state 0, precision 1 × 1, then
        // device, edge flags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, fingers,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatching at the root sends the gesture through the normal view hierarchy to the
        // scope.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drawn in the colour, over at least most of the pixel (lines are antialiased). */
    private static IntPredicate near(int colour) {
        // Each channel must be within 0x3F of the colour, so an antialiased edge that is mostly
        // background does not count.
        return p -> Math.abs(Color.red(p) - Color.red(colour)) < 0x40
                && Math.abs(Color.green(p) - Color.green(colour)) < 0x40
                && Math.abs(Color.blue(p) - Color.blue(colour)) < 0x40;
    }

    /** The highest row with such a pixel in the columns from..to, or -1. */
    private static int topRow(int[] pixels, IntPredicate colour, int from, int to) {
        // Scans in row-major order from the top, so the first match is the highest row; with W =
        // 400, index 405 is row 1, column 5.
        for (int i = 0; i < pixels.length; i++) {
            if (colour.test(pixels[i]) && i % W >= from && i % W <= to) {
                return i / W;
            }
        }
        return -1;
    }

    private static int count(int[] pixels, IntPredicate colour) {
        int n = 0;
        for (int pixel : pixels) {
            if (colour.test(pixel)) {
                n++;
            }
        }
        return n;
    }

    /** The phone's screen under the scope: one canvas at a time, as a surface locks it. */
    private static final class Screen implements SurfaceHolder {
        /**
         * The same bitmap is reused for every frame, so pixels not drawn over keep the previous
         * frame's colours.
         */
        private final Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        /**
         * One permit: a second lockCanvas blocks until the frame before it is posted.
         */
        private final Semaphore lock = new Semaphore(1);
        private int[] shown;
        private int frames;

        /** The pixels of a frame drawn wholly after this call. */
        synchronized int[] next() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            // A frame posted first may have begun before this call; the second one surely began
            // after it.
            int wanted = frames + 2;
            while (frames < wanted) {
                // Fails the test if two frames do not arrive within 5 seconds.
                assertTrue("frames drawn in time", System.currentTimeMillis() < end);
                // wait releases the monitor so that unlockCanvasAndPost can enter its synchronized
                // block.
                wait(100);
            }
            return shown;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            lock.acquireUninterruptibly();
            // The dirty rectangle is ignored; every canvas covers the whole bitmap.
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                // A fresh array per frame keeps arrays already returned by next() from changing
                // afterwards.
                shown = new int[W * H];
                bitmap.getPixels(shown, 0, W, 0, 0, W, H);
                frames++;
                notifyAll();
            }
            // The permit is released only after the pixels are copied, so the next frame cannot
            // draw over them mid-copy.
            lock.release();
        }

        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, W, H); }
        @Override public Surface getSurface() { return null; }
    }
}
