/*
 * Sells in-app subscription packages through a BillingProcessor and reports each completed
 * purchase, with the audio_id from the launching intent, to the server. On creation the stored
 * user details decide which label and product ID the 90-day button uses, and each button starts
 * the matching purchase flow. Once billing initializes, checkStatus lists owned products off the
 * main thread and consumes the known ones. The purchase callback maps the product ID to a day
 * count and an amount for AddComment. responseAddcomment then returns RESULT_OK and closes the
 * screen when the server reports success.
 */
package com.valbevan.all.about;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity{

    private Context mContext;
    private TextView btn_Daily,btn_Weekly,btn_monthly,btn_3_month;
    private ProgressDialog pd;
    private BillingProcessor bp;
    private String  LICENSE_KEY = "YOUR_LICENSE_KEY";
    private String audio_id="";
    /**
     * Starts as "1", the discounted case, and keeps that value if the stored details can't be
     * parsed; initUi overwrites it when the stored status is 200.
     */
    private String coupon_status="1";
    private static final String   MERCHANT_ID = "YOUR_MERCHANT_ID";
    /**
     * The first four IDs are the full-price packages and the Half ones their discounted
     * counterparts; of the Half IDs, only SUBSCRIPTION_3_month_Half is ever bought from this
     * screen.
     */
    private static final String SUBSCRIPTION_Daily = "com.dream.loseit.daily";
    private static final String SUBSCRIPTION_Weekly = "com.dream.loseit.weekly";
    private static final String SUBSCRIPTION_monthly = "com.dream.loseit.1month";
    private static final String SUBSCRIPTION_3_month = "com.dream.loseit.3month";
    private static final String SUBSCRIPTION_3_month_Half = "com.dream.loseit.3month.half";
    private static final String SUBSCRIPTION_Daily_Half = "com.dream.loseit.daily.half";
    private static final String SUBSCRIPTION_Weekly_Half = "com.dream.loseit.weekly.half";
    private static final String SUBSCRIPTION_monthly_Half = "com.dream.loseit.1month.half";
    /**
     * Replaced in checkStatus by the list the BillingProcessor returns; it is written on the
     * background thread and read in onPostExecute.
     */
    private List<String> owned=new ArrayList<String>();
    /**
     * Shown while the purchase report is in flight and dismissed in responseAddcomment.
     */
    private BusyDialog mBusyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // On API 21 and above, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor
        // to apply, and the translucent flag is cleared so it doesn't override the colour.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext=this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText("Subscriptions");
        // Null when the launching intent has no audio_id extra; the value is sent unchanged in the
        // purchase report.
        audio_id=getIntent().getStringExtra("audio_id");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));  // for toolbar title

        // The loading dialog is only created when the billing service exists, so pd stays null
        // otherwise and checkStatus checks for that before dismissing it.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            pd=new ProgressDialog(this);
            pd.setMessage("Loading...");
            pd.show();
        }
        // The handler drives the flow: onBillingInitialized starts checkStatus, and
        // onProductPurchased sends the report.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID,new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Called after a successful purchase; reports it to the server.


                if (productId.equalsIgnoreCase(SUBSCRIPTION_Daily)) {
                    // For the three short packages the day count and the amount are equal, e.g. a
                    // weekly purchase sends count 7 and amount "7". A product ID not matched here
                    // sends no report.
                    AddComment(1, "1");
                }else if (productId.equalsIgnoreCase(SUBSCRIPTION_Weekly)) {
                    AddComment(7,"7");
                }else  if (productId.equalsIgnoreCase(SUBSCRIPTION_monthly)) {
                    AddComment(30,"30");
                }else if (productId.equalsIgnoreCase(SUBSCRIPTION_3_month)
                        || productId.equalsIgnoreCase(SUBSCRIPTION_3_month_Half)) {
                    // Both 90-day IDs send count 90; the amount is "45" when coupon_status parses
                    // above 0 and "90" otherwise.
                    if(Integer.parseInt(coupon_status)>0){
                        AddComment(90,"45");
                    }else {
                        AddComment(90,"90");
                    }

                }


            }

            // Restoring history and billing errors trigger nothing on this screen.
            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                // Consume any products the user already owns.
                checkStatus();
            }
        });

        initUi();
    }

    /**
     * Reads coupon_status from the stored user JSON, sets the 90-day label from it, then attaches
     * the purchase listeners.
     */
    private void initUi() {
        btn_Daily=(TextView)findViewById(R.id.btn_Daily);
        btn_Weekly=(TextView)findViewById(R.id.btn_Weekly);
        btn_monthly=(TextView)findViewById(R.id.btn_monthly);
        btn_3_month=(TextView)findViewById(R.id.btn_3_month);

        // A non-200 status returns before any click listener is attached, so none of the buttons
        // responds. A parsing exception is only toasted, and the listeners are still attached with
        // coupon_status unchanged.
        try {
            JSONObject mJsonObject=new JSONObject(PersistentUser.getUserdetails(mContext));
            if(mJsonObject.getInt("status")==200){
                coupon_status=mJsonObject.getJSONObject("data").getString("coupon_status");
                // Any value above 0 selects the discounted label, e.g. "2" shows the £22.99 text.
                if(Integer.parseInt(coupon_status)>0){
                    btn_3_month.setText("90 days package:\nFor 90 days £22.99");
                }else {
                    btn_3_month.setText("90 days package:\nFor 90 days £44.49");
                }

            }else {

                String error=mJsonObject.getJSONObject("data").getString("msg");
                ToastHelper.showToast(mContext,error);
                return;
            }
        }catch (Exception ex){
            ToastHelper.showToast(mContext,ex.getMessage());
        }

        // Each button starts the store purchase flow; the result comes back through
        // onActivityResult and then onProductPurchased.
        findViewById(R.id.btn_Daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bp.purchase(SubscriptionActivity.this, SUBSCRIPTION_Daily);
            }
        });

        findViewById(R.id.btn_Weekly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bp.purchase(SubscriptionActivity.this, SUBSCRIPTION_Weekly);
            }
        });

        findViewById(R.id.btn_monthly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bp.purchase(SubscriptionActivity.this, SUBSCRIPTION_monthly);
            }
        });

        findViewById(R.id.btn_3_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the exact string "1" picks the half-price ID; any other value, including
                // "2", buys the full-price 90-day product.
                if (coupon_status.equalsIgnoreCase("1")) {
                    bp.purchase(SubscriptionActivity.this, SUBSCRIPTION_3_month_Half);
                }else {
                    bp.purchase(SubscriptionActivity.this, SUBSCRIPTION_3_month);
                }

            }
        });
    }



    /**
     * Fetches owned product IDs on a background thread, then on the main thread closes the loading
     * dialog and consumes each owned ID among the five checked, so it can be purchased again.
     */
    private void checkStatus(){

        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... strings) {
                // clear only empties the old list; the next line replaces the reference with the
                // list the processor returns.
                owned.clear();
                owned= bp.listOwnedProducts();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean bo) {
                super.onPostExecute(bo);

                if (pd!=null){
                    pd.dismiss();
                }

                // The checks are independent, so every owned ID among the five is consumed, not
                // just the first match.
                if (owned.contains(SUBSCRIPTION_Daily)){
                    bp.consumePurchase(SUBSCRIPTION_Daily);
                }

                if (owned.contains(SUBSCRIPTION_Weekly)){
                    bp.consumePurchase(SUBSCRIPTION_Weekly);
                }

                if (owned.contains(SUBSCRIPTION_monthly)){
                    bp.consumePurchase(SUBSCRIPTION_monthly);
                }

                if (owned.contains(SUBSCRIPTION_3_month)){
                    bp.consumePurchase(SUBSCRIPTION_3_month);
                }

                if (owned.contains(SUBSCRIPTION_3_month_Half)){
                    bp.consumePurchase(SUBSCRIPTION_3_month_Half);
                }
            }
        }.execute();
    }

    // Reports a purchase to the server
    public void AddComment(final int count, final String amount) {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        // Example: a discounted 90-day purchase posts audio_id, count "90" and amount "45".
        HashMap<String, String> params = new HashMap<>();
        params.put("audio_id", audio_id);
        params.put("count", "" + count);
        params.put("amount", amount);
        String url = BaseUrl.BASE_URL + "audio/purchase";
        // The callback's requestCode is ignored; the raw response body goes to responseAddcomment.
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(final int requestCode, final String response) {
                Log.w("response", response.toString());
                responseAddcomment(response);

            }
        });
    }

    public void responseAddcomment(final String response) {
        // Moved to the main thread so the dialog, the toasts and finish run there, whichever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(response);
                    int status = mJsonObject.getInt("status");
                    int success = mJsonObject.getInt("success");
                    // Both fields must match: status 200 with success 0 counts as a failure and
                    // shows the server's message. Missing keys throw, and the exception message is
                    // toasted instead.
                    if (status == 200 && success == 1) {


                        // Returns RESULT_OK with an empty intent to the caller and closes the
                        // screen.
                        Intent mIntent=new Intent();
                        setResult(RESULT_OK,mIntent);
                        finish();

                    } else {
                        String error = mJsonObject.getString("message");

                        ToastHelper.showToast(mContext, error);

                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    /**
     * Releases the billing processor's service connection before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor handles the result of its own purchase flow; any other result goes
        // to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isBack=false;
        // The toolbar's up arrow acts like the back button and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isBack=true;
        }else {
            isBack=super.onOptionsItemSelected(item);
        }
        return isBack;
    }

    /**
     * Defers to the default back behaviour, which finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
