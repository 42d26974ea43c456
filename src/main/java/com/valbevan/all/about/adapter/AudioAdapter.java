/*
 * Binds a list of AudioList objects from the caller to RecyclerView rows and passes row taps to
 * one listener by adapter position. The list is kept by reference, so addItem and deleteAllItem
 * also change the caller's list, and each one triggers a full notifyDataSetChanged. getItemList
 * lets the listener map a tapped position back to its item.
 */
package com.valbevan.all.about.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.valbevan.all.about.R;
import com.valbevan.all.about.model.AudioList;

import java.util.ArrayList;

/**
 * RecyclerView adapter for audio rows: picture, lock badge (hidden when free_for_today is "1")
 * and name; a tap goes to the OnItemClickListener.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<AudioList> audioList;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public AudioAdapter(Context context, ArrayList<AudioList> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    /**
     * Replaces any earlier listener, and null turns tap handling off.
     */
    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * A position outside the list, such as -1, throws IndexOutOfBoundsException.
     */
    public AudioList getItemList(int position) {
        return audioList.get(position);
    }

    public void addItem(AudioList mAudioList) {
        audioList.add(mAudioList);
        notifyDataSetChanged();
    }

    public void deleteAllItem() {
        audioList.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_audiolist, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AudioList mAudioList = audioList.get(position);
        // getImage and getFree_for_today must be non-null here. An empty image falls back to the
        // unlock drawable instead of being loaded.
        if (!mAudioList.getImage().equalsIgnoreCase("")) {
            Picasso.with(context).load(mAudioList.getImage()).into(holder.audio_image);
        } else {
            holder.audio_image.setImageResource(R.drawable.unlock);
        }
        // Any value other than "1" (compared ignoring case) shows the lock badge, including an
        // empty one.
        if (mAudioList.getFree_for_today().equalsIgnoreCase("1")) {
            holder.audio_image_unlock.setVisibility(View.GONE);
        } else {
            holder.audio_image_unlock.setVisibility(View.VISIBLE);
        }
        holder.audio_name.setText(mAudioList.getName());
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    /**
     * Not static, so the click handler can reach the adapter's listener field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircularImageView audio_image;
        private ImageView audio_image_unlock;
        private TextView audio_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            audio_image = (CircularImageView) itemView.findViewById(R.id.audio_image);
            audio_image_unlock = (ImageView) itemView.findViewById(R.id.audio_image_unlock);
            audio_name = (TextView) itemView.findViewById(R.id.audio_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) if a row is tapped while its data
                // changes, and the listener receives that value unchanged.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
