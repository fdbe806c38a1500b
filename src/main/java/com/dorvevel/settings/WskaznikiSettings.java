package com.dorvevel.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings of the own indicators (text size, screen rotation, remembering the chosen ones),
 * opened from the indicator picker and display.
 */
public class WskaznikiSettings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue 10: indicator settings");
    }
}
