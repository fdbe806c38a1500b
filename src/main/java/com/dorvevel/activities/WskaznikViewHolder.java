/*
 * Holds a list row's checkbox so a recycled row needs no second lookup.
 */
package com.dorvevel.activities;

import android.widget.CheckBox;

class WskaznikViewHolder {

    final WskaznikiListAdapter adapter;

    WskaznikViewHolder(WskaznikiListAdapter adapter) {
        this.adapter = adapter;
    }

    CheckBox checkBox;
}
