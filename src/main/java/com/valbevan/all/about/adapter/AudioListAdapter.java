/*
 * Lists audio items with a name, an image and a lock badge, and supports a case-insensitive search
 * by name. Two lists are kept: searchlist holds the rows shown, and originalList holds the full
 * set the search runs against. addAudioList and removeList change both lists. NameFilter builds a
 * new list from originalList on a worker thread, and publishResults makes that list the shown one
 * on the main thread.
 */
package com.valbevan.all.about.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.valbevan.all.about.R;
import com.valbevan.all.about.model.AudioList;

import java.util.ArrayList;

public class AudioListAdapter extends ArrayAdapter<AudioList> {

    private Context context;
    /**
     * Rows currently shown; getCount, getView and getItemList read this list, and the filter
     * replaces it with its result.
     */
    private ArrayList<AudioList> searchlist = new ArrayList<>();
    private NameFilter filter;
    /**
     * Unfiltered items; every read and write is done under a lock on this list, because filtering
     * reads it off the main thread.
     */
    private ArrayList<AudioList> originalList;

    /**
     * Both internal lists get their own copies of the given items, while super keeps the caller's
     * list itself.
     */
    public AudioListAdapter(Context context, int textViewResourceId, ArrayList<AudioList> searchlist) {
        super(context, textViewResourceId, searchlist);
        this.searchlist.addAll(searchlist);
        originalList = new ArrayList<AudioList>();
        originalList.addAll(searchlist);
        this.context = context;

    }


    /**
     * The position indexes the shown list, so after a search it refers to the filtered row, not
     * the full set.
     */
    public AudioList getItemList(int position) {
        return searchlist.get(position);
    }

    @Override
    public int getCount() {
        return searchlist.size();
    }


    public void removeList() {

        searchlist.clear();
        synchronized (originalList) {
            originalList.clear();
        }
        notifyDataSetChanged();
    }

    public void addAudioList(AudioList mItemList) {
        searchlist.add(mItemList);
        synchronized (originalList) {
            originalList.add(mItemList);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused for every later query.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyViewHolder mViewHolder;
        // A new row is inflated only when there is no recycled view; the holder keeps the child
        // views so later binds skip findViewById.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.row_audiolist, null);
            mViewHolder = new MyViewHolder();

            mViewHolder.audio_image = (CircularImageView) convertView.findViewById(R.id.audio_image);
            mViewHolder.audio_image_unlock = (ImageView) convertView.findViewById(R.id.audio_image_unlock);
            mViewHolder.audio_name = (TextView) convertView.findViewById(R.id.audio_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        AudioList mAudioList = searchlist.get(position);
        // For an empty image, the pending load for the recycled view is cancelled first; otherwise
        // a late load for the row's earlier item could overwrite the "unlock" drawable.
        if (!mAudioList.getImage().equalsIgnoreCase("")) {
            Picasso.with(context).load(mAudioList.getImage()).into(mViewHolder.audio_image);
        } else {
            Picasso.with(context).cancelRequest(mViewHolder.audio_image);
            mViewHolder.audio_image.setImageResource(R.drawable.unlock);
        }

        // Only the exact value "1", in any letter case, hides the lock overlay; every other value
        // shows it.
        if (mAudioList.getFree_for_today().equalsIgnoreCase("1")) {

            mViewHolder.audio_image_unlock.setVisibility(View.GONE);
        } else {
            mViewHolder.audio_image_unlock.setVisibility(View.VISIBLE);
        }
        mViewHolder.audio_name.setText(mAudioList.getName());
        return convertView;
    }


    private class MyViewHolder {
        private TextView audio_name;
        private CircularImageView audio_image;
        private ImageView audio_image_unlock;
    }


    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and each name are lowercased, so "Sle" matches "Deep Sleep".
            if (constraint != null) {
                constraint = constraint.toString().toLowerCase();
            }
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<AudioList> filteredItems = new ArrayList<AudioList>();
                // The filter runs on a worker thread, so originalList is read under the same lock
                // that addAudioList and removeList change it under.
                synchronized (originalList) {
                    int l = originalList.size();
                    for (int i = 0; i < l; i++) {
                        AudioList item = originalList.get(i);
                        if (item.getName().toLowerCase().contains(constraint))
                            filteredItems.add(item);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {


                // A null or empty query returns a copy of the full list, so later adds to
                // originalList don't change the published result.
                synchronized (originalList) {
                    result.values = new ArrayList<AudioList>(originalList);
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the filter's result list, for an empty query a copy of
            // originalList.
            searchlist = (ArrayList<AudioList>) results.values;
            // clear and add rebuild ArrayAdapter's own list to match the new searchlist.
            notifyDataSetChanged();
            clear();
            int l = searchlist.size();
            for (int i = 0; i < l; i++)
                add(searchlist.get(i));
            notifyDataSetInvalidated();
        }
    }
}
