/*
 * Gathers the hooks that every screen calls from its own lifecycle and menu methods, so all
 * screens behave alike. handleData is meant to see each service event before the screen does. It
 * keeps the single connecting window in a static field, so a window shown by one screen is closed
 * by whichever screen receives the closing event. createOptionsMenu and handleOptionsItem go
 * together, since the ids one adds are the only ones the other claims.
 */
package com.dorvevel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvevel.ColorScheme;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.activities.UstawieniaAplikacjActivity;

/**
 * What every screen shares: the onCreate preamble, the service event dispatcher, the common
 * options menu, the pause hook and the oscilloscope channel preference key.
 */
public class ActivityHelper {

	/**
	 * Ids of the common menu items. A screen's own menu items need other ids, or handleOptionsItem
	 * claims them first. The tests open the settings by clicking id 1002.
	 */
	private static final int MENU_CONNECT = 1000;
	private static final int MENU_DISCONNECT = 1001;
	private static final int MENU_SETTINGS = 1002;

	/**
	 * Runs at the start of every onCreate, before or after setContentView. The code shows no
	 * window, theme or orientation setup that all screens share, so there is nothing to do here.
	 */
	public static void prepareActivity(Activity activity) {
	}

	/** The connecting window, while one is shown. */
	private static ProgressDialog connectingDialog;

	/**
	 * Sees every service event before the screen's own handling; data may be null. While the app
	 * settings ask for it, connecting (event 2) shows the connecting window on the screen that got
	 * it, in place of an earlier one; the link up (5, 9) or not to be had (4, 7, 8, 34, 40) closes it.
	 */
	public static void handleData(int event, byte[] data, Activity activity, SerwisAplikacji service) {
		// Event 2 also closes an open window, so a second connect replaces the first window
		// instead of leaving it behind. Clearing the field keeps later events from dismissing the
		// same window twice.
		if (connectingDialog != null && (event == 2 || event == 5 || event == 9 || event == 4
				|| event == 7 || event == 8 || event == 34 || event == 40)) {
			connectingDialog.dismiss();
			connectingDialog = null;
		}
		if (event == 2 && activity.getSharedPreferences("pOgolne", 0).getBoolean("pPokazDialogPolaczenia",
				activity.getResources().getBoolean(R.bool.pokaz_dialog_laczenia_default))) {
			connectingDialog = ProgressDialog.show(activity, null, activity.getText(R.string.status_brak_laczenie));
		}
	}

	public static void createOptionsMenu(Menu menu, Activity activity) {
		menu.add(0, MENU_CONNECT, 0, activity.getString(R.string.Polacz));
		menu.add(0, MENU_DISCONNECT, 0, activity.getString(R.string.Rozlacz));
		menu.add(0, MENU_SETTINGS, 0, activity.getString(R.string.ustawienia));
	}

	/** Returns whether the item was one of the common menu's. */
	public static boolean handleOptionsItem(MenuItem item, Activity activity, SerwisAplikacji service) {
		// An unknown id returns false so the calling screen can handle its own items.
		switch (item.getItemId()) {
		case MENU_CONNECT:
			service.connectDevice();
			return true;
		case MENU_DISCONNECT:
			service.disconnect();
			return true;
		case MENU_SETTINGS:
			activity.startActivity(new Intent(activity, UstawieniaAplikacjActivity.class));
			return true;
		default:
			return false;
		}
	}

	/**
	 * Runs in every onPause. The code shows no pause handling that all screens share, so there is
	 * nothing to do here.
	 */
	public static void onActivityPause(Activity activity) {
	}

	/** Key of one channel's setting in the "pOscylskop" preferences, per colour scheme. */
	public static String channelPrefKey(int channel, ColorScheme scheme, PrefKeys key) {
		// Joins the parts with underscores, using each enum's string form. For pKolor and channel
		// 2 the key starts "pKolor_2_" and ends with the scheme. Changing this format leaves
		// values saved under the old keys unread.
		return key + "_" + channel + "_" + scheme;
	}
}
