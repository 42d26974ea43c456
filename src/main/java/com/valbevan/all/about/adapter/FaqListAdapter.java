/*
 * Backs an ExpandableListView with a list of FaqList groups and a map from each group object to
 * its child entries. Group rows show the title and child rows show the description, both in
 * platform single-text layouts that are reused through convertView.
 */
package com.valbevan.all.about.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valbevan.all.about.model.FaqList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expandable FAQ list: each group shows an entry's title, its children show their description.
 */
public class FaqListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<FaqList> groupList;
    /**
     * Keyed by the group objects themselves. FaqList does not override equals or hashCode, so
     * lookups match by identity and must use the same instances as groupList. Every group needs an
     * entry, or getChildrenCount throws NullPointerException.
     */
    private HashMap<FaqList, ArrayList<FaqList>> childList;

    public FaqListAdapter(Context context, ArrayList<FaqList> groupList, HashMap<FaqList, ArrayList<FaqList>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupList.get(groupPosition)).size();
    }

    @Override
    public FaqList getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public FaqList getChild(int groupPosition, int childPosition) {
        return childList.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and shift whenever the lists change, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is passed in. The platform layout's text1
            // TextView holds the text.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getDescription());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are for display only, so child rows cannot be selected.
        return false;
    }
}
