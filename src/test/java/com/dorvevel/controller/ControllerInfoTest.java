/*
 * Checks the controller information screen against values set on host.controller before
 * connecting: identity, firmware, emergency-start count, run times with their shares, and the
 * firmware warning shown for a controller type the app cannot serve. Each test sets controller
 * values first, then connects, then launches the activity, so the screen reads them on its first
 * load.
 */
package com.dorvevel.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorvevel.R;
import com.dorvevel.activities.InformacjeSterownikaActivity;

import org.junit.Test;

public class ControllerInfoTest extends ScreenTest {

    @Test
    public void showsTheControllersIdentityAndEmergencyStarts() {
        // Setting 126 is the value the screen shows as the emergency-start count, asserted as "3"
        // below.
        host.controller.set("setting.126", 3);
        host.connect();

        InformacjeSterownikaActivity info = host.launch(InformacjeSterownikaActivity.class);

        assertEquals("TECH 326 OBD", text(info, R.id.tvSterownik));
        assertEquals("Controller stand-in", text(info, R.id.tvNumerSeryjnySterownika));
        assertEquals("1.2.0", text(info, R.id.tvWersjaFirmware));
        assertEquals("3", text(info, R.id.tvStartyAwaryjne));
        assertEquals(View.GONE, info.findViewById(R.id.llKomunikatFirmware).getVisibility());
    }

    @Test
    public void showsTheRunTimesOnPetrolAndGasWithTheirShares() {
        host.connect();

        InformacjeSterownikaActivity info = host.launch(InformacjeSterownikaActivity.class);

        // gas 120 h 30 min, petrol 40 h 10 min
        assertEquals("0120-30-15   [ 75.0% ]", text(info, R.id.tvCzasPracyGaz));
        // Times are hours, minutes and seconds, with hours padded to four digits. The shares come
        // from seconds: 433815 s of gas and 144605 s of petrol make 578420 s, and 433815 / 578420
        // is exactly 0.75.
        assertEquals("0040-10-05   [ 25.0% ]", text(info, R.id.tvCzasPracyPb));
    }

    @Test
    public void warnsOfTheFirmwareOfAControllerItCannotServe() {
        // controllerType 1 makes the screen show the firmware message and hide the row of extra
        // controls.
        host.controller.set("controllerType", 1);
        host.connect();

        InformacjeSterownikaActivity info = host.launch(InformacjeSterownikaActivity.class);

        assertEquals(View.VISIBLE, info.findViewById(R.id.llKomunikatFirmware).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.llKontrolkiDodatkowe).getVisibility());
    }
}
