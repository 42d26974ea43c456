/*
 * Lists comments in a list view with two row layouts: one for the stored user's own comments, with
 * edit, delete and profile controls, and one for other users, with only a profile link. Rows come
 * from the adapter's own list, searchlist, which getCount, getView and the delete path all read or
 * change. Avatars load through Picasso from the comment's image address or fall back to a bundled
 * placeholder. Deleting runs alertDialog, then a POST to the deleteComment endpoint, then
 * responseData on the UI thread, which drops the row when the server answers with status 200.
 * Tapping an avatar area opens UserProfileActivity for that comment's user.
 */
package com.valbevan.all.about.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.valbevan.all.about.CommentActivity;
import com.valbevan.all.about.R;
import com.valbevan.all.about.UserProfileActivity;
import com.valbevan.all.about.customview.SwipeListLayout;
import com.valbevan.all.about.model.CommentList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommentListAdapter extends ArrayAdapter<CommentList> {
    /**
     * The adapter's own copy of the rows. getCount and getView read only this list, so later
     * changes to the list passed to the constructor are not seen; rows are added through
     * addCommentList.
     */
    private ArrayList<CommentList> searchlist = new ArrayList<CommentList>();
    private Context context;
    /**
     * Busy dialog of the latest delete request, shown before the POST and dismissed when that
     * request completes.
     */
    private BusyDialog mBusyDialog;

    public CommentListAdapter(Context context, int textViewResourceId, ArrayList<CommentList> searchlist) {
        super(context, textViewResourceId, searchlist);
        // Copies the caller's items, so the constructor's list and searchlist are separate lists
        // holding the same objects.
        this.searchlist.addAll(searchlist);
        this.context = context;
    }

    public CommentList getItemList(int position) {
        return searchlist.get(position);
    }

    /**
     * Overridden so the row count comes from searchlist and not from the list handed to the
     * superclass.
     */
    public int getCount() {
        return searchlist.size();
    }

    public void removeList() {
        searchlist.clear();
        notifyDataSetChanged();
    }

    public void addCommentList(CommentList mItemList) {
        searchlist.add(mItemList);
        notifyDataSetChanged();
    }

    /**
     * Reuses a recycled row and its holder when convertView is given; otherwise it inflates
     * row_commentlsit, looks up every child view once and keeps them in a holder set as the view's
     * tag.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MyViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_commentlsit, null);

            mViewHolder = new MyViewHolder();
            mViewHolder.view_sliding = (LinearLayout) convertView.findViewById(R.id.view_sliding);
            mViewHolder.layout_not_my_account = (LinearLayout) convertView.findViewById(R.id.layout_not_my_account);
            mViewHolder.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
            mViewHolder.profile_availl = (CircularImageView) convertView.findViewById(R.id.profile_avail);
            mViewHolder.list_username = (TextView) convertView.findViewById(R.id.list_username);
            mViewHolder.timeago = (TextView) convertView.findViewById(R.id.timeago);
            mViewHolder.wallpost_text = (TextView) convertView.findViewById(R.id.wallpost_text);
            mViewHolder.tv_delete = (LinearLayout) convertView.findViewById(R.id.tv_delete);
            mViewHolder.rel_profile = (RelativeLayout) convertView.findViewById(R.id.rel_profile);
            mViewHolder.tv_edit = (LinearLayout) convertView.findViewById(R.id.tv_edit);
            mViewHolder.profile_avail_dem = (CircularImageView) convertView.findViewById(R.id.profile_avail_dem);
            mViewHolder.list_username_dem = (TextView) convertView.findViewById(R.id.list_username_dem);
            mViewHolder.timeago_dem = (TextView) convertView.findViewById(R.id.timeago_dem);
            mViewHolder.wallpost_text_dem = (TextView) convertView.findViewById(R.id.wallpost_text_dem);
            mViewHolder.rel_profile_demo = (RelativeLayout) convertView.findViewById(R.id.rel_profile_demo);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        CommentList mCommentList = searchlist.get(position);
        // The ids are matched ignoring case; a null user id on the comment throws
        // NullPointerException here.
        if (mCommentList.getUser_id().equalsIgnoreCase(PersistentUser.getUserID(context))) {

            Log.w("asdsadasd","asdasds"+mCommentList.getUser_id());

            mViewHolder.layout_not_my_account.setVisibility(View.GONE);
            mViewHolder.view_sliding.setVisibility(View.VISIBLE);
            mViewHolder.wallpost_text.setText(mCommentList.getComment());
            // The model's date string is shown as it is, without conversion.
            mViewHolder.timeago.setText(mCommentList.getDate());
            mViewHolder.list_username.setText(mCommentList.getName());

            // A non-empty image is the avatar's address; without one the placeholder replaces a
            // recycled row's avatar. Each branch loads into the avatar of its own visible layout.
            if (!mCommentList.getImage().equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(mCommentList.getImage())
                        .into(mViewHolder.profile_availl);
            } else {
                Picasso.with(context).cancelRequest(mViewHolder.profile_availl);
                mViewHolder.profile_availl.setImageResource(R.drawable.prifile);
            }

            // The click handler parses the position back from this text tag, so tag "5" becomes
            // position 5.
            mViewHolder.tv_delete.setTag("" + position);
            mViewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    alertDialog(position);
                }
            });

            mViewHolder.tv_edit.setTag("" + position);
            // Edit passes the row position to the hosting activity, so the constructor's context
            // must be a CommentActivity or the cast throws ClassCastException.
            mViewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    ((CommentActivity)context).editDatainformation(position);
                }
            });
            mViewHolder.rel_profile.setTag("" + position);
            // This listener reads searchlist at the position captured when the row was bound; the
            // tag set above is not read here.
            mViewHolder.rel_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentList mCommentList = searchlist.get(position);
                    Intent mIntent = new Intent(context, UserProfileActivity.class);
                    // The profile screen receives the comment author's id under the key user_id;
                    // starting it and the slide transition both need the context to be an
                    // Activity.
                    mIntent.putExtra("user_id", mCommentList.getUser_id());
                    ((Activity)context).startActivity(mIntent);
                    ((Activity)context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            });
        } else {
            // Other users' comments use the read-only layout, which has no edit or delete buttons.
            mViewHolder.layout_not_my_account.setVisibility(View.VISIBLE);
            mViewHolder.view_sliding.setVisibility(View.GONE);
            mViewHolder.wallpost_text_dem.setText(mCommentList.getComment());
            mViewHolder.timeago_dem.setText(mCommentList.getDate());
            mViewHolder.list_username_dem.setText(mCommentList.getName());

            if (!mCommentList.getImage().equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(mCommentList.getImage())
                        .into(mViewHolder.profile_avail_dem);
            } else {
                Picasso.with(context).cancelRequest(mViewHolder.profile_avail_dem);
                mViewHolder.profile_avail_dem.setImageResource(R.drawable.prifile);
            }
            mViewHolder.rel_profile_demo.setTag("" + position);
            // The same profile link as on the owner's row, bound to the header of the other-user
            // layout.
            mViewHolder.rel_profile_demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentList mCommentList = searchlist.get(position);
                    Intent mIntent = new Intent(context, UserProfileActivity.class);
                    mIntent.putExtra("user_id", mCommentList.getUser_id());
                    ((Activity)context).startActivity(mIntent);
                    ((Activity)context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            });
        }
        return convertView;
    }

    /**
     * Shows nothing to the user: a status other than 200, or any parse failure caught below,
     * leaves the list as it is. The work is posted to the UI thread through the Activity so that
     * the list change and the refresh run where the list is drawn.
     */
    public void responseData(final String response, final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    if (mJsonObject.getInt("status") == 200) {
                        // The deleted comment's position now; it is -1 when the list was reloaded
                        // without it while the request was pending, and the list stays as it is.
                        if (position >= 0) {
                            searchlist.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Asks for confirmation first; No closes the dialog and changes nothing, and Yes starts the
     * delete request.
     */
    public void alertDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Are you sure ?");
        builder.setMessage("You want delete your comment!");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The tapped item is kept as an object so that its index can be found again when
                // the response arrives.
                final CommentList item = getItemList(position);
                mBusyDialog = new BusyDialog(context, false, "");
                mBusyDialog.show();

                HashMap<String, String> params = new HashMap<>();
                // The server identifies the comment by its id, not by its row position.
                params.put("comment_id", item.getId());

                String url = BaseUrl.BASE_URL + "deleteComment";
                APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
                    @Override
                    public void onRequestComplete(final int code, final String response) {
                        mBusyDialog.dismis();
                        // indexOf gives the item's position at response time, which may have
                        // shifted if rows were added or removed while the request was pending.
                        responseData(response, searchlist.indexOf(item));
                    }

                });

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Holds the child views of one row so that rebinding skips findViewById; unsuffixed fields
     * belong to the owner's layout and _dem fields to the other-user layout.
     */
    private class MyViewHolder {
        private LinearLayout view_sliding, tv_delete, tv_edit;
        protected LinearLayout layout_not_my_account;
        private SwipeListLayout sll_main;
        CircularImageView profile_availl, profile_avail_dem;
        private TextView list_username;
        private TextView list_username_dem;
        private TextView timeago;
        private TextView timeago_dem;
        private TextView wallpost_text;
        private TextView wallpost_text_dem;
        private RelativeLayout rel_profile, rel_profile_demo;

    }
}
