package com.mitario.baseapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that inflates one row layout for every item and lets the subclass fill it in.
 */
public abstract class GeneralListAdapter<T> extends ArrayAdapter<T> {

    private final int layoutResource;

    public GeneralListAdapter(Context context, int layoutResource, List<T> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        populateView(getItem(position), position, view, parent);
        return view;
    }

    /** Fills the row view of one item. */
    protected abstract void populateView(T object, int position, View view, ViewGroup parent);

    /**
     * Makes one item per entry of the first array; item value k is the resource id at that entry
     * in array k.
     */
    public static List<Item> makeArrayOfItems(TypedArray[] arrays) {
        List<Item> items = new ArrayList<>();
        for (int index = 0; index < arrays[0].length(); index++) {
            int[] values = new int[arrays.length];
            for (int k = 0; k < arrays.length; k++) {
                values[k] = arrays[k].getResourceId(index, 0);
            }
            items.add(new Item(values));
        }
        return items;
    }

    /** One list entry: a row of resource ids. */
    public static class Item {
        private final int[] values;

        public Item(int[] values) {
            this.values = values;
        }

        public int getAsInt(int index) {
            return values[index];
        }
    }
}
