/*
 * Binds a list of wall posts to swipeable rows and sends like and delete requests to the server
 * for them. getView inflates row_availablelist and fills one of two parallel view sets: the plain
 * fields when the post's user_id matches the stored user, and the _demo fields for anyone else.
 * Row clicks call likeUnlike, alertDialog or start other activities. Server replies come back
 * through APIHandler callbacks and are applied on the UI thread through responseData or
 * responseDataForPost, which update the adapter's own Vector and call notifyDataSetChanged. The
 * response handlers cast the context to UserProfileActivity, so the adapter must be built with
 * that activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbevan.all.about.CommentActivity;
import com.valbevan.all.about.EditpostActivity;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.R;
import com.valbevan.all.about.UserProfileActivity;
import com.valbevan.all.about.customview.SwipeListLayout;
import com.valbevan.all.about.model.Postdatalist;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * ArrayAdapter over Postdatalist. Row count and row data come from its own Vector copy rather than
 * the list given to the superclass.
 */
public class UserpostdatalistAdapter extends ArrayAdapter<Postdatalist> {
    /**
     * Holds the rows this adapter shows. getCount, getView and the server handlers all read or
     * change this Vector by index.
     */
    private Vector<Postdatalist> mAvailablelist;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Reassigned on every getView call, so it points at whichever row was bound last. Click
     * listeners use the final rowHolder copy instead.
     */
    private ViewHolder holder;
    /**
     * Progress dialog shown while a like or delete request is running; the response handlers
     * dismiss it if it is non-null.
     */
    private BusyDialog mBusyDialog;


