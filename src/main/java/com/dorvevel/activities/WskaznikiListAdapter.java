/*
 * Shows each indicator as a checkbox row and reuses recycled rows through a holder kept in the
 * row's tag. Each call points the checkbox's own tag at the current indicator, so the row's single
 * click listener updates whichever indicator the row shows now.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.dorvevel.R;
import com.dorvevel.fuel.IndicatorState;

import java.util.ArrayList;

// List adapter for checkable indicator items
class WskaznikiListAdapter extends ArrayAdapter {

    final WlasneWskaznikiWyborActivity activity;

    /**
     * A separate list filled from the constructor's list; rows are read from here, so items later
     * added to or removed from that list are not seen.
     */
    ArrayList<IndicatorState> items = new ArrayList<IndicatorState>();

    public WskaznikiListAdapter(WlasneWskaznikiWyborActivity activity, Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
        items.addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        WskaznikViewHolder holder = null;
        // The click listener is attached only when a row is first inflated, and reused rows keep
        // it.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_wskazniki, null);

            holder = new WskaznikViewHolder(this);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cbWskaznikCheckbox);
            view.setTag(holder);

            holder.checkBox.setOnClickListener(new WskaznikCheckBoxClickListener(this));
        } else {
            holder = (WskaznikViewHolder) view.getTag();
        }


        IndicatorState indicator = items.get(position);
        holder.checkBox.setText(activity.getString(indicator.getSlot()));
        holder.checkBox.setChecked(indicator.isActive());
        holder.checkBox.setTag(indicator);


        return view;
    }

}
