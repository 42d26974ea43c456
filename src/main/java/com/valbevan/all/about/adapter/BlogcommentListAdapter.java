/*
 * Shows blog comments in a list view, drawing each row in one of two layouts chosen by whether the
 * comment's user id matches the stored user id. Every read and change goes through the adapter's
 * own list, searchlist: getCount and getView read it, and addCommentList and removeList change it
 * and refresh the view. A delete runs as alertDialog, then a POST to the deleteBlogComment
 * endpoint, then responseData on the UI thread, which removes the item when the server reports
 * success. Edits are handed to the hosting BlogcommentActivity by row position.
 */
package com.valbevan.all.about.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.valbevan.all.about.BlogcommentActivity;
import com.valbevan.all.about.R;
import com.valbevan.all.about.customview.SwipeListLayout;
import com.valbevan.all.about.model.Blogcomments;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BlogcommentListAdapter extends ArrayAdapter<Blogcomments> {
    /**
     * The adapter's own copy of the rows. getCount and getView read only this list, so items added
     * later to the list passed to the constructor do not show up here.
     */
    private ArrayList<Blogcomments> searchlist = new ArrayList<Blogcomments>();
    private Context context;
    /**
     * Busy dialog of the latest delete request, shown before the POST and dismissed in that
     * request's completion callback.
     */
    private BusyDialog mBusyDialog;

    public BlogcommentListAdapter(Context context, int textViewResourceId, ArrayList<Blogcomments> searchlist) {
        super(context, textViewResourceId, searchlist);
        // Copies the caller's items into searchlist, so the constructor's list and searchlist are
        // separate lists holding the same objects.
        this.searchlist.addAll(searchlist);
        this.context = context;
    }

    public Blogcomments getItemList(int position) {
        return searchlist.get(position);
    }

    /**
     * Overridden so the list view sizes itself from searchlist rather than from the list given to
     * the superclass.
     */
    public int getCount() {
        return searchlist.size();
    }

    public void removeList() {
        searchlist.clear();
        notifyDataSetChanged();
    }

    public void addCommentList(Blogcomments mItemList) {
        searchlist.add(mItemList);
        notifyDataSetChanged();
    }

    /**
     * Reuses a recycled row and its holder when convertView is given; otherwise it inflates
     * row_commentlsit and caches the child views in a new holder stored as the view's tag.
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

        Blogcomments mCommentList = searchlist.get(position);
        // The comparison ignores case, so ids that differ only in letter case count as the same
        // user; a null user id on the comment throws NullPointerException here.
        if (mCommentList.getUser_id().equalsIgnoreCase(PersistentUser.getUserID(context))) {
            mViewHolder.layout_not_my_account.setVisibility(View.GONE);
            mViewHolder.view_sliding.setVisibility(View.VISIBLE);
            mViewHolder.wallpost_text.setText(mCommentList.getComment());
            mViewHolder.timeago.setText(APIHandler.getTimeAgo(mCommentList.getCreated_at()));
            mViewHolder.list_username.setText(mCommentList.getUser_name());

            // The click handler reads the row position back from this tag and parses it, so tag
            // "3" becomes position 3.
            mViewHolder.tv_delete.setTag("" + position);
            mViewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    alertDialog(position);
                }
            });

            mViewHolder.tv_edit.setTag("" + position);
            // Edit passes the tapped row's position to the hosting activity, so the constructor's
            // context must be a BlogcommentActivity or the cast throws ClassCastException.
            mViewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    ((BlogcommentActivity)context).editDatainformation(position);
                }
            });

        } else {
            // Rows by other users show only the read-only layout, with no edit or delete controls.
            mViewHolder.layout_not_my_account.setVisibility(View.VISIBLE);
            mViewHolder.view_sliding.setVisibility(View.GONE);
            mViewHolder.list_username_dem.setText(mCommentList.getUser_name());
            mViewHolder.wallpost_text_dem.setText(mCommentList.getComment());
            mViewHolder.timeago_dem.setText(APIHandler.getTimeAgo(mCommentList.getCreated_at()));
        }
        return convertView;
    }

    /**
     * Hands its work to the UI thread through the Activity, so the context must be an Activity;
     * the list change and notifyDataSetChanged then run on the thread that draws the list.
     */
    public void responseData(final String response, final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = new JSONObject(response);

                    // Only status 200 is handled; any other status leaves the list unchanged and
                    // shows nothing.
                    if (mJsonObject.getInt("status") == 200) {
                        // When empty is 1 the server sent an object holding msg, which is shown
                        // while the list is kept; otherwise data is the message text and the
                        // comment is removed.
                        if (mJsonObject.getInt("empty") == 1) {
                            JSONObject data = mJsonObject.getJSONObject("data");
                            String message = data.getString("msg");
                            ToastHelper.showToast(context, message);
                        } else {
                            String message = mJsonObject.getString("data");
                            ToastHelper.showToast(context, message);
                            // Removes the deleted comment where it stands now; it is -1 when the
                            // list was reloaded without it while the request was pending.
                            if (position >= 0) {
                                searchlist.remove(position);
                            }
                            notifyDataSetChanged();

                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a response that is not JSON or lacks status, empty or
                    // data, is shown as a toast with the exception's message.
                    ToastHelper.showToast(context, e.getMessage());
                }
            }
        });
    }

    /**
     * Opens a Yes/No confirmation; No does nothing, and Yes deletes the comment at this position.
     */
    public void alertDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Are you sure ?");
        builder.setMessage("You want delete your comment!");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The item is fetched when Yes is pressed, then held so its index can be looked up
                // again after the request finishes.
                final Blogcomments item = getItemList(position);
                mBusyDialog = new BusyDialog(context, false, "");
                mBusyDialog.show();

                HashMap<String, String> params = new HashMap<>();
                // The server identifies the comment by its id, not by its row position.
                params.put("blog_comment_id", item.getId());

                String url = BaseUrl.BASE_URL + "deleteBlogComment";
                APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
                    @Override
                    public void onRequestComplete(final int code, final String response) {
                        mBusyDialog.dismis();
                        // indexOf gives the item's position now, which may differ from the tapped
                        // one if rows were added or removed meanwhile.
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
     * Caches the child views of one inflated row so that rebinding skips findViewById. Fields
     * without a suffix belong to the owner's layout, and the _dem fields belong to the layout for
     * other users.
     */
    private class MyViewHolder {
        private LinearLayout view_sliding, tv_delete, list_tv_delete, tv_edit;
        private LinearLayout layout_not_my_account;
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
