/*
 * Lists blog posts with a banner, an HTML title and an HTML summary. Tapping the read-more or
 * comment image stores the post in Myapplication.mBlogList and opens BlogdetailsActivity or
 * BlogcommentActivity with a slide animation. Items live in originalList, which getCount, getView
 * and getItemList use instead of ArrayAdapter's own list.
 */
package com.valbevan.all.about.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbevan.all.about.BlogcommentActivity;
import com.valbevan.all.about.BlogdetailsActivity;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.R;
import com.valbevan.all.about.model.BlogList;

import java.util.ArrayList;

public class BlogListAdapter extends ArrayAdapter<BlogList> {

    private Context context;
    /**
     * Rows shown; addBlogList and removeList change this list and notify the view.
     */
    private ArrayList<BlogList> originalList = new ArrayList<>();


    /**
     * originalList gets a copy of the given items, while super keeps the caller's list.
     */
    public BlogListAdapter(Context context, int textViewResourceId, ArrayList<BlogList> searchlist) {
        super(context, textViewResourceId, searchlist);
        originalList.addAll(searchlist);
        this.context = context;
    }


    public BlogList getItemList(int position) {
        return originalList.get(position);
    }

    @Override
    public int getCount() {
        return originalList.size();
    }


    public void removeList() {

        originalList.clear();
        notifyDataSetChanged();
    }

    public void addBlogList(BlogList mItemList) {

        originalList.add(mItemList);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyViewHolder mViewHolder;
        // A new row is inflated only when there is no recycled view; the holder saves the child
        // views for reuse.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.row_blog, null);
            mViewHolder = new MyViewHolder();

            mViewHolder.list_title = (TextView) convertView.findViewById(R.id.list_title);
            mViewHolder.list_details = (TextView) convertView.findViewById(R.id.list_details);
            mViewHolder.image_banner = (ImageView) convertView.findViewById(R.id.image_banner);
            mViewHolder.btn_readmore = (TextView) convertView.findViewById(R.id.btn_readmore);
            mViewHolder.btn_comment = (TextView) convertView.findViewById(R.id.btn_comment);
            mViewHolder.image_readmore = (ImageView) convertView.findViewById(R.id.image_readmore);
            mViewHolder.image_comment = (ImageView) convertView.findViewById(R.id.image_comment);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        BlogList mBlogList = originalList.get(position);
        // With an empty banner URL the placeholder replaces a recycled row's banner.
        if (!mBlogList.getBanner().equalsIgnoreCase("")) {
            Picasso.with(context).load(mBlogList.getBanner()).into(mViewHolder.image_banner);
        } else {
            Picasso.with(context).cancelRequest(mViewHolder.image_banner);
            mViewHolder.image_banner.setImageResource(R.drawable.image_placeholder);
        }
        // Html.fromHtml renders markup in the title and summary instead of showing raw tags.
        mViewHolder.list_title.setText(Html.fromHtml(mBlogList.getTitle()));
        mViewHolder.list_details.setText(Html.fromHtml(mBlogList.getShort_description()));
        mViewHolder.image_readmore.setTag(""+position);
        mViewHolder.image_comment.setTag(""+position);
        // The listeners are set again on every bind, so a recycled view opens the post at its
        // current position, not the position it first showed.
        mViewHolder.image_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogList showAvailablelist = originalList.get(position);
                // The post is stored in the static slot before the activity starts.
                Myapplication.mBlogList=showAvailablelist;
                // context is cast to Activity for startActivity and overridePendingTransition, so
                // the adapter needs an Activity context.
                Intent mIntent = new Intent(context, BlogcommentActivity.class);
                ((Activity) context).startActivity(mIntent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Same hand-off as the comment tap, but it opens the details screen.
        mViewHolder.image_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogList showAvailablelist = originalList.get(position);
                Myapplication.mBlogList=showAvailablelist;
                Intent mIntent = new Intent(context, BlogdetailsActivity.class);
                ((Activity) context).startActivity(mIntent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });


        return convertView;
    }


    private class MyViewHolder {
        TextView list_title;
        TextView list_details;
        ImageView image_banner;
        ImageView image_readmore;
        ImageView image_comment;
        TextView btn_readmore;
        TextView btn_comment;
    }
}
