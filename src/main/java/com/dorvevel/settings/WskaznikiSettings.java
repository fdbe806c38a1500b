/*
 * Loads the five indicator settings into the widgets in onCreate and writes them all back in
 * onPause, so every exit from the screen saves the current widget state. The seek bar holds the
 * text size minus 10, and the rotation group's radio buttons carry the stored rotation text as
 * their tags.
 */
package com.dorvevel.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dorvevel.R;

/**
 * Settings of the own indicators (text size, screen rotation, remembering the chosen ones),
 * opened from the indicator picker and display. They are stored, when the screen is left, in the
 * default preferences where those screens read them; the text size as an int, the rotation as
 * the text of an orientation number.
 */
public class WskaznikiSettings extends Activity {

    private SeekBar textSize;
    private CheckBox useRotation, remember, showAtOnce;
    private RadioGroup rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wskazniki_ustawienia);
        textSize = (SeekBar) findViewById(R.id.sbWskaznikiTextSize);
        useRotation = (CheckBox) findViewById(R.id.cbWykorzystajObrotEkranu);
        rotation = (RadioGroup) findViewById(R.id.rgTypObrotuEkranu);
        remember = (CheckBox) findViewById(R.id.cbPamietajWskazniki);
        showAtOnce = (CheckBox) findViewById(R.id.cbWyswietlWskazniki);

        // the same defaults as the screens that read them
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The bar stores the size minus 10: the default 30 shows as progress 20, and onPause adds
        // the 10 back.
        textSize.setProgress(prefs.getInt("wskaznikiTextSize", 30) - 10);
        // Next, the rotation button whose tag equals the stored text, default "4", is checked; a
        // stored text that matches no tag makes the lookup null and throws.
        useRotation.setChecked(prefs.getBoolean("wykorzystajObrotEkranu", true));
        ((RadioButton) rotation.findViewWithTag(prefs.getString("typObrotuEkranu", "4"))).setChecked(true);
        remember.setChecked(prefs.getBoolean("pamietajWskazniki", true));
        showAtOnce.setChecked(prefs.getBoolean("wyswietlWskazniki", false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes synchronously, so the values are stored once onPause returns. The rotation
        // read needs a checked button, which onCreate set.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("wskaznikiTextSize", textSize.getProgress() + 10)
                .putBoolean("wykorzystajObrotEkranu", useRotation.isChecked())
                .putString("typObrotuEkranu", (String) findViewById(rotation.getCheckedRadioButtonId()).getTag())
                .putBoolean("pamietajWskazniki", remember.isChecked())
                .putBoolean("wyswietlWskazniki", showAtOnce.isChecked())
                .commit();
    }
}
