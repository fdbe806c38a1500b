package com.dorvevel.area6;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dorvevel.R;
import com.dorvevel.activities.InformacjeSterownikaActivity;

import org.junit.Test;

public class ControllerInfoTest extends ScreenTest {

    @Test
    public void showsTheControllersIdentityAndEmergencyStarts() {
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
    public void warnsOfTheFirmwareOfAControllerItCannotServe() {
        host.controller.set("controllerType", 1);
        host.connect();

        InformacjeSterownikaActivity info = host.launch(InformacjeSterownikaActivity.class);

        assertEquals(View.VISIBLE, info.findViewById(R.id.llKomunikatFirmware).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.llKontrolkiDodatkowe).getVisibility());
    }
}
