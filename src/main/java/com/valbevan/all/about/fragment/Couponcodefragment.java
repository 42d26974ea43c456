/*
 * Lets the user enter a coupon code and shows whether one is already applied. Creating the view
 * calls userdetails, which posts the stored user id to "userdetails". On status 200,
 * responseUserData saves the whole reply through PersistentUser.setUserdetails, the same store
 * Audiofragment reads coupon_status from, then locks or unlocks the input. Submitting a non-blank
 * code calls addCoupnCode, which posts it to "addCoupon". On success, responseData calls
 * userdetails again, so the saved details and the locked field pick up the new coupon.
 */
package com.valbevan.all.about.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valbevan.all.about.HomeActivity;
import com.valbevan.all.about.R;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class Couponcodefragment extends Fragment {
    /**
     * Shared by both requests; each call replaces it and each reply handler dismisses whichever
     * dialog is current.
     */
    private BusyDialog mBusyDialog;
    private TextView btn_send;
    private EditText edit_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_couponcode, container, false);

        HomeActivity mActivity = (HomeActivity) getActivity();
        initUi(mView);
        return mView;
    }

    private void initUi(View mView) {
        btn_send = mView.findViewById(R.id.btn_send);
        edit_comment = mView.findViewById(R.id.edit_comment);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a blank or whitespace-only entry shows the prompt and sends
                // nothing.
                String coupon = edit_comment.getText().toString().trim();
                if (coupon.equalsIgnoreCase("")) {
                    ToastHelper.showToast(getActivity(), "Please Input Coupon Code");
                } else {
                    addCoupnCode(coupon);
                }
            }
        });
        // The lookup runs on every view creation, so coming back to this screen refreshes the lock
        // state from the server.
        userdetails();
    }

    public void userdetails() {
        mBusyDialog = new BusyDialog(getActivity(), false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PersistentUser.getUserID(getActivity()));
        String url = BaseUrl.BASE_URL + "userdetails";
            APIHandler.Instance(getContext()).POST(url, params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int requestCode, String response) {
                    responseUserData(response);
                }
            });
    }

    public void responseUserData(final String response) {
        // The reply is handled on the UI thread because it updates views and shows toasts.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    Log.w("response",response);
                    JSONObject mJsonObject = new JSONObject(response);
                    int success = mJsonObject.getInt("status");
                    if (success == 200) {
                        // The raw reply is saved before its data is read, so a later missing key
                        // still leaves the stored details matching this reply.
                        PersistentUser.setUserdetails(getActivity(), response);
                        JSONObject mdata = mJsonObject.getJSONObject("data");
                        String coupon_name=mdata.getString("coupon_name");
                        String coupon_status = mdata.getString("coupon_status");
                        // an applied coupon locks the input
                        if(Integer.parseInt(coupon_status)>0) {
                            edit_comment.setText(coupon_name);
                            edit_comment.setEnabled(false);
                            btn_send.setEnabled(false);
                        } else {
                            edit_comment.setText("");
                            edit_comment.setEnabled(true);
                            btn_send.setEnabled(true);
                        }
                    } else {
                        // On failure the message is expected under data.msg; if that is absent,
                        // the JSON exception's message is toasted instead.
                        JSONObject mdata = mJsonObject.getJSONObject("data");
                        String error = mdata.getString("msg");
                        ToastHelper.showToast(getActivity(), error);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(getActivity(), ex.getMessage());
                }
            }
        });
    }

    public void addCoupnCode(String addCoupnCode) {
        mBusyDialog = new BusyDialog(getActivity(), false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        String url = BaseUrl.BASE_URL + "addCoupon";
        // The request carries only the code, under "name"; no user id is added here.
        params.put("name", addCoupnCode);
        Log.w("params",""+params.toString());
        APIHandler.Instance(getActivity()).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int requestCode, String response) {
                responseData(response);
            }
        });
    }

    public void responseData(final String response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(response);
                    int success = mJsonObject.getInt("status");
                    // Success needs both status 200 and "empty" equal to 0. A reply without
                    // "empty" throws, so its exception message is toasted even when the status is
                    // 200.
                    int empyt = mJsonObject.getInt("empty");
                    Log.w("response",response);
                    if (success == 200 && empyt==0) {
                        String message = "coupon added successfully.";
                        ToastHelper.showToast(getActivity(), message);
                        // Fetching user details again re-saves them and locks the input with the
                        // applied coupon's name.
                        userdetails();
                    } else {
                        JSONObject mdata = mJsonObject.getJSONObject("data");
                        String error = mdata.getString("msg");
                        ToastHelper.showToast(getActivity(), error);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(getActivity(), ex.getMessage());
                }
            }
        });
    }
}
