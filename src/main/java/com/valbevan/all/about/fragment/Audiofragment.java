/*
 * Shows a list of audio items fetched from the server and sends each tap either to playback or to
 * a subscription screen. On view creation, the user-details JSON saved through PersistentUser
 * supplies coupon_status, which is passed to loadPaostData. That method posts to the "audio"
 * endpoint, and responseData rebuilds the adapter's items on the UI thread. coupon_status stays in
 * a field so a tap can forward it to the subscription screen. onActivityResult re-reads it and
 * reloads the list when a screen launched with request code 1212 returns RESULT_OK.
 */
package com.valbevan.all.about.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbevan.all.about.HomeActivity;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.PlayingActivity;
import com.valbevan.all.about.R;
import com.valbevan.all.about.SubscriptionActivity;
import com.valbevan.all.about.adapter.AudioAdapter;
import com.valbevan.all.about.customview.SimpleDividerItemDecoration;
import com.valbevan.all.about.model.AudioList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Audiofragment extends Fragment {
    /**
     * Created in initUi before the first load is started there; responseData clears and refills
     * it, and the click listener reads items back from it by position.
     */
    private AudioAdapter mAudioAdapter;
    /**
     * Holds the dialog from the latest loadPaostData call so the reply handler can dismiss it.
     */
    private BusyDialog mBusyDialog;
    /**
     * Backing list handed to the adapter once; after that the fragment only changes items through
     * the adapter's methods.
     */
    private ArrayList<AudioList> audioListArrayList = new ArrayList<>();
    /**
     * Stays "0" unless stored user details with status 200 supply another value; "2" turns every
     * item free in responseData, and the value is also sent to SubscriptionActivity as an extra.
     */
    private String coupon_status = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_audio, container, false);

        HomeActivity mActivity = (HomeActivity) getActivity();
        initUi(mView);
        return mView;
    }

    /**
     * Wires the list and its tap handling first, then starts the load, so the adapter exists
     * before any reply can arrive.
     */
    private void initUi(View mView) {
        RecyclerView recyclerView = mView.findViewById(R.id.product_list);
        LinearLayoutManager mLinearLayoutManager =
                new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setHasFixedSize(true);

        mAudioAdapter = new AudioAdapter(getActivity(), audioListArrayList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAudioAdapter);

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                getActivity()));
        // A free_for_today of "1" (compared ignoring case) opens PlayingActivity; any other value
        // opens SubscriptionActivity with the item's id and the current coupon status. Both use
        // request code 1212, so onActivityResult treats returns from either screen the same way.
        mAudioAdapter.SetOnItemClickListener(new AudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AudioList mAudioList = mAudioAdapter.getItemList(position);
                if(mAudioList.getFree_for_today().equalsIgnoreCase("1")) {
                    // PlayingActivity receives the chosen item through this static field rather
                    // than the Intent, so the field is set before the activity starts.
                    Myapplication.mAudioList = mAudioList;
                    Intent mIntent = new Intent(getActivity(), PlayingActivity.class);
                    startActivityForResult(mIntent, 1212);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    Intent mIntent = new Intent(getActivity(), SubscriptionActivity.class);
                    mIntent.putExtra("audio_id",mAudioList.getId());
                    mIntent.putExtra("coupon_status",coupon_status);
                    startActivityForResult(mIntent, 1212);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });

        // If the stored details can't be parsed or lack a key, the exception message is toasted
        // and no load is started at all.
        try {
            JSONObject mJsonObject = new JSONObject(PersistentUser.getUserdetails(getActivity()));
            if(mJsonObject.getInt("status")==200) {
                JSONObject data = mJsonObject.getJSONObject("data");
                coupon_status = data.getString("coupon_status");
                loadPaostData(coupon_status);
            } else {
                loadPaostData(coupon_status);
            }
        } catch (Exception ex) {
            ToastHelper.showToast(getActivity(), ex.getMessage());
        }
    }

    /**
     * The status is captured at call time, so the list built from the reply reflects the value
     * passed in, even if the field changes before the reply arrives.
     */
    public void loadPaostData(final String coupon_status) {
        mBusyDialog = new BusyDialog(getActivity(), false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        String url = BaseUrl.BASE_URL + "audio";
        // The request carries an empty parameter map. responseData moves its work to the UI thread
        // itself, so this callback does not depend on which thread it runs on.
        APIHandler.Instance(getActivity()).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int requestCode, String response) {
                responseData(response,coupon_status);
            }
        });
    }

    public void responseData(final String response, final String coupon_status) {
        // The reply can arrive after the fragment has left its activity; it is then dropped.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    // Clearing before parsing means a non-200 reply or a parse error leaves the
                    // list empty instead of showing stale items.
                    mAudioAdapter.deleteAllItem();
                    JSONObject mJsonObject = new JSONObject(response);
                    int success = mJsonObject.getInt("status");
                    if (success == 200) {
                        JSONArray data = mJsonObject.getJSONArray("data");
                        // A missing key in any entry throws and ends the loop. Items added before
                        // it stay in the list, and the exception message is toasted.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject mObject = data.getJSONObject(i);
                            AudioList mAudioList = new AudioList();
                            mAudioList.setId(mObject.getString("id"));
                            mAudioList.setName(mObject.getString("name"));
                            mAudioList.setDetails(mObject.getString("details"));
                            mAudioList.setImage(mObject.getString("image"));
                            mAudioList.setTitle(mObject.getString("title"));
                            String audio = mObject.getString("audio");
                            mAudioList.setAudio(audio);
                            mAudioList.setIs_deleted(mObject.getString("is_deleted"));
                            mAudioList.setCreated_at(mObject.getString("created_at"));
                            mAudioList.setUpdated_at(mObject.getString("updated_at"));
                            String free_for_today = mObject.getString("free_for_today");
                            mAudioList.setFree_for_today(free_for_today);
                            // coupon status 2 makes every audio free
                            if(Integer.parseInt(coupon_status)==2){
                                mAudioList.setFree_for_today("1");
                            } else {
                                mAudioList.setFree_for_today(free_for_today);
                            }
                            mAudioAdapter.addItem(mAudioList);
                        }
                    } else {
                        String error = mJsonObject.getString("message");
                        ToastHelper.showToast(activity, error);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(activity, ex.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with code 1212 reloads; other results leave the list as it is. The stored
        // details are read again rather than reusing the field, so a status saved in the meantime
        // takes effect.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1212) {
                try {
                    JSONObject mJsonObject = new JSONObject(PersistentUser.getUserdetails(getActivity()));
                    if(mJsonObject.getInt("status")==200) {
                        JSONObject data1 = mJsonObject.getJSONObject("data");
                        coupon_status = data1.getString("coupon_status");
                        loadPaostData(coupon_status);
                    } else {
                        loadPaostData(coupon_status);
                    }
                } catch (Exception ex){
                    ToastHelper.showToast(getActivity(), ex.getMessage());
                }
            }
        }
    }
}
