/*
 * Spinner adapter over ChartSpinnerItem entries whose values fall inside a set range. Callers set
 * the bounds and the activity first, then add items, since addItem drops values outside the range.
 * Each item's value doubles as its row id, which isEnabled uses to grey out negative-valued rows
 * when restricted is on. Both view methods inflate fresh platform layouts showing the item label.
 */
package com.dorvevel;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter implements ListAdapter {

    public boolean restricted = false;
    private List items;
    /**
     * Both bounds start at 0, so until setMinValue or setMaxValue runs only value-0 items are
     * kept; changing the bounds later does not refilter items already added.
     */
    private int minValue = 0;
    private int maxValue = 0;
    private Activity context;

    public ItemAdapter(){
        super();
        items = new ArrayList();
    }

    public void setContext(Activity c){
        context = c;
    }

    public void setMinValue(int min) { minValue = min; }
    public void setMaxValue(int max) { maxValue = max; }

    public void addItem(ChartSpinnerItem i) {
        // Bounds are inclusive: with 0 and 10, values 0 and 10 are added and 11 is dropped without
        // notice.
        if ((i.getValue() >= minValue) && (i.getValue() <= maxValue))
            items.add(i);
    }

    @Override
    public boolean isEnabled(int position){
        super.isEnabled(position);
        // With restricted off every row is enabled; with it on, a row whose item value is -1 is
        // disabled and one with value 0 stays enabled.
        return (!restricted || (getItemId(position) >= 0));
    }

    public ChartSpinnerItem getItemAt(int position){
        if (items != null)
            return ((ChartSpinnerItem) items.get(position));
        else
            return null;
    }

    @Override
    public int getCount(){
        return (items != null ? items.size() : 0);
    }

    @Override
    public Object getItem(int position){
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position){
        return (items != null ? ((ChartSpinnerItem) items.get(position)).getValue() : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new view is inflated on every call rather than reusing convertView, and it needs the
        // activity from setContext.
        TextView view = (TextView) View.inflate(context, android.R.layout.simple_spinner_item, null);
        view.setEllipsize(null);
        view.setTextColor(Color.BLACK);
        view.setText(((ChartSpinnerItem) items.get(position)).getLabel());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        TextView view = (TextView) View.inflate(context, android.R.layout.select_dialog_singlechoice, null);
        view.setEllipsize(null);
        view.setText(((ChartSpinnerItem) items.get(position)).getLabel());
        return view;
    }
}
