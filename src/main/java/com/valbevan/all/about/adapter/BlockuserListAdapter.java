/*
 * Lists blocked users, each row with an unblock control. Tapping it opens a Yes/No dialog. Yes
 * posts the user's id to the "unBlockUser" endpoint, and a status of 200 removes that row. The
 * response reaches responseData, which casts context to Activity to reach the UI thread, so the
 * adapter must be built with an Activity.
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

import com.valbevan.all.about.R;
import com.valbevan.all.about.model.Userlist;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BlockuserListAdapter extends ArrayAdapter<Userlist> {
    private Context context;
    /**
     * Rows shown; getCount, getView and getItemList read this list, not the list given to super.
     */
    private ArrayList<Userlist> searchlist = new ArrayList<>();
    private BusyDialog mBusyDialog;

    /**
     * The internal list gets a copy of the given items; super keeps the caller's list.
     */
    public BlockuserListAdapter(Context context, int textViewResourceId, ArrayList<Userlist> searchlist) {
        super(context, textViewResourceId, searchlist);
        this.searchlist.addAll(searchlist);

        this.context = context;

    }


    public Userlist getItemList(int position) {
        return searchlist.get(position);
    }

    @Override
    public int getCount() {

        return searchlist.size();
    }


    public void removeList() {
        searchlist.clear();
        notifyDataSetChanged();
    }

    public void addUserlist(Userlist mItemList) {
        searchlist.add(mItemList);
        notifyDataSetChanged();
    }

    /**
     * Binds the name and stores the row position as a string tag on the unblock view, where the
     * click listener reads it back.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_blockuser, null);
            mViewHolder = new MyViewHolder();
            mViewHolder.list_username = (TextView) convertView.findViewById(R.id.list_username);
            mViewHolder.ubblock= (TextView) convertView.findViewById(R.id.ubblock);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        Userlist mUserlist = searchlist.get(position);
        mViewHolder.list_username.setText(mUserlist.getName());
        mViewHolder.ubblock.setTag(""+position);

        mViewHolder.ubblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set at the latest bind, so a recycled view
                // reports its current row.
                int position=Integer.parseInt(v.getTag().toString());
                alertDialog(position);

            }
        });


        return convertView;

    }
    /**
     * On the main thread it parses the unblock reply, and with status 200 it removes the row at
     * the position captured when Yes was tapped. Any other status, or a parse failure, leaves the
     * list unchanged and shows nothing.
     */
    public void responseData(final  String response, final int position){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {     Log.w("response",response);


                    JSONObject mJsonObject=new JSONObject(response);

                    if (mJsonObject.getInt("status") == 200) {
                        searchlist.remove(position);
                        notifyDataSetChanged();


                    }






                } catch (Exception e) {

                }
            }
        });

    }


    private class MyViewHolder {

        private TextView list_username,ubblock;


    }

    /**
     * Builds the confirm dialog. Only Yes sends a request; No does nothing beyond closing the
     * dialog.
     */
    public void alertDialog(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Add the buttons
        builder.setTitle("Are you sure ?");
        builder.setMessage("You want unblock this user!");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)

            {
                // The user is looked up by position at tap time, and their id is sent as the
                // "user_id" parameter.
                Userlist item = getItemList(position);
                mBusyDialog = new BusyDialog(context, false, "");
                mBusyDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", item.getId());

                String url = BaseUrl.BASE_URL+"unBlockUser";
                APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
                    @Override
                    public void onRequestComplete(int resultCode, String response) {
                        // The busy dialog closes whatever the result code; responseData alone
                        // decides whether the row goes.
                        mBusyDialog.dismis();
                        responseData(response,position);
                    }
                });
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

// Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
