/*
 * Sends one email address to the server's forgotPassword endpoint after local checks. validation
 * refuses an empty or badly formed address with a toast; otherwise it shows a BusyDialog and posts
 * the request. responseData then runs on the UI thread: it dismisses the dialog, shows the
 * server's message and closes the screen when the reply's empty flag is 0.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;
import com.valbevan.all.about.utils.ValidateEmail;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the server to mail a new password to the given address; the email checks are the login
 * screen's.
 */
public class ForgotpasswrdActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for the dialog, the toasts and the APIHandler
     * instance.
     */
    private Context mContext;
    private BusyDialog mBusyDialog;
    private EditText edit_EMAIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        // The status bar colour can be set only from Lollipop on; older versions keep the theme's
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText("Forgot Password");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The built-in title is blanked because the text goes into the toolbar's own toolbar_title
        // view.
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        initUi();
    }

    private void initUi() {
        edit_EMAIL = (EditText) findViewById(R.id.edit_EMAIL);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
            }
        });
    }

    public void validation() {
        // Trimmed first, so surrounding spaces neither fail the format check nor reach the server.
        String EMAIL = edit_EMAIL.getText().toString().trim();
        if (EMAIL.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please Enter Email Address");
        } else if (!ValidateEmail.validateEmail(EMAIL)) {
            ToastHelper.showToast(mContext, "Please Enter Valid Email Address");
        } else {
            // A new dialog is made for each attempt, and responseData dismisses the one
            // mBusyDialog holds last.
            mBusyDialog = new BusyDialog(mContext, false, "");
            mBusyDialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("email", EMAIL);
            String url = BaseUrl.BASE_URL + "forgotPassword";
            // Only the body is passed on, and the result code is not looked at; responseData moves
            // the work onto the UI thread.
            APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int onResult_Code, String onResult_String) {
                    responseData(onResult_String);
                }
            });
        }
    }

    public void responseData(final String mResponseString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    // Reply shape: status 200 carries empty and data.msg, and any other status
                    // carries message. A parse error or a missing key ends as a toast of the
                    // exception message, and the screen stays open.
                    int status = mJsonObject.getInt("status");
                    if (status == 200) {
                        // empty is read before msg, so a status 200 reply needs both keys before
                        // any toast is shown.
                        int empty = mJsonObject.getInt("empty");
                        String msg = mJsonObject.getJSONObject("data").getString("msg");
                        // The server's message is shown whatever empty is; only the finish below
                        // depends on it.
                        ToastHelper.showToast(mContext, msg);
                        // Sent: back to the login screen, which is still below this one.
                        if (empty == 0) {
                            finish();
                        }
                    } else {
                        String msg = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, msg);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
