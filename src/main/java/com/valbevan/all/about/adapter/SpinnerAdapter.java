/*
 * Adapts ArrayAdapter to Postcategory objects and sets each closed and drop-down row's text to the
 * category name instead of toString(). size and getPostcategory only forward to getCount and
 * getItem.
 */
package com.valbevan.all.about.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valbevan.all.about.model.Postcategory;

import java.util.ArrayList;

/**
 * Shows category names in a spinner, over a layout whose root is a TextView.
 */
public class SpinnerAdapter extends ArrayAdapter<Postcategory> {

    public SpinnerAdapter(Context context, int resource, ArrayList<Postcategory> list) {
        super(context, resource, list);
    }

    public int size() {
        return getCount();
    }

    public Postcategory getPostcategory(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills it with toString(), and the name then
        // overwrites that text.
        TextView mTextView = (TextView) super.getView(position, convertView, parent);
        mTextView.setText(getItem(position).getName());
        return mTextView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The same overwrite for the open drop-down list, which would otherwise show toString().
        TextView mTextView = (TextView) super.getDropDownView(position, convertView, parent);
        mTextView.setText(getItem(position).getName());
        return mTextView;
    }
}
