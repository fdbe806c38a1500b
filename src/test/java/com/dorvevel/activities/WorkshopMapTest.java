/*
 * Checks the workshops map reached from the dashboard tile. The map fragment's view is a
 * LinearLayout of text lines: the camera first, then one line per workshop marker, then an info
 * window once a marker line is clicked. WorkshopServer serves the workshop list only in the first
 * test; the second runs without it, and the third takes the network away before the tile is
 * tapped.
 */
package com.dorvevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.AppHost;
import com.dorvevel.AppStart;
import com.dorvevel.R;
import com.dorvevel.stub.WorkshopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkshopMapTest {

    /**
     * Made in the constructor, so each test instance JUnit creates has its own host for tearDown
     * to stop.
     */
    private final AppHost host;
    private final Context app = RuntimeEnvironment.getApplication();

    public WorkshopMapTest() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps the dashboard's workshops tile and gives the map's lines (camera, markers, info window). */
    private LinearLayout openMap(MainActivity main) throws Exception {
        // launchStarted opens the activity the tile click started; the map fragment is then found
        // by R.id.map.
        main.findViewById(R.id.imgWarsztatylpgtech).performClick();
        WarsztatyActivity screen = (WarsztatyActivity) host.launchStarted();
        return (LinearLayout) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static TextView line(LinearLayout map, int index) {
        return (TextView) map.getChildAt(index);
    }

    @Test
    public void showsTheListsWorkshopsAsMarkersWithTheirInfoWindows() throws Exception {
        // A simulated GPS fix is set before the app starts, and the camera line then shows its
        // 52.1, 20.9.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.1);
        fix.setLongitude(20.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MainActivity main = (MainActivity) AppStart.start(host);
        // The server runs only while the map opens and is stopped in finally, so a failing openMap
        // still leaves it stopped.
        WorkshopServer server = WorkshopServer.start();
        LinearLayout map;
        try {
            map = openMap(main);
        } finally {
            server.stop();
        }

        assertEquals("camera: 52.1, 20.9, zoom 10.0", line(map, 0).getText().toString());
        assertEquals("Auto-Gaz Nowak (52.2297, 21.0122)", line(map, 1).getText().toString());
        // The first marker is expected blue and the second gray, checked by the drawable resource
        // each line was given.
        assertEquals(R.drawable.lpgtech_marker_blue, shadowOf(line(map, 1).getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("Serwis LPG Kowalski (50.0647, 19.945)", line(map, 2).getText().toString());
        assertEquals(R.drawable.lpgtech_marker_gray, shadowOf(line(map, 2).getCompoundDrawables()[0]).getCreatedFromResId());

        // Clicking a marker line adds its info window as the fourth child; the snippet begins with
        // a line break before the address lines.
        line(map, 2).performClick();
        LinearLayout window = (LinearLayout) map.getChildAt(3);
        assertEquals("Serwis LPG Kowalski", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("\nul. Lipowa 3\n30-001 Kraków\n12 400 50 60",
                ((TextView) window.findViewById(R.id.snippet)).getText().toString());
    }

    @Test
    public void opensWithNoMarkersWhenTheListsServerIsDown() throws Exception {
        LinearLayout map = openMap((MainActivity) AppStart.start(host));

        // With no server running, the map opens with no lines at all, not even the camera.
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void withoutANetworkTheTileShowsTheNoInternetDialog() throws Exception {
        MainActivity main = (MainActivity) AppStart.start(host);
        // The network is removed after start, so only the tile's own check sees it missing; no
        // activity starts and the dialog shows instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        main.findViewById(R.id.imgWarsztatylpgtech).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.brakPolaczeniaInternet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
