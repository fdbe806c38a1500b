package com.dorvevel.utils;

import android.app.Activity;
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

	private static final int MENU_CONNECT = 1000;
	private static final int MENU_DISCONNECT = 1001;
	private static final int MENU_SETTINGS = 1002;

	/**
	 * Runs at the start of every onCreate, before or after setContentView. The code shows no
	 * window, theme or orientation setup that all screens share, so there is nothing to do here.
	 */
	public static void prepareActivity(Activity activity) {
	}

	/**
	 * Sees every service event before the screen's own handling; data may be null. The screens
	 * react to every event themselves, and the code shows no reaction they share.
	 */
	public static void handleData(int event, byte[] data, Activity activity, SerwisAplikacji service) {
	}

	public static void createOptionsMenu(Menu menu, Activity activity) {
		menu.add(0, MENU_CONNECT, 0, activity.getString(R.string.Polacz));
		menu.add(0, MENU_DISCONNECT, 0, activity.getString(R.string.Rozlacz));
		menu.add(0, MENU_SETTINGS, 0, activity.getString(R.string.ustawienia));
	}

	/** Returns whether the item was one of the common menu's. */
	public static boolean handleOptionsItem(MenuItem item, Activity activity, SerwisAplikacji service) {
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
		return key + "_" + channel + "_" + scheme;
	}
}
