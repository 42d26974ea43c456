/*
 * Backs a list of users that can be blocked: each row shows a name and an avatar, and has a
 * control that posts the row's user id to the blockUser endpoint. The adapter keeps its own copy
 * of the rows in searchlist, which getCount, getItemList and getView all read, so rows added or
 * cleared through addUserlist and removeList are what the list shows. A block request shows a busy
 * dialog, and its response goes through responseData, which hands a 200 status back to the hosting
 * SearchblockuserPoActivity on the UI thread. alertDialog sends the same request behind a yes/no
 * confirmation.
 */
package com.valbevan.all.about.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.valbevan.all.about.R;
import com.valbevan.all.about.SearchblockuserPoActivity;
import com.valbevan.all.about.model.Userlist;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SearchblockuserListAdapter extends ArrayAdapter<Userlist> {


    private Context context;
    private BusyDialog mBusyDialog;

    /**
     * Kept apart from the list given to the superclass; the overridden getCount and getItemList
     * read only this one.
     */
    private ArrayList<Userlist> searchlist = new ArrayList<Userlist>();


    /**
     * Holds a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    private class MyViewHolder {
        private CircularImageView profile_avail;
        private TextView list_username;
        private TextView ubblock;
    }

    /**
     * The context must be an Activity, and a SearchblockuserPoActivity for the success callback,
     * because responseData casts it to both.
     */
    public SearchblockuserListAdapter(Context context, int textViewResourceId,
                                      ArrayList<Userlist> Items) {
        super(context, textViewResourceId, Items);
        searchlist.addAll(Items);
        this.context = context;
    }

    public Userlist getItemList(int position) {
        return searchlist.get(position);
    }

    /**
     * Counts searchlist rather than the superclass's items, so the row count follows removeList
     * and addUserlist.
     */
    public int getCount() {
        return searchlist.size();
    }

    /**
     * Empties the rows and notifies the list so it redraws; addUserlist below appends one row and
     * notifies in the same way.
     */
    public void removeList() {
        searchlist.clear();
        notifyDataSetChanged();
    }

    public void addUserlist(Userlist mItemList) {
        searchlist.add(mItemList);
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder stored as the tag; otherwise the holder from the earlier inflation is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_searchblockuser,
                    null);
            mViewHolder = new MyViewHolder();
            mViewHolder.profile_avail = (CircularImageView) convertView.findViewById(R.id.profile_avail);
            mViewHolder.list_username = (TextView) convertView.findViewById(R.id.list_username);
            mViewHolder.ubblock = (TextView) convertView.findViewById(R.id.ubblock_unblokc);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }


        final Userlist mUserlist = searchlist.get(position);
        mViewHolder.list_username.setText(mUserlist.getName());


        // An empty image string shows the bundled profile drawable; any other value is loaded by
        // Picasso, with a placeholder until it arrives. Both branches set the image, so a recycled
        // row never keeps the previous user's picture.
        if (!mUserlist.getImage().equalsIgnoreCase("")) {
            Picasso.with(context).load(mUserlist.getImage())
                    .placeholder(R.drawable.user_avater).into(mViewHolder.profile_avail);
        } else {
            mViewHolder.profile_avail.setImageResource(R.drawable.prifile);
        }


        mViewHolder.ubblock.setTag("" + position);
        // A new listener is set on every bind, so the position it captures is the row now shown,
        // even after the view is recycled.
        mViewHolder.ubblock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Userlist item = getItemList(position);
                mBusyDialog = new BusyDialog(SearchblockuserListAdapter.this.context, false, "");
                mBusyDialog.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", item.getId());
                String url = BaseUrl.BASE_URL + "blockUser";
                // The request body has one field, user_id; the callback dismisses the busy dialog
                // before it handles the response.
                APIHandler.Instance(SearchblockuserListAdapter.this.context).POST(url, params, new APIHandler.RequestComplete() {
                    @Override
                    public void onRequestComplete(int mResponseCode, String mResponse) {
                        mBusyDialog.dismis();
                        responseData(mResponse, position);
                    }
                });
            }
        });

        return convertView;
    }


    public void responseData(final String response, final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                try {
                    Log.w("response", "are: " + response);
                    JSONObject jsonObjectNew = new JSONObject(response);
                    int status = jsonObjectNew.getInt("status");
                    // Only a JSON status of 200 calls successView; any other status, or a body
                    // that fails to parse, leaves the screen unchanged.
                    if (status == 200) {
                        ((SearchblockuserPoActivity) context).successView();

                    }
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Sends the same block request as the row control, but only after the user taps Yes; No just
     * closes the dialog.
     */
    public void alertDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Are you sure ?");
        builder.setMessage("You want block this user!");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final Userlist item = getItemList(position);
                mBusyDialog = new BusyDialog(SearchblockuserListAdapter.this.context, false, "");
                mBusyDialog.show();
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", item.getId());
                String url = BaseUrl.BASE_URL + "blockUser";
                APIHandler.Instance(SearchblockuserListAdapter.this.context).POST(url, params, new APIHandler.RequestComplete() {
                    @Override
                    public void onRequestComplete(int mResponseCode, String mResponse) {
                        mBusyDialog.dismis();
                        responseData(mResponse, position);
                    }
                });

            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Action for 'NO' Button
            }
        });


        //Creating dialog box
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
