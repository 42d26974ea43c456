/*
 * Shows a list of notes where each row switches between two layouts, depending on whether the
 * note's user id matches the signed-in user from PersistentUser. The adapter keeps its own copy of
 * the notes in searchlist, and every count, lookup and removal reads that copy. The owner's rows
 * offer delete, edit and profile taps. Delete goes from a confirm dialog to a POST to the
 * deleteNote endpoint, then to responseData, which runs on the UI thread and drops the row only
 * when the server reports success. Other users' rows only open the profile.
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
import com.valbevan.all.about.NoteActivity;
import com.valbevan.all.about.R;
import com.valbevan.all.about.UserProfileActivity;
import com.valbevan.all.about.model.NoteList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The context must be an Activity, and it must be a NoteActivity for edit taps, because the click
 * handlers and responseData cast it.
 */
public class NoteListAdapter extends ArrayAdapter<NoteList> {
    private Context context;
    /**
     * Rows are drawn only from this list, not from the list handed to the superclass, so rows must
     * be added or removed through this adapter's methods.
     */
    private ArrayList<NoteList> searchlist = new ArrayList<NoteList>();
    /**
     * Created anew for each confirmed delete and dismissed in the request callback.
     */
    private BusyDialog mBusyDialog;

    public NoteListAdapter(Context context, int textViewResourceId, ArrayList<NoteList> searchlist) {
        super(context, textViewResourceId, searchlist);
        // Copies the caller's elements into searchlist, so later changes to the caller's list do
        // not change the rows shown.
        this.searchlist.addAll(searchlist);
        this.context = context;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
     */
    public NoteList getItemList(int position) {
        return searchlist.get(position);
    }

    @Override
    public int getCount() {
        return searchlist.size();
    }

    /**
     * Empties the rows and redraws the list, for example before a reload that calls addNoteList
     * once per note.
     */
    public void removeList() {
        searchlist.clear();
        notifyDataSetChanged();
    }

    /**
     * Each call triggers a redraw, so adding n notes redraws n times.
     */
    public void addNoteList(NoteList mItemList) {
        searchlist.add(mItemList);
        notifyDataSetChanged();
    }


    /**
     * Uses the view holder pattern. A new row inflates both layouts once and caches their views in
     * the tag, and a recycled row takes the holder from its tag.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_commentlsit, null);
            mViewHolder = new MyViewHolder();
            mViewHolder.view_sliding = (LinearLayout) convertView.findViewById(R.id.view_sliding);
            mViewHolder.layout_not_my_account = (LinearLayout) convertView.findViewById(R.id.layout_not_my_account);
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

        NoteList mCommentList = searchlist.get(position);
        // Compares ids without regard to case. A null user id on the note throws here. Only one of
        // the two layouts is visible at a time, because the branches set opposite visibilities.
        if (mCommentList.getUser_id().equalsIgnoreCase(PersistentUser.getUserID(context))) {
            Log.w("asdsadasd", "asdasds" + mCommentList.getUser_id());
            mViewHolder.layout_not_my_account.setVisibility(View.GONE);
            mViewHolder.view_sliding.setVisibility(View.VISIBLE);
            mViewHolder.wallpost_text.setText(mCommentList.getComment());
            mViewHolder.timeago.setText(mCommentList.getDate());
            mViewHolder.list_username.setText(mCommentList.getName());

            // An empty image URL makes no Picasso call, so the image view is not reloaded for that
            // row.
            if (!mCommentList.getImage().equalsIgnoreCase("")) {
                Picasso.with(context).load(mCommentList.getImage()).into(mViewHolder.profile_availl);
            }

            // The position is stored as a string tag, so the shared click code can read back which
            // row was tapped. With position 3 the tag is "3", and parseInt gives 3 on click.
            mViewHolder.tv_delete.setTag("" + position);
            mViewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    alertDialog(position);
                }
            });

            mViewHolder.tv_edit.setTag("" + position);
            mViewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row index to the hosting NoteActivity, which handles editing. The
                    // cast fails if the adapter is hosted elsewhere.
                    int position = Integer.parseInt(v.getTag().toString());
                    ((NoteActivity)context).editDatainformation(position);
                }
            });


            mViewHolder.rel_profile.setTag("" + position);
            mViewHolder.rel_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound, not the view tag, and
                    // passes that note's user id to the profile screen under the key "user_id".
                    NoteList mCommentList = searchlist.get(position);
                    Intent mIntent = new Intent(context, UserProfileActivity.class);
                    mIntent.putExtra("user_id", mCommentList.getUser_id());
                    ((Activity) context).startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

        } else {
            // Another user's note. No delete or edit handlers are set on this layout.
            mViewHolder.layout_not_my_account.setVisibility(View.VISIBLE);
            mViewHolder.view_sliding.setVisibility(View.GONE);
            mViewHolder.wallpost_text_dem.setText(mCommentList.getComment());
            mViewHolder.timeago_dem.setText(mCommentList.getDate());
            mViewHolder.list_username_dem.setText(mCommentList.getName());

            if (!mCommentList.getImage().equalsIgnoreCase("")) {
                Picasso.with(context).load(mCommentList.getImage()).into(mViewHolder.profile_avail_dem);
            }

            mViewHolder.rel_profile_demo.setTag("" + position);
            mViewHolder.rel_profile_demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoteList mCommentList = searchlist.get(position);
                    Intent mIntent = new Intent(context, UserProfileActivity.class);
                    mIntent.putExtra("user_id", mCommentList.getUser_id());
                    ((Activity) context).startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

        }
        return convertView;
    }

    /**
     * Asks for confirmation first. Only "Yes" sends the request, and "No" just closes the dialog.
     */
    public void alertDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Are you sure ?");
        builder.setMessage("You want delete your Note!");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final NoteList item = getItemList(position);
                // Shows a busy indicator that stays up until the request callback runs.
                mBusyDialog = new BusyDialog(context, false, "");
                mBusyDialog.show();

                HashMap<String, String> params = new HashMap<String, String>();
                // The server identifies the note by its id. The position is kept separately, to
                // remove the row once the response arrives.
                params.put("note_id", item.getId());
                String url = BaseUrl.BASE_URL + "deleteNote";
                APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
                    @Override
                    public void onRequestComplete(int code, final String response) {
                        // Dismisses the indicator whatever the response code, then hands the raw
                        // body to responseData. The response code itself is not checked.
                        mBusyDialog.dismis();
                        responseData(response, position);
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
     * Parses the response on the UI thread, since it may change the list and show toasts. It
     * relies on context being an Activity.
     */
    public void responseData(final String response, final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    // Any status other than 200 returns quietly: no toast is shown and the row
                    // stays.
                    if (mJsonObject.getInt("status") == 200) {
                        if (mJsonObject.has("empty")) {
                            int empty = mJsonObject.getInt("empty");

                            // An "empty" value of 0 counts as success. For
                            // {"status":200,"empty":0}, the note at the stored position is removed
                            // and the list redraws. A non-zero value shows the message from
                            // data.msg instead.
                            if (empty == 0) {
                                searchlist.remove(position);
                                notifyDataSetChanged();
                            } else {
                                String message = mJsonObject.getJSONObject("data").getString("msg");
                                ToastHelper.showToast(context, message);
                            }

                        } else {
                            // When "empty" is absent, the server message is shown and the row
                            // stays, for example {"status":200,"data":{"msg":"..."}}.
                            String message = mJsonObject.getJSONObject("data").getString("msg");
                            ToastHelper.showToast(context, message);

                        }
                    }
                } catch (Exception e) {
                    // A JSON parse error, a missing key or an out-of-range position ends up here
                    // as a toast of the exception message.
                    ToastHelper.showToast(context, e.getMessage());
                }

            }
        });
    }


    /**
     * Caches the views of both row layouts. The fields ending in _dem or _demo belong to the
     * layout for other users' notes, and the others belong to the owner's layout.
     */
    private class MyViewHolder {
        protected LinearLayout layout_not_my_account;
        CircularImageView profile_availl, profile_avail_dem;
        private LinearLayout view_sliding;
        private TextView wallpost_text, list_username, timeago, timeago_dem, list_username_dem, wallpost_text_dem;
        private LinearLayout tv_delete;
        private RelativeLayout rel_profile, rel_profile_demo;
        private LinearLayout tv_edit;
    }


}