    /**
     * Copies the element references of _availablelist into a new Vector. Later adds or removals on
     * the caller's Vector do not change what this adapter shows.
     */
    public UserpostdatalistAdapter(Context con, int textViewResourceId, Vector<Postdatalist> _availablelist) {
        super(con, textViewResourceId, _availablelist);
        this.context = con;
        mAvailablelist = new Vector<>();
        this.mAvailablelist.addAll(_availablelist);
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Counts mAvailablelist, so addPostdatalist and clearAdapter change the row count immediately.
     */
    public int getCount() {
        return mAvailablelist.size();
    }

    /**
     * Appends one post at the end and redraws. Existing positions are unchanged, so position tags
     * already set on rows stay valid.
     */
    public void addPostdatalist(Postdatalist item) {
        this.mAvailablelist.add(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws, which leaves zero rows.
     */
    public void clearAdapter() {
        this.mAvailablelist.removeAllElements();
        notifyDataSetChanged();
    }

    /**
     * Builds or recycles a row and binds the post at this position. All per-row listeners are set
     * again on each call, because a recycled view may carry listeners and tags from an earlier
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No recycled view exists, so inflate the layout once and cache every child lookup in a
        // new ViewHolder. Later reuse then skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_availablelist, null);
            holder.layout_other_user = (LinearLayout) convertView.findViewById(R.id.layout_other_user);
            holder.layout_my = (LinearLayout) convertView.findViewById(R.id.layout_my);
            holder.list_tv_delete = (LinearLayout) convertView.findViewById(R.id.list_tv_delete);
            holder.tv_delete = (LinearLayout) convertView.findViewById(R.id.tv_delete);
            holder.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
            holder.tv_edit = (LinearLayout) convertView.findViewById(R.id.tv_edit);
            holder.profile_avail = (ImageView) convertView.findViewById(R.id.profile_avail);
            holder.layout_details = (LinearLayout) convertView.findViewById(R.id.layout_details);
            holder.list_username = (TextView) convertView.findViewById(R.id.list_username);
            holder.wallpost_text = (TextView) convertView.findViewById(R.id.wallpost_text);
            holder.total_like = (TextView) convertView.findViewById(R.id.total_like);
            holder.total_comment = (TextView) convertView.findViewById(R.id.total_comment);
            holder.tb_like = (TableRow) convertView.findViewById(R.id.tb_like);
            holder.tb_location = (LinearLayout) convertView.findViewById(R.id.tb_location);
            holder.timeago = (TextView) convertView.findViewById(R.id.timeago);
            holder.wallpostimage = (ImageView) convertView.findViewById(R.id.wallpostimage);
            holder.im_comment = (ImageView) convertView.findViewById(R.id.im_comment);
            holder.im_like = (ImageView) convertView.findViewById(R.id.im_like);
            holder.rel_profile = (RelativeLayout) convertView.findViewById(R.id.rel_profile);


            holder.layout_wallpostimage = (LinearLayout) convertView.findViewById(R.id.layout_wallpostimage);
            holder.row_im_comment = (TableRow) convertView.findViewById(R.id.row_im_comment);


            holder.profile_avail_demo = (ImageView) convertView.findViewById(R.id.profile_avail_demo);
            holder.layout_details_demo = (LinearLayout) convertView.findViewById(R.id.layout_details_demo);
            holder.list_username_demo = (TextView) convertView.findViewById(R.id.list_username_demo);
            holder.wallpost_text_demo = (TextView) convertView.findViewById(R.id.wallpost_text_demo);
            holder.total_like_demo = (TextView) convertView.findViewById(R.id.total_like_demo);
            holder.total_comment_demo = (TextView) convertView.findViewById(R.id.total_comment_demo);
            holder.tb_like_demo = (TableRow) convertView.findViewById(R.id.tb_like_demo);
            holder.tb_location_demo = (LinearLayout) convertView.findViewById(R.id.tb_location_demo);
            holder.timeago_demo = (TextView) convertView.findViewById(R.id.timeago_demo);
            holder.wallpostimage_demo = (ImageView) convertView.findViewById(R.id.wallpostimage_demo);
            holder.im_comment_demo = (ImageView) convertView.findViewById(R.id.im_comment_demo);
            holder.im_like_demo = (ImageView) convertView.findViewById(R.id.im_like_demo);
            holder.rel_profile_demo = (RelativeLayout) convertView.findViewById(R.id.rel_profile_demo);


            holder.layout_wallpostimage_demo = (LinearLayout) convertView.findViewById(R.id.layout_wallpostimage_demo);
            holder.row_im_comment_demo = (TableRow) convertView.findViewById(R.id.row_im_comment_demo);

            // Stores the holder on the view so the else branch can get it back when this view is
            // recycled.
            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the cached child views. Everything below overwrites their
            // contents for the new position.
            holder = (ViewHolder) convertView.getTag();
        }

        // the holder field is shared across rows, so listeners keep this row's own holder
        final ViewHolder rowHolder = holder;
        // elementAt throws if position is out of range, so the position must be below getCount.
        final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);


        // Compares IDs case-insensitively with the logged-in user's ID. A match shows the
        // layout_my set, which has edit and delete; any other post shows the read-only
        // layout_other_user set.
        if (showAvailablelist.getUser_id().equalsIgnoreCase(PersistentUser.getUserID(context))) {
            holder.layout_other_user.setVisibility(View.GONE);
            holder.layout_my.setVisibility(View.VISIBLE);

            holder.list_username.setText(showAvailablelist.getUser_name());
            holder.timeago.setText(changeDateformate(showAvailablelist.getPost_time()));

            // Only the string "1" shows the post image. Any other value hides the image container
            // but leaves the previous bitmap in the recycled ImageView.
            if (showAvailablelist.getIs_image().equalsIgnoreCase("1")) {
                holder.layout_wallpostimage.setVisibility(View.VISIBLE);
                Picasso.with(context).load(showAvailablelist.getImage()).into(holder.wallpostimage);

            } else {
                holder.layout_wallpostimage.setVisibility(View.GONE);
            }

            // A non-empty avatar URL is loaded through Picasso, with user_avater shown while it
            // loads. An empty string falls back to the local prifile drawable.
            if (!showAvailablelist.getUser_image().equalsIgnoreCase("")) {

                Picasso.with(context).load(showAvailablelist.getUser_image()).placeholder(R.drawable.user_avater).into(holder.profile_avail);

            } else {
                holder.profile_avail.setImageResource(R.drawable.prifile);
            }


            holder.wallpost_text.setText(showAvailablelist.getPost());
            holder.total_like.setText(showAvailablelist.getCount_like());
            holder.total_comment.setText(showAvailablelist.getCount_comment());

            // The position is stored as a string tag and parsed back with Integer.parseInt on
            // click, so the tag must always be a decimal index.
            holder.tb_like.setTag("" + position);
            holder.tb_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    likeUnlike(position);
                }
            });

            // Sets a like listener on tb_location; the same view gets another listener further
            // down.
            holder.tb_location.setTag("" + position);
            holder.tb_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    likeUnlike(position);
                }
            });


            // Opens the comment screen for this row's post, passing position and post_id as
            // extras.
            holder.row_im_comment.setTag("" + position);
            holder.row_im_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
                    // Static Myapplication fields receive this row's comment-count TextView and
                    // post before CommentActivity starts, so the values are available beyond this
                    // adapter.
                    Myapplication.row_im_comment = rowHolder.total_comment;
                    Myapplication.fromhomemPostdatalist = showAvailablelist;
                    int position = Integer.parseInt(v.getTag().toString());
                    Intent mIntent = new Intent(context, CommentActivity.class);
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("post_id", showAvailablelist.getId());
                    ((Activity) context).startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            // setOnClickListener replaces the listener set above, so a tap here sends the post
            // text as plain text through an ACTION_SEND intent. An empty post still sends ""
            // because of the string concatenation.
            holder.tb_location.setTag("" + position);
            holder.tb_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "" + showAvailablelist.getPost());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                }
            });

            // Opens UserProfileActivity for the post's author, with the author's user_id as the
            // only extra.
            holder.rel_profile.setTag("" + position);
            holder.rel_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
                    Intent mIntent = new Intent(context, UserProfileActivity.class);
                    mIntent.putExtra("user_id", showAvailablelist.getUser_id());
                    ((Activity) context).startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            // Only own posts get a delete action; it asks for confirmation through alertDialog
            // before any request is sent.
            holder.tv_delete.setTag("" + position);
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());

                    alertDialog(position);
                }
            });
            // Puts the selected post in Myapplication.mPostdatalist and opens EditpostActivity
            // with type 1.
            holder.tv_edit.setTag("" + position);
            holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
                    Myapplication.mPostdatalist = showAvailablelist;
                    Intent mIntent = new Intent(context, EditpostActivity.class);
                    mIntent.putExtra("type", 1);
                    ((Activity) context).startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        } else {
            // Another user's post: the same binding as above, applied to the _demo views. Edit and
            // delete are not wired here.
            holder.layout_other_user.setVisibility(View.VISIBLE);
            holder.layout_my.setVisibility(View.GONE);
            holder.list_username_demo.setText(showAvailablelist.getUser_name());
            holder.timeago_demo.setText(changeDateformate(showAvailablelist.getPost_time()));

            if (showAvailablelist.getIs_image().equalsIgnoreCase("1")) {
                holder.layout_wallpostimage_demo.setVisibility(View.VISIBLE);
                Picasso.with(context).load(showAvailablelist.getImage()).into(holder.wallpostimage_demo);

            } else {
                holder.layout_wallpostimage_demo.setVisibility(View.GONE);
            }

            if (!showAvailablelist.getUser_image().equalsIgnoreCase("")) {

                Picasso.with(context).load(showAvailablelist.getUser_image()).placeholder(R.drawable.user_avater).into(holder.profile_avail_demo);

            } else {
                holder.profile_avail_demo.setImageResource(R.drawable.prifile);
            }


            holder.wallpost_text_demo.setText(showAvailablelist.getPost());
            holder.total_like_demo.setText(showAvailablelist.getCount_like());
            holder.total_comment_demo.setText(showAvailablelist.getCount_comment());

            // Like and comment taps on another user's post call the same likeUnlike and
            // CommentActivity paths as on own posts.
            holder.tb_like_demo.setTag("" + position);
            holder.tb_like_demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    likeUnlike(position);
                }
            });

            holder.tb_location_demo.setTag("" + position);
            holder.tb_location_demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    likeUnlike(position);
                }
            });


            // Hands the _demo comment counter, not the plain one, to Myapplication, because this
            // branch shows only the _demo views.
            holder.row_im_comment_demo.setTag("" + position);
            holder.row_im_comment_demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
                    Myapplication.row_im_comment = rowHolder.total_comment_demo;
                    Myapplication.fromhomemPostdatalist = showAvailablelist;
                    int position = Integer.parseInt(v.getTag().toString());
                    Intent mIntent = new Intent(context, CommentActivity.class);
                    mIntent.putExtra("position", position);
                    mIntent.putExtra("post_id", showAvailablelist.getId());
                    ((Activity) context).startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            // As in the own-post branch, this replaces the earlier tb_location_demo listener with
            // a plain-text share of the post.
            holder.tb_location_demo.setTag("" + position);
            holder.tb_location_demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "" + showAvailablelist.getPost());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                }
            });

            holder.rel_profile_demo.setTag("" + position);
            holder.rel_profile_demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
                    Intent mIntent = new Intent(context, UserProfileActivity.class);
                    mIntent.putExtra("user_id", showAvailablelist.getUser_id());
                    ((Activity) context).startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

        }
        // Returns the inflated or recycled view, now bound to the post at this position.
        return convertView;
    }

    /**
     * Reformats a server timestamp from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy and drops the time. Any
     * parse failure, including a null or malformed string, leaves the empty string as the result.
     */
    public String changeDateformate(String oldDateString) {
        String newDateString = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(oldDateString);
            // Reuses the same formatter with a new pattern, so the parsed Date is printed as
            // day-month-year only.
            sdf.applyPattern("dd-MM-yyyy");
            newDateString = sdf.format(d);
        } catch (Exception e) {

        }

        return newDateString;
    }

    /**
     * Shows a Yes/No confirmation. Only Yes sends a deletePost request with the post's id; No only
     * closes the dialog.
     */
    public void alertDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Are you sure ?");
        builder.setMessage("You want delete your post!");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The post is looked up when Yes is tapped, not when the dialog opens, so it uses
                // whatever element is at that index then.
                final Postdatalist item = mAvailablelist.get(position);
                // mBusyDialog is a single field shared with likeUnlike, so a newer request
                // replaces the reference to an older dialog.
                mBusyDialog = new BusyDialog(context, false, "");
                mBusyDialog.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("post_id", item.getId());
                String url = BaseUrl.BASE_URL + "deletePost";

                // Runs the POST, then dismisses the busy dialog in the callback and passes the raw
                // reply to responseDataForPost with the original index.
                APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
                    @Override
                    public void onRequestComplete(int code, String response) {
                        mBusyDialog.dismis();
                        responseDataForPost(response, position);
                    }
                });
            }
        });
        // Empty handler: tapping No closes the dialog and sends nothing.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Parses the delete reply on the UI thread. Only status 200 leads to a toast; any other status
     * is ignored. Exceptions such as a missing key or invalid JSON are shown as a toast with the
     * exception message.
     */
    private void responseDataForPost(String response, final int position) {
        ((UserProfileActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null)
                        mBusyDialog.dismis();

                    // Throws if the reply is not a JSON object, which sends control to the catch
                    // below.
                    JSONObject mJsonObject = new JSONObject(response);
                    if (mJsonObject.getInt("status") == 200) {
                        // A non-zero "empty" shows data.msg and keeps the row. Otherwise data.msg
                        // is shown and the row at the captured index is removed.
                        if (mJsonObject.getInt("empty") != 0) {
                            String message = mJsonObject.getJSONObject("data").getString("msg");
                            ToastHelper.showToast(context, message);
                        } else {
                            String error = mJsonObject.getJSONObject("data").getString("msg");

                            ToastHelper.showToast(context, error);
                            mAvailablelist.removeElementAt(position);
                            notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(context, ex.getMessage());
                }
            }
        });
    }

    /**
     * Posts the row's post_id to post/likes/add and shows a busy dialog until the reply arrives.
     * The like count is updated only after the server answers.
     */
    public void likeUnlike(final int position) {
        final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
        mBusyDialog = new BusyDialog(context, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", showAvailablelist.getId());
        // Endpoint path appended to BaseUrl.BASE_URL.
        String url = BaseUrl.BASE_URL + "post/likes/add";

        APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int code, String response) {
                // Logs the raw reply; a null response would throw here before responseData runs.
                Log.w("response", response.toString());
                responseData(response, position);
            }
        });
    }

    /**
     * Applies a like reply on the UI thread, after casting the context to UserProfileActivity, and
     * dismisses the busy dialog first.
     */
    private void responseData(String response, final int position) {
        ((UserProfileActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null)
                        mBusyDialog.dismis();

                    JSONObject mJsonObject = new JSONObject(response);
                    int status = mJsonObject.getInt("status");
                    int success = mJsonObject.getInt("success");
                    // Both status 200 and success 1 are required. For example,
                    // {"status":200,"success":1,"data":{"likes":5}} sets the row's count to "5"
                    // and redraws the list.
                    if (status == 200 && success == 1) {
                        int likes = mJsonObject.getJSONObject("data").getInt("likes");
                        mAvailablelist.elementAt(position).setCount_like("" + likes);
                        notifyDataSetChanged();
                    } else {
                        // A failure reply is read from a top-level message key, unlike the delete
                        // reply, which uses data.msg.
                        String error = mJsonObject.getString("message");

                        ToastHelper.showToast(context, error);
                    }
                } catch (Exception ex) {
                    // Invalid JSON or a missing key, such as success, ends up here and shows the
                    // exception message as a toast.
                    ToastHelper.showToast(context, ex.getMessage());
                }
            }
        });
    }

    /**
     * Caches the child views of one row. Fields without the _demo suffix belong to the own-post
     * layout and fields with it belong to the other-user layout.
     */
    public class ViewHolder {
        TextView list_username, wallpost_text, total_like, total_comment, timeago, list_username_demo, wallpost_text_demo, total_like_demo, total_comment_demo, timeago_demo;
        ImageView im_comment, im_comment_demo, wallpostimage_demo, profile_avail, profile_avail_demo, wallpostimage, im_like_demo, im_like;
        LinearLayout layout_details, layout_details_demo, list_tv_delete;
        LinearLayout tb_location_demo, tb_location, layout_wallpostimage_demo, layout_wallpostimage, tv_edit, tv_delete, layout_my, layout_other_user;
        TableRow tb_like_demo, row_im_comment_demo, tb_like, row_im_comment;
        SwipeListLayout sll_main;
        RelativeLayout rel_profile_demo, rel_profile;
    }
}
