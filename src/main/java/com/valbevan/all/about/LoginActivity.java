/*
 * Signs a user in with email and password. The form is checked locally, a push token is stored if
 * none is saved yet, and then the credentials are posted to the login endpoint. The reply is
 * handled on the UI thread. On success it stores the user's id, token and the raw reply, then
 * opens the home screen. On failure it shows the server's message. A busy dialog covers the
 * request: validation creates it and the reply handler dismisses it. Links lead to password
 * recovery and sign-up.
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

import com.google.firebase.iid.FirebaseInstanceId;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;
import com.valbevan.all.about.utils.ValidateEmail;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * A new dialog is created for each login attempt, before the request is sent. The reply
     * handler dismisses it before doing anything else.
     */
    private BusyDialog mBusyDialog;
    private EditText edit_EMAIL, edit_PASSWORD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The status bar is coloured only on API 21 and up, where setStatusBarColor exists. The
        // translucent flag is cleared because a translucent status bar would not show the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;
        Log.w("s",""+ PersistentUser.getPushkey(mContext));
        // The token is only logged here. Any exception from Firebase is printed, and the screen is
        // still built.
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.w("Firbase id login","Refreshed token: " + refreshedToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initUi();
    }

    private void initUi() {
        edit_EMAIL = (EditText) findViewById(R.id.edit_EMAIL);
        edit_PASSWORD = (EditText) findViewById(R.id.edit_PASSWORD);

        findViewById(R.id.tv_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mm = new Intent(LoginActivity.this, ForgotpasswrdActivity.class);
                startActivity(mm);
            }
        });

        findViewById(R.id.btn_LOGIN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
            }
        });

        findViewById(R.id.new_ACCOUNT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mm =new Intent(LoginActivity.this,SignupAcitvity.class);
                startActivity(mm);
                // finish() removes the login screen, so pressing back from sign-up does not return
                // here. The forgot-password link keeps this screen open.
                finish();
            }
        });
            }

    public void validation() {
        String EMAIL = edit_EMAIL.getText().toString().trim();
        String PASSWORD = edit_PASSWORD.getText().toString().trim();
        if (EMAIL.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please Enter Email Address");
        } else if (!ValidateEmail.validateEmail(EMAIL)) {
            ToastHelper.showToast(mContext, "Please Enter Valid Email Address");
        } else if (PASSWORD.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please Enter Password");
        } else {
            // A token is fetched only when the stored key is empty, and it is saved only if
            // non-null. A null result leaves the key empty, so the next attempt tries again. The
            // key is not among the login parameters.
            if (PersistentUser.getPushkey(mContext).equalsIgnoreCase("")) {
                try {
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    if (refreshedToken != null) {
                        PersistentUser.setPushkey(mContext, refreshedToken);
                    }
                    Log.w("Firbase id login","Refreshed token: " + refreshedToken);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The dialog stays up until responseData dismisses it when the reply arrives.
            mBusyDialog = new BusyDialog(mContext, false, "");
            mBusyDialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("email", EMAIL);
            params.put("password", PASSWORD);
            String url = BaseUrl.BASE_URL + "login";
            APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int onResult_Code, String onResult_String) {
                    // The login response carries the session token, so only the code is logged
                    Log.w("response", "code " + onResult_Code);
                    responseData(onResult_String);
                }
            });
        }
    }

    /**
     * Moves to the UI thread because it touches the dialog, toasts and activities. A login
     * succeeds only on status 200 together with empty 0.
     */
    public void responseData(final String mResponseString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    int status = mJsonObject.getInt("status");
                    if (status == 200) {
                        int empty = mJsonObject.getInt("empty");
                        // Example: {"status":200,"empty":0,"data":{"id":"7","token":"t"}} stores
                        // id "7" and token "t". It also stores the whole reply as user details,
                        // sets the login flag and opens home.
                        if (empty == 0) {
                            JSONObject dataObject = mJsonObject.getJSONObject("data");
                            String token=dataObject.getString("token");
                            String id=dataObject.getString("id");
                            PersistentUser.setUserID(mContext,id);
                            PersistentUser.setUserToken(mContext,token);
                            PersistentUser.setUserdetails(mContext,mResponseString);
                            PersistentUser.setLogin(mContext);

                            Intent mm=new Intent(LoginActivity.this,HomeActivity.class);
                            startActivity(mm);
                            // finish() means pressing back from home does not return to the login
                            // form.
                            finish();
                        } else {
                            // Status 200 with a non-zero empty is a refused login; its text sits
                            // under data.msg.
                            String msg = mJsonObject.getJSONObject("data").getString("msg");
                            ToastHelper.showToast(mContext, msg);
                        }
                    } else {
                        // For any other status, the text is read from the top-level message, not
                        // from data.
                        String msg = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, msg);
                    }
                } catch (Exception ex) {
                    // A body that is not valid JSON, or one missing a key such as data.token, ends
                    // up here. The toast then shows the exception's text.
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

}
