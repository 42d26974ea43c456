/*
 * Collects a name, email, password and voucher, registers the account on the server, and on
 * success logs in at once with the same credentials. validation checks the fields and posts to the
 * register endpoint, and that callback hands the body to responseData. On status 200, responseData
 * posts to the login endpoint, whose callback feeds responseDataForLogin. That step saves the user
 * id, token, full response and logged-in flag through PersistentUser, then opens HomeActivity.
 * mBusyDialog is shared across both requests: each response handler dismisses the current dialog,
 * and a new one is created for the login call.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;
import com.valbevan.all.about.utils.ValidateEmail;

import java.util.HashMap;

import org.json.JSONObject;

public class SignupAcitvity extends AppCompatActivity {
    private EditText edittextusername, edittext_EMAIL, edittext_PASSWORD, edit_VOUCHER;
    private Context mContext;
    private BusyDialog mBusyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;
        initUi();
    }

    private void initUi() {
        edittextusername = (EditText) findViewById(R.id.edittextusername);
        edittext_EMAIL = (EditText) findViewById(R.id.edittext_EMAIL);
        edittext_PASSWORD = (EditText) findViewById(R.id.edittext_PASSWORD);
        edit_VOUCHER = (EditText) findViewById(R.id.edit_VOUCHER);
        findViewById(R.id.btn_LOGIN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
            }
        });
        findViewById(R.id.ALREADEY_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening login finishes this screen so that back does not return to signup; the
                // animation runs in the reverse direction of forward navigation.
                Intent mm = new Intent(SignupAcitvity.this, LoginActivity.class);
                startActivity(mm);
                finish();
                overridePendingTransition(R.anim.push_out_right, R.anim.pull_in_left);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, showing a single toast. Fields are
     * trimmed first, so input made only of spaces counts as empty. The voucher is not checked, so
     * an empty voucher is sent as an empty string.
     */
    public void validation() {
        String username = edittextusername.getText().toString().trim();
        String EMAIL = edittext_EMAIL.getText().toString().trim();
        String PASSWORD = edittext_PASSWORD.getText().toString().trim();
        String VOUCHER = edit_VOUCHER.getText().toString().trim();

        if (username.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please Enter Full Name");
        } else if (EMAIL.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please Enter Email Address");
        } else if (!ValidateEmail.validateEmail(EMAIL)) {
            ToastHelper.showToast(mContext, "Please Enter Valid Email Address");
        } else if (PASSWORD.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please Enter Password");
        } else {
            // The dialog stays up until responseData dismisses it; the endpoint is
            // BaseUrl.BASE_URL with "register" appended.
            mBusyDialog = new BusyDialog(mContext, false, "");
            mBusyDialog.show();
            HashMap<String, String> params = new HashMap<>();
            params.put("email", EMAIL);
            params.put("password", PASSWORD);
            params.put("voucher", VOUCHER);
            params.put("name", username);
            String url = BaseUrl.BASE_URL + "register";
            // The raw body is passed straight on; responseData moves its work onto the UI thread
            // with runOnUiThread before it touches any views.
            APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int code, String response) {
                    Log.w("response", response.toString());
                    responseData(response);
                }
            });

        }
    }


    public void responseData(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Guards the case where no busy dialog was ever created before this response
                    // arrived.
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();

                    }
                    JSONObject mJsonObject = new JSONObject(response);
                    if (mJsonObject.getInt("status") == 200) {
                        // Email and password are read again from the fields at this moment rather
                        // than reused from the register call, so any edits made while waiting are
                        // what gets sent.
                        String EMAIL = edittext_EMAIL.getText().toString().trim();
                        String PASSWORD = edittext_PASSWORD.getText().toString().trim();

                        // A fresh busy dialog replaces the one just dismissed;
                        // responseDataForLogin dismisses it when the login reply arrives.
                        mBusyDialog = new BusyDialog(mContext, false, "");
                        mBusyDialog.show();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("email", EMAIL);
                        params.put("password", PASSWORD);

                        String url = BaseUrl.BASE_URL + "login";
                        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
                            @Override
                            public void onRequestComplete(int code, String response) {
                                // the login response carries the session token, so only the status code is logged
                                Log.w("response", "login response code " + code);
                                responseDataForLogin(response);
                            }
                        });

                    } else {
                        // A non-200 reply is expected to carry a message field. If that field is
                        // missing, getString throws and the catch shows the exception text
                        // instead.
                        String error = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, error);
                    }

                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());

                }
            }
        });
    }


    public void responseDataForLogin(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();

                    }
                    JSONObject mJsonObject = new JSONObject(response);
                    // Success needs both status 200 and empty equal to 0. A nonzero empty means
                    // the server put an explanation in data.msg.
                    if (mJsonObject.getInt("status") == 200) {
                        int empty = mJsonObject.getInt("empty");
                        if (empty == 0) {
                            JSONObject data = mJsonObject.getJSONObject("data");
                            String token = data.getString("token");
                            String id = data.getString("id");
                            // The id and token are stored separately, the whole response is kept
                            // as the user details, and the login flag is set only after these are
                            // saved.
                            PersistentUser.setUserID(mContext, id);
                            PersistentUser.setUserToken(mContext, token);
                            PersistentUser.setUserdetails(mContext, response);
                            PersistentUser.setLogin(mContext);
                            Intent mm = new Intent(SignupAcitvity.this, HomeActivity.class);
                            startActivity(mm);
                            // Finishing removes signup from the back stack, so back from
                            // HomeActivity does not return here.
                            finish();
                        } else {
                            String error = mJsonObject.getJSONObject("data").getString("msg");
                            ToastHelper.showToast(mContext, error);
                        }
                    } else {
                        String error = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext,  error);
                    }

                } catch (Exception ex) {
                    // This catches malformed JSON and missing keys such as empty, data, token or
                    // id. Because token and id are both read before any save, a missing key means
                    // nothing is stored.
                    ToastHelper.showToast(mContext, ex.getMessage());

                }
            }
        });
    }

}
